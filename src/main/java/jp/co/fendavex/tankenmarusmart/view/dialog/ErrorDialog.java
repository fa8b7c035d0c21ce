/*
 * Shows a generic error message with a single OK button that only dismisses it. showDialog builds
 * and shows the dialog inside a task handed to PlatformExecutor's UI executor.
 */
package jp.co.fendavex.tankenmarusmart.view.dialog;

import appfront.event.Event;
import appfront.ui.Button;
import appfront.ui.Control;
import appfront.ui.ControlEvent;
import appfront.ui.ControlTarget;
import appfront.ui.ViewController;

import jp.co.fendavex.tankenmarusmart.util.PlatformExecutor;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;

public class ErrorDialog extends MessageDialog {
	ControlTarget listener = new ControlTarget() {
		@Override
		public void action(Control control, ControlEvent event, Event cause) {
			dismiss();
		}
	};
	Button okButton;
	
	public ErrorDialog(ViewController parent) {
		super(parent);
		setMessage(ResourceManager.STRING.ERROR_DIALOG_MESSAGE.getString());
		okButton = addButton(ResourceManager.STRING.DIALOG_BUTTON_OK.getString());
		okButton.addTarget(listener, ControlEvent.POINTER_UP_INSIDE);
	}
	
	@Override
	protected String getDialogTitle() {
		return ResourceManager.STRING.ERROR_DIALOG_TITLE.getString();
	}


	/**
	 * viewController is final so the anonymous Runnable can capture it and use it later on the UI
	 * executor.
	 */
	public static void showDialog(final ViewController viewController) {
		PlatformExecutor.getInstance().executeUiTask(
				new Runnable() {
					@Override
					public void run() {
						ErrorDialog errDialog = new ErrorDialog(viewController);
						errDialog.show();
					}			
				}
			);
	}
}
