/*
 * Keeps observers in a two-level map from notification type to source, with null as the source for
 * global observers, and dispatches to the source's observers followed by the global ones. All map
 * access is synchronized on that map, and a depth counter marks running dispatches, nested posts
 * included. Registrations and removals made while the depth is above zero are queued and applied
 * once the outermost dispatch ends, so these calls do not change a list being iterated. Observer
 * failures are collected and rethrown together after every observer has run.
 */
package appfront.event;

import appfront.util.UmbrellaException;

import com.lanrotro.appfront.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class NotificationCenterImpl extends NotificationCenter {
  interface PendingAction {
    void perform();
  }

  /**
   * Null while nothing is queued; created on the first deferral and reset after each flush.
   */
  @Nullable
  private List<PendingAction> pendingActions;

  /**
   * Number of nested dispatch calls; read and written only under the observersByType lock.
   */
  int nestingDepth = 0;

  // type => source => observers
  @Nonnull
  final Map<NotificationType<?>, Map<Object, List<?>>> observersByType =
      new HashMap<>();

  public NotificationCenterImpl() {
  }

  @Override
  public <O> ObserverRegistration addObserver(
      @Nonnull NotificationType<O> type, @Nonnull O observer) {
    return registerObserver(type, null, observer);
  }

  @Override
  public <O> ObserverRegistration addObserverToSource(
      @Nonnull NotificationType<O> type, @Nonnull Object source,
      @Nonnull O observer) {
    Preconditions.checkNotNull(source, "Cannot add a observer with a null source");
    return registerObserver(type, source, observer);
  }

  @Override
  public void postNotification(@Nonnull Notification<?> notification) {
    dispatchNotification(notification, null);
  }

  @Override
  public void postNotificationFromSource(@Nonnull Notification<?> notification,
      @Nonnull Object source) {
    Preconditions.checkNotNull(source, "Cannot fire from a null source");
    dispatchNotification(notification, source);
  }

  /**
   * Adds run newest first and before every removal: add A, remove A, add B during a dispatch
   * flushes as add B, add A, remove A, leaving only B.
   */
  private void queuePendingAction(PendingAction a, boolean isAdd) {
    if (pendingActions == null) {
      pendingActions = new ArrayList<>();
    }

    // Adds go to the front of the queue, removals to the back.
    if (isAdd) {
      assert (pendingActions != null);
      pendingActions.add(0, a);
    } else {
      assert (pendingActions != null);
      pendingActions.add(a);
    }
  }

  /**
   * The registration is returned whether the add was applied or queued, and carries what removal
   * needs.
   */
  private <O> ObserverRegistration registerObserver(
      @Nonnull NotificationType<O> type, @Nullable Object source, @Nonnull O observer) {
    Preconditions.checkNotNull(type, "Cannot add a observer with a null type");
    Preconditions.checkNotNull(observer, "Cannot add a null observer");
    synchronized (this.observersByType) {
      if (nestingDepth > 0) {
        // Defer registration while notifications are being dispatched.
        queueAddObserver(type, source, observer);
      } else {
        addObserverEntry(type, source, observer);
      }
    }
    return new CenterObserverRegistration(this, type, source, observer);
  }

  final <O> void addObserverEntry(@Nonnull NotificationType<O> type, @Nullable Object source,
      @Nonnull O observer) {
    // Duplicates are kept: registering the same observer twice makes it receive each notification
    // twice.
    getOrCreateObservers(type, source).add(observer);
  }

  /**
   * The lock is reentrant, so an observer that posts from inside dispatch on the same thread nests
   * with a higher depth instead of blocking.
   */
  @SuppressWarnings("null") private <O> void dispatchNotification(@Nonnull Notification<O> e,
      @Nullable Object source) {
    Preconditions.checkNotNull(e, "Cannot fire null notification");
    synchronized (observersByType) {
      try {
        nestingDepth++;
        if (source != null) {
          e.setSource(source);
        }
        // With a null source this is the live stored list, iterated safely only because changes
        // are deferred.
        List<O> observers = collectObservers(e.getAssociatedType(), source);
        Set<Throwable> errors = null;
        for (ListIterator<O> it = observers.listIterator(); it.hasNext();) {
          O observer = it.next();
          assert observer != null;
          try {
            // A failing observer does not stop the loop; every later observer still runs.
            e.dispatch(observer);
          } catch (Throwable caught) {
            if (errors == null) {
              errors = new HashSet<>();
            }
            errors.add(caught);
          }
        }
        if (errors != null) {
          throw new UmbrellaException(errors);
        }
      } finally {
        nestingDepth--;
        // Only the outermost level flushes, and it does so before any UmbrellaException
        // propagates.
        if (nestingDepth == 0) {
          flushPendingActions();
        }
      }
    }
  }

  /**
   * Removes one occurrence and ignores an unregistered observer; an emptied list is pruned with
   * its type entry.
   */
  final <H> void removeObserverEntry(@Nonnull NotificationType<H> type, @Nullable Object source,
      @Nonnull H observer) {
    List<H> observers = getObservers(type, source);
    if (observers.remove(observer)) {
      if (observers.isEmpty()) {
        pruneEmpty(type, source);
      }
    }
  }

  private <O> void queueAddObserver(@Nonnull NotificationType<O> type,
      @Nullable Object source, @Nonnull O observer) {
    queuePendingAction(new DeferredAddObserver(this, type, source, observer),
        true);
  }

  final <O> void queueRemoveObserver(@Nonnull NotificationType<O> type,
      @Nullable Object source, @Nonnull O observer) {
    queuePendingAction(new DeferredRemoveObserver(this, type, source, observer),
        false);
  }

  /**
   * Builds the per-type map and per-source list on demand; the cast is unchecked because lists of
   * any observer type share one map.
   */
  @SuppressWarnings("unchecked") private <O> List<O> getOrCreateObservers(
      @Nonnull NotificationType<O> type, @Nullable Object source) {
    Map<Object, List<?>> sourceMap = observersByType.get(type);
    if (sourceMap == null) {
      sourceMap = new HashMap<>();
      observersByType.put(type, sourceMap);
    }

    List<O> notifiers = (List<O>) sourceMap.get(source);
    if (notifiers == null) {
      notifiers = new ArrayList<>();
      sourceMap.put(source, notifiers);
    }
    return notifiers;
  }

  /**
   * Source observers come first in a new list; source [A] and global [G, A] give [A, G, A].
   */
  @Nonnull private <O> List<O> collectObservers(@Nonnull NotificationType<O> type,
      @Nullable Object source) {
    List<O> listeners = getObservers(type, source);
    if (source != null) {
      List<O> globalListeners = getObservers(type, null);
      List<O> both = new ArrayList<>(listeners);
      both.addAll(globalListeners);
      listeners = both;
    }
    return listeners;
  }

  /**
   * Never null; a missing entry yields an immutable empty list, so callers must not add to it.
   */
  @SuppressWarnings("unchecked") @Nonnull private <O> List<O> getObservers(
      @Nonnull NotificationType<O> type, @Nullable Object source) {
    Map<Object, List<?>> registryForType = observersByType.get(type);
    if (registryForType == null) {
      return Collections.emptyList();
    }
    List<O> observersForSource = (List<O>) registryForType.get(source);
    return observersForSource == null ?
        Collections.emptyList() : observersForSource;
  }

  /**
   * The depth is already zero here, so actions apply directly; the queue is discarded even if one
   * throws.
   */
  private void flushPendingActions() {
    if (pendingActions != null) {
      try {
        for (PendingAction a : pendingActions) {
          a.perform();
        }
      } finally {
        pendingActions = null;
      }
    }
  }

  /**
   * Called after a list empties; drops the source entry, then the type entry if no other source
   * remains.
   */
  private void pruneEmpty(@Nonnull NotificationType<?> type, @Nullable Object source) {
    Map<Object, List<?>> byType = observersByType.get(type);
    List<?> removed = byType.remove(source);
    assert (removed != null) : "Can't prune what wasn't there";
    assert (removed != null && removed.isEmpty()) : "Pruned unempty list!";
    if (byType.isEmpty()) {
      observersByType.remove(type);
    }
  }
}
