/*
 * EventDispatcher calls its registered handlers in the order they were added, each time
 * dispatchEvent runs. Adds and removes made during a dispatch, including nested dispatches, are
 * queued as tasks and run once the outermost dispatch returns. Outside a dispatch they change the
 * handler array at once. Callers register through the EventRegistry returned by getRegistry.
 */
package appfront.event;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class EventDispatcher<S, A extends EventArgs> {
  /**
   * Counts dispatches currently in progress, so nested dispatchEvent calls from handlers do not
   * run pending changes too early.
   */
  private int dispatchDepth;

  @SuppressWarnings("unchecked")
  @Nonnull
  private EventHandler<S, A>[] handlers = new EventHandler[4];
  private int handlerCount;

  // Handler changes requested during a dispatch, run once the outermost dispatch ends.
  @Nullable
  private List<Runnable> pendingActions;

  @Nonnull
  private final EventRegistry<S, A> registry;

  public EventDispatcher() {
    registry = new DispatcherEventRegistry(this);
  }

  @Nonnull
  public EventRegistry<S, A> getRegistry() {
    return registry;
  }

  public void dispatchEvent(@Nonnull S sender, @Nonnull A args) {
    dispatchDepth++;
    try {
      // The count and array are read before the loop, and any changes requested during the loop
      // wait in pendingActions.
      int count = handlerCount;
      EventHandler<S, A>[] handlerArray = handlers;
      for (int i = 0; i < count; i++) {
        handlerArray[i].onEvent(sender, args);
      }
    } finally {
      dispatchDepth--;
      // Queued changes run only when the outermost dispatch ends, and they run even if a handler
      // threw. The list is cleared even if an action throws, and any actions after the failing one
      // are dropped.
      if (dispatchDepth == 0) {
        if (pendingActions != null) {
          try {
            for (Runnable action : pendingActions) {
              action.run();
            }
          } finally {
            pendingActions = null;
          }
        }
      }
    }
  }

  void addHandler(@Nonnull EventHandler<S, A> handler) {
    if (dispatchDepth > 0) {
      // Adds are queued in request order, together with removals queued in the same dispatch.
      pendingActions().add(new AddHandlerTask(this, handler));
    } else {
      if (handlers.length <= handlerCount) {
        @SuppressWarnings("unchecked")
        EventHandler<S, A>[] grownHandlers = new EventHandler[handlerCount * 2];
        System.arraycopy(handlers, 0, grownHandlers, 0, handlerCount);
        handlers = grownHandlers;
      }
      // There is no duplicate check, so one handler added twice is called twice per dispatch.
      handlers[handlerCount++] = handler;
    }
  }

  void removeHandler(@Nonnull EventHandler<S, A> handler) {
    if (dispatchDepth > 0) {
      pendingActions().add(new RemoveHandlerTask(this, handler));
    } else {
      EventHandler<S, A>[] currentHandlers = handlers;
      // Searches from the end and removes only the last matching entry, shifting later handlers
      // left and clearing the freed slot. A handler that is not found leaves the array unchanged.
      for (int i = handlerCount - 1; i >= 0; i--) {
        if (currentHandlers[i] == handler) {
          System.arraycopy(currentHandlers, i + 1, currentHandlers, i, handlerCount - 1 - i);
          currentHandlers[--handlerCount] = null;
          break;
        }
      }
    }
  }

  @Nonnull
  List<Runnable> pendingActions() {
    if (pendingActions == null) {
      pendingActions = new ArrayList<Runnable>();
    }

    assert pendingActions != null;
    return pendingActions;
  }
}
