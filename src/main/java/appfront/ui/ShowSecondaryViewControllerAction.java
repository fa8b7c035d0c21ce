package appfront.ui;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Adapter of a split view controller that shows a view controller in its secondary area for one
 * of its descendants.
 */
public abstract class ShowSecondaryViewControllerAction {

    public ShowSecondaryViewControllerAction() {
    }

    /**
     * Shows viewController as the secondary controller; sender is the controller that asked.
     */
    public abstract void showSecondaryViewController(@Nonnull ViewController viewController,
            @Nullable ViewTransition transition, @Nullable Runnable completion, @Nonnull ViewController sender);
}
