/*
 * Confirms deleting one file, with its name in brackets on a line under the message. OK deletes
 * the file and reports onFinish(false). Cancel and the back key report onFinish(true). The dialog
 * closes in each case. The constructor is package-private, so instances come from this package, as
 * FileOperationDialog does.
 */
package jp.co.fendavex.tankenmarusmart.view.dialog;

import appfront.event.Event;
import appfront.ui.Button;
import appfront.ui.Control;
import appfront.ui.ControlEvent;
import appfront.ui.ControlTarget;
import appfront.ui.ViewController;

import java.io.File;

import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;

/**
 * 
 * ファイルを削除のダイアログです。<br>
 */
public class DeleteFileDialog extends MessageDialog {
	
	OperationListener mOperationListener;
	File mFile;
	
	DeleteFileDialog(File filename,ViewController parentVc) {
		super(parentVc);
		mFile=filename;
		// For a file named a.txt the text is the resource message, a newline, then "[a.txt]".
		setMessage(ResourceManager.STRING.DELETEFILE_DIALOG_MESSAGE.getString()+"\n"+"["+mFile.getName()+"]");
		cancelButton = addButton(ResourceManager.STRING.DIALOG_BUTTON_CANCEL.getString());
		okButton = addButton(ResourceManager.STRING.DIALOG_BUTTON_OK.getString());
		okButton.addTarget(listener, ControlEvent.POINTER_UP_INSIDE);
		cancelButton.addTarget(listener, ControlEvent.POINTER_UP_INSIDE);
	}

	/**
	 * Field initializers run before the constructor body, so listener is already set when the
	 * constructor registers it on the buttons.
	 */
	ControlTarget listener = new ControlTarget() {
		@Override
		public void action(Control control, ControlEvent event, Event cause) {
			
			if (control == okButton) {
				mFile.delete();
				if (mOperationListener != null) {
					// OK passes false here, while cancel and the back key pass true.
					mOperationListener.onFinish(false);
				}
			} else if (control == cancelButton) {
				if (mOperationListener != null) {
					mOperationListener.onFinish(true);
				}
			}
			dismiss();
		}
	};
	Button cancelButton;
	Button okButton;

	@Override
	protected String getDialogTitle() {
		return ResourceManager.STRING.DELETEFILE_DIALOG_TITLE.getString();
	}

	public OperationListener getOperationListener() {
		return mOperationListener;
	}

	public void setOperationListener(OperationListener operationListener) {
		mOperationListener = operationListener;
	}

	@Override
	public void onBackKey() {
		// The superclass closes the dialog, then the listener is told the operation was cancelled.
		super.onBackKey();
		if (mOperationListener != null) {
			mOperationListener.onFinish(true);
		}
	}
}
