/*
 * Supplies a Responder together with a PointerEvent through two getters.
 */
package com.lanrotro.appfront;

import appfront.event.PointerEvent;
import appfront.ui.Responder;

public interface EventResponderProvider {
    Responder getResponder();

    PointerEvent getPointerEvent();
}
