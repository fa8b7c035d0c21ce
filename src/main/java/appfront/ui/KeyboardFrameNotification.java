/*
 * Carries one change of the on-screen keyboard: a name giving its phase, and the keyboard frame
 * before and after the change. The fields are final and set only by the constructor. dispatch
 * routes one observer to the single callback matching the name, passing this notification so the
 * callback can read the frames. Every instance returns the same TYPE from getAssociatedType,
 * whatever its name.
 */
package appfront.ui;

import appfront.event.Notification;
import appfront.event.NotificationType;
import appfront.math.Rect;

import javax.annotation.Nonnull;

/**
 * A notification about a change of the on-screen keyboard,
 * carrying the keyboard's frame before and after the change.
 */
public class KeyboardFrameNotification extends Notification<KeyboardFrameObserver>
{
	/**
	 * One type key shared by every instance, so all six phases report the same associated type.
	 */
	@Nonnull
	public static final NotificationType<KeyboardFrameObserver> TYPE = new NotificationType<KeyboardFrameObserver>();

	@Nonnull private final KeyboardFrameNotificationName name;
	@Nonnull private final Rect fromFrame;
	@Nonnull private final Rect toFrame;

	public KeyboardFrameNotification(
			@Nonnull final KeyboardFrameNotificationName name,
			@Nonnull final Rect fromFrame,
			@Nonnull final Rect toFrame )
	{
		this.name = name;
		this.fromFrame = fromFrame;
		this.toFrame = toFrame;
	}

	@Override
	@Nonnull
	public NotificationType<KeyboardFrameObserver> getAssociatedType() { return TYPE; }

	/**
	 * Dispatch this to an observer using the double-dispatch pattern.
	 */
	@Override
	protected void dispatch( @Nonnull final KeyboardFrameObserver observer )
	{
		// Each of the six name constants has exactly one case; the default throws
		// IllegalStateException and is reached only if a constant is added to the name enum
		// without a case here.
		switch( name )
		{
			case KEYBOARD_WILL_SHOW:
				observer.keyboardWillShow( this );
				break;

			case KEYBOARD_DID_SHOW:
				observer.keyboardDidShow( this );
				break;

			case KEYBOARD_WILL_CHANGE_FRAME:
				observer.keyboardWillChangeFrame( this );
				break;

			case KEYBOARD_DID_CHANGE_FRAME:
				observer.keyboardDidChangeFrame( this );
				break;

			case KEYBOARD_WILL_HIDE:
				observer.keyboardWillHide( this );
				break;

			case KEYBOARD_DID_HIDE:
				observer.keyboardDidHide( this );
				break;

			default:
				throw new IllegalStateException();
		}
	}

	@Nonnull
	public KeyboardFrameNotificationName getName() { return name; }

	@Nonnull
	public Rect getFromFrame() { return fromFrame; }

	@Nonnull
	public Rect getToFrame() { return toFrame; }
}
