package appfront.ui;

import javax.annotation.Nonnull;

/**
 * Delegate for responding to changes in the view controller shown by a navigation controller.
 * The delegate is notified before a view controller is shown and after it has been shown.
 */
public abstract class NavigationControllerDelegate
{
	/**
	 * Called by {@code navigationController} before {@code viewController} is shown.
	 *
	 * @param navigationController Navigation controller for {@code viewController}
	 * @param viewController The new view controller that will be shown by {@code navigationController}
	 * @param animated Whether the shown view controller will be animated
	 */
	public void navigationControllerWillShowViewController(@Nonnull final NavigationController navigationController, @Nonnull final ViewController viewController, final boolean animated)
	{
		// This base implementation intentionally left empty for use by subclasses
	}

	/**
	 * Called by {@code navigationController} immediately after {@code viewController} has been
	 * shown.
	 *
	 * @param navigationController Navigation controller for {@code viewController}
	 * @param viewController The new view controller that has been shown by {@code navigationController}
	 * @param animated Whether the view controller was animated
	 */
	public void navigationControllerDidShowViewController(@Nonnull final NavigationController navigationController, @Nonnull final ViewController viewController, final boolean animated)
	{
		// This base implementation intentionally left empty for use by subclasses
	}
}
