/*
 * Shows the access-denial message with a single OK button whose listener dismisses the dialog; the
 * title comes from getDialogTitle.
 */
package jp.co.fendavex.tankenmarusmart.view.dialog;

import appfront.event.Event;
import appfront.ui.Button;
import appfront.ui.Control;
import appfront.ui.ControlEvent;
import appfront.ui.ControlTarget;
import appfront.ui.ViewController;

import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;

public class AccessDenialDialog extends MessageDialog {

	private ControlTarget listener = new ControlTarget() {

		@Override
		public void action(final Control control,
				final ControlEvent controlEvent, final Event event) {
			AccessDenialDialog.this.dismiss();
		}
	};

	private Button okButton;

	public AccessDenialDialog(final ViewController parent) {
		super(parent);

		setMessage(ResourceManager.STRING.ACCESS_DENIAL_DIALOG_MESSAGE.getString());
		okButton = addButton(ResourceManager.STRING.DIALOG_BUTTON_OK.getString());

		// The listener is registered for a release inside only, so dragging off the button and
		// releasing does not close the dialog.
		okButton.addTarget(listener, ControlEvent.POINTER_UP_INSIDE);
	}

	@Override
	protected String getDialogTitle() {
		return ResourceManager.STRING.ACCESS_DENIAL_DIALOG_TITLE.getString();
	}
}
