/*
 * Tells the user the camera cannot be used, choosing a photo or video message by media type, and
 * closes through a single OK button that dismisses the modal view controller.
 */
package jp.co.fendavex.tankenmarusmart.view.dialog;

import appfront.event.Event;
import appfront.ui.Button;
import appfront.ui.Control;
import appfront.ui.ControlEvent;
import appfront.ui.ControlTarget;
import appfront.ui.ViewController;
import appfront.ui.imagepicker.ImagePickerControllerMediaType;

import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;

public class CameraErrorDialog extends MessageDialog {

	private final ControlTarget mButtonListener = new ControlTarget() {

		@Override
		public void action(final Control control,
				final ControlEvent controlEvent, final Event event) {
			dismissModalViewController(true);
		}
	};

	private final Button mOKButton;

	public CameraErrorDialog(final ViewController parent,
			final ImagePickerControllerMediaType mediaType) {
		super(parent);

		// The title is set here and also returned by getDialogTitle, both from the same string.
		setTitle(ResourceManager.STRING.CAMERA_INABLE_TITLE.getString());
		// Any media type other than PHOTO, including null, falls back to the video message.
		setMessage((mediaType == ImagePickerControllerMediaType.PHOTO) ? ResourceManager.STRING.CAMERA_INABLE_PHOTO
				.getString() : ResourceManager.STRING.CAMERA_INABLE_VIDEO.getString());

		mOKButton = addButton(ResourceManager.STRING.DIALOG_BUTTON_OK.getString(),
				mButtonListener);
	}

	@Override
	protected String getDialogTitle() {
		return ResourceManager.STRING.CAMERA_INABLE_TITLE.getString();
	}
}
