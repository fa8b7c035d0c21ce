/*
 * Receives layer events for a window and turns them into window state and application events. A
 * layout stores the insets and the constraint flag, updates the frame, resizes the root
 * controller's view and forces an animation commit. Pointer input goes to the window's pointer
 * dispatcher. Key input is built into an event for this window and sent through the shared
 * application.
 */
package appfront.ui;

import appfront.application.Application;
import appfront.event.EventType;
import appfront.event.KeyEvent;
import appfront.event.KeyEventBuilder;
import appfront.event.PointerButton;
import appfront.event.PointerType;
import appfront.math.EdgeInsets;
import appfront.math.Rect;

import com.lanrotro.appfront.AnimationContext;
import com.lanrotro.appfront.layer.LayerEventHandler;
import com.lanrotro.appfront.layer.LayerNode;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class WindowEventListener implements LayerEventHandler {

    final Window window;

    WindowEventListener(Window window) {
        this.window = window;
    }

    @Override
    public void onLayout(LayerNode rootLayerNode, Rect frame, EdgeInsets insets,
            boolean constrained) {
        window.insets = insets;
        window.constrainedToApplicationFrame = constrained;
        // The frame changes only if it differs and has positive width and height. For example, a 0
        // by 600 frame leaves the old frame in place.
        if (!window.getFrame().equals(frame) && (0 < frame.width()) && (0 < frame.height())) {
            window.setFrame(frame);
        }
        // The root view is resized on every layout, even when the frame was kept, using the
        // content frame read after the new insets and constraint were stored.
        window.getRootViewController().getView().setFrame(window.getContentFrame());
        // Forces the current animation context to commit, so these changes are applied
        // immediately.
        AnimationContext.current().commitForced();
    }

    @Override
    public boolean onPointerEvent(int pointerID, @Nullable PointerButton button, @Nonnull EventType type,
            float locationX, float locationY, int changedButtonsMask, double timestamp, float scrollDelta,
            float magnifyDelta, float pressure, int clickCount, @Nonnull PointerType pointerType) {
        // Every argument is passed through unchanged, with the window added as the target, and the
        // dispatcher's result is returned.
        return window.pointerDispatcher.dispatch(pointerID, button, type, window, locationX, locationY,
                changedButtonsMask, timestamp, scrollDelta, magnifyDelta, pressure, clickCount, pointerType);
    }

    @Override
    public boolean onKeyInput(KeyEventBuilder eventBuilder) {
        KeyEvent event = eventBuilder.window(window).build();
        Application app = Application.getSharedApplication();
        app.sendEvent(event);
        // The flag is read before the event is recycled. The return value tells the layer whether
        // default handling was prevented.
        boolean defaultPrevented = event.isDefaultPrevented();
        event.recycle();
        return defaultPrevented;
    }
}
