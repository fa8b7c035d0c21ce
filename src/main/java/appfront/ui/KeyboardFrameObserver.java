/*
 * Observer base for keyboard frame notifications; subclasses override only the phases they need,
 * and each callback gets the notification holding its name and frames.
 */
package appfront.ui;

import javax.annotation.Nonnull;

/**
 * Receives keyboard frame notifications; every callback does nothing by default.
 */
public abstract class KeyboardFrameObserver
{
	public void keyboardWillShow( @Nonnull final KeyboardFrameNotification n )
	{}

	public void keyboardDidShow( @Nonnull final KeyboardFrameNotification n )
	{}

	/**
	 * Called for KEYBOARD_WILL_CHANGE_FRAME; getFromFrame and getToFrame on n give the frames
	 * before and after.
	 */
	public void keyboardWillChangeFrame( @Nonnull final KeyboardFrameNotification n )
	{}

	public void keyboardDidChangeFrame( @Nonnull final KeyboardFrameNotification n )
	{}

	public void keyboardWillHide( @Nonnull final KeyboardFrameNotification n )
	{}

	public void keyboardDidHide( @Nonnull final KeyboardFrameNotification n )
	{}
}
