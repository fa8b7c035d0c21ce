package appfront.ui;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Adapter of a container controller that shows a view controller for one of its descendants, as
 * asked through {@link ViewController#showViewController}.
 */
public abstract class ShowViewControllerAction {

    public ShowViewControllerAction() {
    }

    /**
     * Shows viewController; sender is the controller that asked.
     */
    public abstract void showViewController(@Nonnull ViewController viewController,
            @Nullable ViewTransition transition, @Nullable Runnable completion, @Nonnull ViewController sender);
}
