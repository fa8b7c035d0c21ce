/*
 * Carries the view controllers on either side of a transition into ViewTransition.execute. Both
 * are optional and can be given to the package-only constructor or set through the setters.
 */
package appfront.ui;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ViewTransitionOptions {

    /**
     * Shared package-wide instance with both controllers null; setting its fields changes it for
     * every holder.
     */
    @Nonnull
    static final ViewTransitionOptions DEFAULT = new ViewTransitionOptions();

    @Nullable
    private ViewController fromViewController;

    @Nullable
    private ViewController toViewController;

    public ViewTransitionOptions() {
        // empty
    }

    /**
     * Package-private, so only code in this package can fill both sides at once.
     */
    ViewTransitionOptions(@Nullable ViewController fromViewController, @Nullable ViewController toViewController) {
        this.fromViewController = fromViewController;
        this.toViewController = toViewController;
    }

    @Nullable
    public ViewController getFromViewController() {
        return fromViewController;
    }

    public void setFromViewController(@Nullable ViewController fromViewController) {
        this.fromViewController = fromViewController;
    }

    @Nullable
    public ViewController getToViewController() {
        return toViewController;
    }

    public void setToViewController(@Nullable ViewController toViewController) {
        this.toViewController = toViewController;
    }
}
