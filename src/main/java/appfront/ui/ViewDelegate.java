package appfront.ui;

import appfront.graphics.Context2D;

import javax.annotation.Nonnull;

/**
 * Takes over the display, drawing and layout notifications of a view. Every method does nothing by
 * default, and wantsDrawView returns false.
 */
public abstract class ViewDelegate {

    public void displayView(@Nonnull View view) {
    }

    public boolean wantsDrawView(@Nonnull View view) {
        return false;
    }

    public void drawView(@Nonnull View view, @Nonnull Context2D ctx) {
    }

    public void viewWillLayoutSubviews(@Nonnull View view) {
    }

    public void viewDidLayoutSubviews(@Nonnull View view) {
    }
}
