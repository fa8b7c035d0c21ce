/*
 * Lets the user type a new base name for a .dat file and renames that file within its own
 * directory. createContentView builds a message label, a text field prefilled with the current
 * name minus its suffix, and Cancel and OK buttons that share one ControlTarget. That target reads
 * the field, then on OK renames the file and shows a follow-up dialog if the target already exists
 * or the rename fails. The OperationListener receives false after an OK attempt with non-empty
 * text and true on Cancel or the back key, except for one fixed text on Android.
 */
package jp.co.fendavex.tankenmarusmart.view.dialog;

import appfront.device.Device;
import appfront.device.SystemType;
import appfront.event.Event;
import appfront.math.Color;
import appfront.math.EdgeInsets;
import appfront.math.Rect;
import appfront.ui.Button;
import appfront.ui.Control;
import appfront.ui.ControlEvent;
import appfront.ui.ControlTarget;
import appfront.ui.Label;
import appfront.ui.TextField;
import appfront.ui.TextFieldDelegate;
import appfront.ui.View;
import appfront.ui.ViewController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import jp.co.fendavex.tankenmarusmart.util.LOG;
import jp.co.fendavex.tankenmarusmart.view.UIConstants;
import jp.co.fendavex.tankenmarusmart.view.manager.FileManager;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;

public class RenameFileDialog extends TextFieldDialog {

	

	TextField mtextField;
	Button cancelButton;
	Button okButton;

	/**
	 * File being renamed; its parent is the target directory and its name seeds the text field, so
	 * it must be non-null before the content view is built.
	 */
	File mFile;
	
	///just a magic word for EXTERNAL STORAGE FEATURE
	private static final String MAGIC = "!!!examplevendor!!!";
	
	/**
	 * May be null; every call site checks before notifying.
	 */
	OperationListener mOperationListener;

	RenameFileDialog(File filename, ViewController parentVc) {
		super(parentVc);
		mFile = filename;
	}

	@Override
	protected View createContentView() {
		View content = new View(new Rect(0, 0, getDlgWidth() - 10, 100));

		Label label = new Label(new Rect(0, 0, getDlgWidth() - 10, 100),
				ResourceManager.STRING.RENAME_DIALOG_MESSAGE.getString());
		label.setWrapped(true);
		label.setFontSize(UIConstants.FONT_SIZE_LARGE);
		label.setTextColor(UIConstants.FONT_COLOR_DIALOG_MSG);
		content.addSubview(label);

		// The suffix is stripped for editing and appended again on OK, e.g. "route.dat" shows as
		// "route".
		mtextField = new TextField(new Rect(0, 50, getDlgWidth() - 20, 30),
				mFile.getName().replaceFirst(".dat$", ""));
		mtextField.setTextColor(UIConstants.FONT_COLOR_NORMAL);
		mtextField.setFontSize(UIConstants.FONT_SIZE_LARGE);
		mtextField.setBackgroundColor(Color.create(1f, 1f, 1f));
		mtextField.setTextEdgeInsets( EdgeInsets.create(2.0f,  2.0f));
		
		// Rejects any insertion containing a path separator, a reserved character, an ASCII space
		// or an ideographic space (U+3000), so a pasted string with one of them is refused whole.
		mtextField.setDelegate(new TextFieldDelegate() {
			@Override
			public boolean textFieldShouldChangeCharacters(TextField textField,
					int range, int length, String replacementString) {
				return !replacementString.contains("/")
						&& !replacementString.contains("\\")
						&& !replacementString.contains("?")
						&& !replacementString.contains("*")
						&& !replacementString.contains(":")
						&& !replacementString.contains("|")
						&& !replacementString.contains("\"")
						&& !replacementString.contains("<")
						&& !replacementString.contains(">")
						&& !replacementString.contains(" ")
						&& !replacementString.contains("\u3000");
			}

			@Override
			public void textFieldDidEndEditing(TextField textField) {
				LOG.d("textFieldDidEndEditing" + textField.getText().length());
				// Runs only when editing ends, so the OK handler checks the length again.
				okButton.setEnabled(textField.getText().length() != 0);
			}

		});
		content.addSubview(mtextField);

		// Both buttons share one target, which tells them apart by identity.
		cancelButton = addButton(
				ResourceManager.STRING.DIALOG_BUTTON_CANCEL.getString(),
				listener);
		okButton = addButton(ResourceManager.STRING.DIALOG_BUTTON_OK.getString(),
				listener);

		return content;
	}

