package jp.co.fendavex.tankenmarusmart.view.dialog;

import appfront.event.NotificationCenter;
import appfront.event.ObserverRegistration;
import appfront.math.Rect;
import appfront.ui.KeyboardFrameNotification;
import appfront.ui.KeyboardFrameObserver;
import appfront.ui.Screen;
import appfront.ui.ViewController;

import jp.co.fendavex.tankenmarusmart.util.BrightnessUtil;

/**
 * When the dialog has a text field, use this dialog as super class.
 * In order to tackle the problem that the dialog hidden by virtual keyboard,
 * this class has the ability to move the dialog upwards automatically. 
 */
public abstract class TextFieldDialog extends MessageDialog {

	public TextFieldDialog(ViewController parent) {
		super(parent);
	}

	private ObserverRegistration mKeyboardFrameRegistration;

	@Override
	protected void viewDidAppear(boolean animated) {
		// A new registration is made on every appearance and removed on disappearance.
		mKeyboardFrameRegistration = NotificationCenter.defaultCenter()
				.addObserver(KeyboardFrameNotification.TYPE, mKeyboardFrameObserver);
	}

	@Override
	protected void viewDidDisappear(boolean animated) {
		mKeyboardFrameRegistration.removeFromCenter();
	}

	/**
	 * To detect whether the edit box is hidden by soft-keyboard.
	 **/
	private final KeyboardFrameObserver mKeyboardFrameObserver = new KeyboardFrameObserver() {

		// Holds the upward shift so keyboardDidHide can pass it to move and undo it.
		private float dialogCurrentMoveY;

		@Override
		public void keyboardDidChangeFrame(KeyboardFrameNotification notif) {

			super.keyboardDidChangeFrame(notif);

			float screenHeight = Screen.getMainScreen().getBounds().height();

			// The keyboard counts as shown when its frame has height and its top is above the
			// screen bottom.
			if (notif.getToFrame().height() != 0
					&& screenHeight != notif.getToFrame().y()) {
				// cancel the brightness timer while the soft keyboard is shown
				BrightnessUtil.cancelTimer();
			} else {
				// restore the brightness when the soft keyboard is hidden
				BrightnessUtil.setBrightness();
			}

			Rect dialogRect = getView().getFirstSubview().getFrame();
			float dialogBottom = dialogRect.y() + dialogRect.height();
			// Negative when the keyboard overlaps the dialog, e.g. keyboard top 400 and dialog
			// bottom 500 give -100, and 100 is stored.
			float needMoveY = notif.getToFrame().y() - dialogBottom;
			if (notif.getToFrame().y() < dialogBottom) {
				move(0, dialogCurrentMoveY + needMoveY);
				dialogCurrentMoveY = -1f * needMoveY;
			}

		}

		@Override
		public void keyboardDidHide(KeyboardFrameNotification notification) {
			super.keyboardDidHide(notification);
			move(0, dialogCurrentMoveY);
			dialogCurrentMoveY = 0;
		}

	};
}
