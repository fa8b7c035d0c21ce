/*
 * Shows a one-button message dialog saying a connection failed, and pressing OK only closes it.
 * showDialog does not build the dialog on the calling thread: it hands construction and show() to
 * PlatformExecutor's UI executor as a task.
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

public class ConnectFailDialog extends MessageDialog {
	/**
	 * This is the only handler, and it does nothing but dismiss the dialog.
	 */
	ControlTarget listener = new ControlTarget() {
		@Override
		public void action(Control control, ControlEvent event, Event cause) {
			dismiss();
		}
	};
	Button okButton;
	
	public ConnectFailDialog(ViewController parent) {
		super(parent);
		setMessage(ResourceManager.STRING.CONNECT_FAIL_DIALOG_MESSAGE.getString());
		okButton = addButton(ResourceManager.STRING.DIALOG_BUTTON_OK.getString());
		// The handler fires when the pointer is released inside the button, not when it is
		// pressed.
		okButton.addTarget(listener, ControlEvent.POINTER_UP_INSIDE);
	}
	
	@Override
	protected String getDialogTitle() {
		return ResourceManager.STRING.CONNECT_FAIL_DIALOG_TITLE.getString();
	}

	public static void showDialog(final ViewController viewController) {
		PlatformExecutor.getInstance().executeUiTask(
				new Runnable() {
					@Override
					public void run() {
						ConnectFailDialog errDialog = new ConnectFailDialog(viewController);
						errDialog.show();
					}			
				}
			);
	}
}