	@Override
	protected String getDialogTitle() {
		return ResourceManager.STRING.RENAME_DIALOG_TITLE.getString();
	}
	

	String newFileName;
	ControlTarget listener = new ControlTarget() {
		
		@Override
		public void action(Control control, ControlEvent event, Event cause) {

			// Read before branching so that the OK and Cancel paths both see the current text.
			newFileName = mtextField.getText();
			
			if (control == okButton) {
				// With an empty name nothing happens and the dialog stays open.
				if(newFileName.length()!=0){
					// Dismissed before the file work, so the follow-up dialogs open on the parent
					// controller.
					dismiss();
					
					// For example, typing "route2" for /x/route.dat targets /x/route2.dat.
					File newFile = new File(mFile.getParent(), newFileName + ".dat");
					// An existing target other than the file itself is reported, and renameTo is
					// never called, so no file is overwritten.
					if(newFile.exists() && !newFile.equals(mFile)){
						showDuplicateDialog();
					}
					else if(!mFile.renameTo(newFile)){
						showErrorDialog();
					}
					else{
						if(mOperationListener!=null){
							// A successful rename reports false, the same value the duplicate and
							// error dialogs send.
							mOperationListener.onFinish(false);
						}
					}
				}
			}
			else if (control == cancelButton) {
				dismiss();
				//THIS IS JUST A HACK FOR EXTERNAL STORAGE FEATURE!!!!
				if(newFileName.equals(MAGIC)&& 
						Device.currentDevice().getSystemType() == SystemType.ANDROID){
					saveToExternal();
					
				}else{
					if(mOperationListener!=null){
						mOperationListener.onFinish(true);
					}
				}
			}
		}
		
		/**
		 * Android only!!!
		 */
		private void saveToExternal(){
			String externalDir=null;
			try{
				externalDir = FileManager.getExternalStoragePublicDirectory("DIRECTORY_DOWNLOADS").getAbsolutePath();
			}catch(Exception e){
				//ignore
			}
			File copy = new File(externalDir + File.separatorChar + mFile.getName());
			FileChannel inChannel = null;
			FileChannel outChannel = null;
			try {
			    inChannel = new FileInputStream(mFile).getChannel();
			    outChannel = new FileOutputStream(copy).getChannel();
			    inChannel.transferTo(0, inChannel.size(), outChannel);
			}
			catch (IOException e) {
				e.printStackTrace();
			} finally {
			    if (inChannel != null){
					try {
						inChannel.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			    if (outChannel != null){
					try {
						outChannel.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		
		// Its OK button notifies the listener with false before dismissing.
		private void showDuplicateDialog(){
			final MessageDialog duplicateDialog = new MessageDialog(getParentViewController());
			duplicateDialog.setTitle(ResourceManager.STRING.RENAME_ERROR_TITLE_DUPLICATE.getString());
			duplicateDialog.setMessage(ResourceManager.STRING.RENAME_ERROR_MESSAGE_DUPLICATE.getString());
			duplicateDialog.addButton(ResourceManager.STRING.DIALOG_BUTTON_OK.getString(), new ControlTarget() {
				
				@Override
				public void action(Control control, ControlEvent controlEvent, Event cause) {
					if(mOperationListener!=null){
						mOperationListener.onFinish(false);
					}
					duplicateDialog.dismiss();
				}
			});
			duplicateDialog.show();
		}
		
		
		// Same flow as the duplicate dialog, with the generic failure texts.
		private void showErrorDialog(){
			final MessageDialog errorDialog = new MessageDialog(getParentViewController());
			errorDialog.setTitle(ResourceManager.STRING.RENAME_ERROR_TITLE_OTHER.getString());
			errorDialog.setMessage(ResourceManager.STRING.RENAME_ERROR_MESSAGE_OTHER.getString());
			errorDialog.addButton(ResourceManager.STRING.DIALOG_BUTTON_OK.getString(), new ControlTarget() {
				
				@Override
				public void action(Control control, ControlEvent controlEvent, Event cause) {
					if(mOperationListener!=null){
						mOperationListener.onFinish(false);
					}
					errorDialog.dismiss();
				}
			});
			errorDialog.show();
		}
		
	};

	

	public OperationListener getOperationListener() {
		return mOperationListener;
	}

	public void setOperationListener(OperationListener operationListener) {
		this.mOperationListener = operationListener;
	}
	
	@Override
	public void onBackKey() {
		super.onBackKey();
		if(mOperationListener!=null){
			mOperationListener.onFinish(true);
		}
	}
	
}
