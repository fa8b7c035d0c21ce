package appfront.layout.mig;

import javax.annotation.Nonnull;

/**
 * The repeating debug task of one container: it clears the debug overlay, schedules its next run
 * and paints the grid's cells and components anew.
 */
final class UpdateTask implements Runnable {
    @Nonnull
    private final MigLayout.ContainerLayoutState state;

    UpdateTask(@Nonnull MigLayout.ContainerLayoutState state) {
        this.state = state;
    }

    @Override
    public void run() {
        // Cleared first, so updateAnimation schedules the next run.
        state.scheduled = false;
        state.updateAnimation(true);
        LayoutEngine layoutEngine = state.layoutEngine;
        if (layoutEngine != null && state.adapter != null) {
            layoutEngine.paintDebug(state.adapter.getCanvas());
        }
    }
}
