/*
 * Phases of a keyboard change, each routed by KeyboardFrameNotification to its matching observer
 * callback.
 */
package appfront.ui;

import javax.annotation.Nonnull;

public enum KeyboardFrameNotificationName
{
	@Nonnull KEYBOARD_WILL_SHOW,
	@Nonnull KEYBOARD_DID_SHOW,
	@Nonnull KEYBOARD_WILL_CHANGE_FRAME,
	@Nonnull KEYBOARD_DID_CHANGE_FRAME,
	@Nonnull KEYBOARD_WILL_HIDE,
	@Nonnull KEYBOARD_DID_HIDE
}
