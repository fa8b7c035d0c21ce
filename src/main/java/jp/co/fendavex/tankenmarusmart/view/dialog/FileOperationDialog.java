/*
 * Offers delete and rename for one file as two stacked SettingItem rows, plus a cancel button.
 * Choosing a row closes this dialog and opens DeleteFileDialog or RenameFileDialog for the same
 * file. The OperationListener is passed on so that the follow-up dialog reports the final result.
 * Cancel and the back key report onFinish(true) directly. The row and cancel fields are set only
 * when createContentView runs.
 */
package jp.co.fendavex.tankenmarusmart.view.dialog;

import appfront.event.Event;
import appfront.math.Rect;
import appfront.ui.Button;
import appfront.ui.Control;
import appfront.ui.ControlEvent;
import appfront.ui.ControlState;
import appfront.ui.ControlTarget;
import appfront.ui.View;
import appfront.ui.ViewController;

import java.io.File;

import jp.co.fendavex.tankenmarusmart.view.base.Dialog;
import jp.co.fendavex.tankenmarusmart.view.component.SettingItem;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;

/**
 * 
 * ファイル操作のダイアログです。<br>
 */
public class FileOperationDialog extends Dialog {
	
	OperationListener mOperationListener;
	File mFile;
	
	FileOperationDialog(File file,ViewController parentVc) {
		super(parentVc);
		mFile=file;
		
	}
	
	@Override
	protected View createContentView() {
		// The content is 110 high, which holds two 50-high rows at y=0 and y=50.
		View content = new View(new Rect(0,0,getDlgWidth()-10,110));
		
		deleteButton=new SettingItem(Rect.create(0,0,getDlgWidth()-20,50));
		deleteButton.setTitleForState(ResourceManager.STRING.FILEOPE_DIALOG_ITEM_DELETE.getString(), ControlState.NORMAL);
		deleteButton.addTarget(listener, ControlEvent.POINTER_UP_INSIDE);
		content.addSubview(deleteButton);
		
		// This draws the divider at y=50, where the first row ends, using the same width as the
		// rows.
		addSeparater(content, 50,getDlgWidth()-20);
		
		renameButton=new SettingItem(Rect.create(0,50,getDlgWidth()-20,50));
		renameButton.setTitleForState(ResourceManager.STRING.FILEOPE_DIALOG_ITEM_RENAME.getString(), ControlState.NORMAL);
		renameButton.addTarget(listener, ControlEvent.POINTER_UP_INSIDE);
		content.addSubview(renameButton);
		
		// Cancel is added here, inside createContentView, so cancelButton stays null until the
		// content has been built.
		cancelButton = addButton(ResourceManager.STRING.DIALOG_BUTTON_CANCEL.getString());
		cancelButton.addTarget(listener, ControlEvent.POINTER_UP_INSIDE);
		
		return content;
	}

	ControlTarget listener = new ControlTarget() {
		@Override
		public void action(Control control, ControlEvent event, Event cause) {
			// This dialog is dismissed before the follow-up dialog is created and shown.
			dismiss();
			if(control==deleteButton){
				// The follow-up uses this dialog's parent as its own parent, not this dialog.
				DeleteFileDialog dialog=new DeleteFileDialog(mFile,getParentViewController());
				dialog.setOperationListener(mOperationListener);
				dialog.show();
			}else if(control==renameButton){
				RenameFileDialog dialog=new RenameFileDialog(mFile,getParentViewController());
				dialog.setOperationListener(mOperationListener);
				dialog.show();
				
			}else if (control == cancelButton) {
				if (mOperationListener != null) {
					mOperationListener.onFinish(true);
				}
			}			
		}
	};
	Button cancelButton;
	Button okButton;
	
	SettingItem deleteButton;
	SettingItem renameButton;

	@Override
	protected String getDialogTitle() {
		return ResourceManager.STRING.FILEOPE_DIALOG_TITLE.getString();
	}

	public OperationListener getOperationListener() {
		return mOperationListener;
	}

	public void setOperationListener(OperationListener operationListener) {
		mOperationListener = operationListener;
	}

	@Override
	public void onBackKey() {
		super.onBackKey();
		if (mOperationListener != null) {
			mOperationListener.onFinish(true);
		}
	}
}
