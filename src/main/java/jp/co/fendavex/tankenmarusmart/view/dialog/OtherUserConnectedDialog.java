/*
 * Message dialog that reports another user is connected and has one OK button. The constructor
 * reads the message, button label and title from string resources. Pressing OK closes the dialog
 * through dismissModalViewController(true).
 */
package jp.co.fendavex.tankenmarusmart.view.dialog;

import appfront.event.Event;
import appfront.ui.Button;
import appfront.ui.Control;
import appfront.ui.ControlEvent;
import appfront.ui.ControlTarget;
import appfront.ui.ViewController;

import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;

public class OtherUserConnectedDialog extends MessageDialog {

	private Button okButton;

	/**
	 * Unlike NoWifiConnectionDialog, this closes through dismissModalViewController with animation
	 * rather than through dismiss().
	 */
	ControlTarget listener = new ControlTarget() {

		@Override
		public void action(Control target, ControlEvent event, Event cause) {
			dismissModalViewController(true);
		}
	};

	public OtherUserConnectedDialog(ViewController parent) {
		super(parent);
		setMessage(ResourceManager.STRING.OTHER_USER_CONNECTED_DIALOG_MESSAGE
				.getString());
		okButton = addButton(ResourceManager.STRING.DIALOG_BUTTON_OK
				.getString());
		okButton.addTarget(listener, ControlEvent.POINTER_UP_INSIDE);
		// MessageDialog.getDialogTitle returns the mTitle set here, because this class does not
		// override that method.
		setTitle(ResourceManager.STRING.OTHER_USER_CONNECTED_DIALOG_TITLE
				.getString());
	}

    /**
     * Exposes the OK button so callers can attach further targets alongside the closing listener.
     */
    public Button getOkButton() {
		return okButton;
	}

	@Override
    protected void viewDidDisappear(boolean animated) {
    	super.viewDidDisappear(animated);
    }

}
