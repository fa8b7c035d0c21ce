/*
 * Supplies the window's current event context to the layer: the last pointer event recorded by the
 * root controller and the window's current responder.
 */
package appfront.ui;

import appfront.event.PointerEvent;

import com.lanrotro.appfront.EventResponderProvider;

class WindowEventSource implements EventResponderProvider {

    final Window window;

    WindowEventSource(Window window) {
        this.window = window;
    }

    @Override
    public PointerEvent getPointerEvent() {
        return window.rootController.getLastPointerEvent();
    }

    @Override
    public Responder getResponder() {
        return window.currentResponder;
    }
}
