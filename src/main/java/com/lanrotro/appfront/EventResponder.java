/*
 * fromEvent asks the event for its EventResponder adapter. Subclasses implement respond, which
 * takes the event and an optional responder.
 */
package com.lanrotro.appfront;

import appfront.event.Event;
import appfront.ui.Responder;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class EventResponder {
    public static @Nonnull EventResponder fromEvent(@Nonnull Event event) {
        return Preconditions.checkNotNull(event.getAdapter(EventResponder.class));
    }

    public abstract void respond(@Nonnull Event event, @Nullable Responder responder);
}
