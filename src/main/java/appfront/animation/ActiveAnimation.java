package appfront.animation;

import appfront.math.Filter;
import appfront.math.Transform;
import appfront.property.FloatProperty;
import appfront.property.ObjectProperty;
import appfront.property.ObjectPropertyNonnull;
import appfront.property.Property;

import com.lanrotro.appfront.AnimationContext;
import com.lanrotro.appfront.AnimationMath;
import com.lanrotro.appfront.AnimationPropertyDelegate;
import com.lanrotro.appfront.FilterOperation;
import com.lanrotro.appfront.PooledTask;
import com.lanrotro.appfront.PropertyValueSource;
import com.lanrotro.appfront.ValueCodec;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A node in the per-object list of animations. An instance of this class
 * represents a single {@link Animation} added to an {@link AnimationObject}
 * under a key; parallel animations keep one child node per child animation.
 */
class ActiveAnimation {
  /**
   * Sentinel returned by getObjectValue when no animation supplies a value; compare against it by
   * identity.
   */
  @Nonnull
  public static final Object NO_VALUE = new Object();
  @Nonnull
  private static final String[] EMPTY_NAMES = new String[0];

  /**
   * Child nodes of a parallel animation. createNode prepends them, so this list runs in reverse
   * order of the children array.
   */
  @Nullable
  private ActiveAnimation childList;
  @Nullable
  ActiveAnimation siblingLink;
  @Nullable
  private ActiveAnimation nextInList;

  /**
   * Taken from the animation context in create. stopAnimation releases it once and clears it,
   * which also drops it from hasHoldEnd.
   */
  private PooledTask pendingHandle;
  /**
   * The task installed with the current animation state. deactivate clears it, so an older
   * CompletionTask finds a mismatch and does nothing.
   */
  @Nullable
  Runnable completionCallback;

  private AnimationObject target;
  private AnimationObject presentation;
  private String animationKey;
  private Animation animation;
  /**
   * With animation set, the node waits at the list head for tick to activate it. With animation
   * null, tick deactivates and recycles it.
   */
  private boolean needsStart;
  /**
   * Null until tick activates the node. Removal paths recycle a node at once only while this is
   * null; otherwise they mark it for tick.
   */
  private Animation activeAnimation;
  /**
   * Set on activation. Until updateTimes runs, no end time is processed, and minEndTime and
   * advance report -1E100.
   */
  private boolean timesDirty;
  /**
   * Absolute media times. Each end time is set to positive infinity once handled, so its action
   * happens at most once.
   */
  private double startTime;
  private double activeEndTime;
  private double startDelay;
  private double iterationEnd;
  private double holdEnd;
  private double finishTime;

  @Nonnull
  private FillMode fillMode = FillMode.REMOVED;
  @Nonnull
  private TimingFunction timingFunction = TimingFunction.EASE;
  private Property property;
  private PropertyValueSource valueInterpolator;
  private com.lanrotro.appfront.KeyframeAnimation animationState;
  private AnimationPropertyDelegate adapter;
  @Nullable
  private Object currentValue;
  private boolean hasValue;
  /**
   * NaN means no float value has been sampled.
   */
  private float floatValue = Float.NaN;
  /**
   * NaN compares unequal to every time, so the first evaluate after creation or reset always
   * samples.
   */
  private double lastEvaluatedTime = Double.NaN;
  /**
   * The context's default duration, passed to AnimationMath.activeDuration; endOffset below is the
   * context's default delay, passed to AnimationMath.beginDelay.
   */
  private double beginOffset;
  private double endOffset;

  @Nonnull
  private final ActiveAnimationPool pool;

  private ActiveAnimation(@Nonnull ActiveAnimationPool pool) {
    this.pool = pool;
  }

  /**
   * Factory method that creates a node in the list of active animations. The
   * node is created but not activated yet.
   */
  public static ActiveAnimation create(
      @Nonnull AnimationObject object, @Nonnull String name,
      @Nonnull Animation animation, @Nullable ActiveAnimation prev) {
    // Allocate a new node in our list of animations.
    AnimationScheduler timeline = object.getTimeline();
    // The context values below are set only on this top-level node; child nodes receive begin,
    // end, fill mode and timing function from activate.
    ActiveAnimation actions = createNode(timeline, object, name, animation);

    // Remove an older animation with the same key.
    if (prev != null) {
      // Only the first node with this key is removed. An unstarted one is recycled now; a started
      // one is marked and removed by a later tick.
      prev = removeByKey(prev, name);
    }

    // Initialize animation state for this animation. Start time must be
    // computed when the animation starts running.
    actions.needsStart = true;
    actions.animationKey = name;
    AnimationContext context = timeline.getContext();
    actions.beginOffset = context.getDuration();
    actions.endOffset = context.getDelay();
    actions.fillMode = context.getFillMode();
    actions.timingFunction = context.getTimingFunction();
    // This node owns the task from now on; stopAnimation releases it.
    actions.pendingHandle = context.takeActions();

    // Attach this animation to our list.
    actions.nextInList = prev;
    return actions;
  }

  private static ActiveAnimation createNode(
      @Nonnull AnimationScheduler timeline, @Nonnull AnimationObject target,
      @Nonnull String name, @Nonnull Animation animation) {
    // Mark the animations property of the target as changed.
    target.recordChange(AnimationObject.animationsProperty);

    // Find (or create) a node to track animation state.
    ActiveAnimationPool pool = timeline.getPendingQueue();
    ActiveAnimation actions;
    // Reuse a node from the free list; the next link doubles as the free-list link.
    if (pool.freeHead != null) {
      actions = pool.freeHead;
      pool.freeHead = pool.freeHead.nextInList;
    } else {
      actions = new ActiveAnimation(pool);
    }
    actions.target = target;
    actions.presentation = TransactionObject.getPresentationNonnull(target);
    actions.animation = animation;

    // Null children are skipped. Children are prepended, so childList ends up in reverse array
    // order; activate restores array order while activating.
    if (animation instanceof ParallelAnimation) {
      // For parallel animations, create a child node for each animation.
      ParallelAnimation compound = (ParallelAnimation) animation;
      Animation[] children = compound.children;
      if (children != null) {
        for (Animation child: children) {
          if (child != null) {
            if (child instanceof Transition) {
              // Transitions cannot be children of a parallel animation.
              throw new IllegalArgumentException();
            }
            ActiveAnimation childActions =
                createNode(timeline, target, name, child);
            childActions.nextInList = actions.childList;
            actions.childList = childActions;
          }
        }
      }
    } else if (animation instanceof PropertyAnimation) {
      // Use the property of the animation, or look it up by the animation key.
      PropertyAnimation propertyAnimation = (PropertyAnimation) animation;
      Property animationProperty = propertyAnimation.property;
      Property property;
      if (animationProperty == null) {
        // Without an explicit property, the animation key doubles as the property name.
        property = target.getPropertyClass().getProperty(name);
        if (property == null) {
          throw new IllegalArgumentException();
        }
      } else {
        property = animationProperty;
      }
      // The property must accept this target as its holder.
      if (!property.checkHolder(target)) {
        throw new IllegalArgumentException();
      }

      // Immutable properties cannot be animated.
      if (AnimationMath.isImmutable(property.getMetadata(target))) {
        throw new UnsupportedOperationException();
      }

      // Pick the value source for the animated property.
      PropertyValueSource valueInterpolator;
      if (propertyAnimation instanceof KeyframeAnimation) {
        // Copy explicitly specified interpolator for keyframe animations.
        KeyframeAnimation keyframeAnimation = (KeyframeAnimation) propertyAnimation;
        valueInterpolator = keyframeAnimation.valueSource;
      } else if (propertyAnimation instanceof BasicAnimation) {
        // Convert from animation value types to a usable interpolator. Use the
        // following logic, in order:
        //
        // - Transform and filter properties get their value source when the
        //   animation is activated.
        // - Types with a ValueCodec adapter use adapter values.
        // - Anything remaining must be a plain old float.
        if (property.getPropertyType() == Transform.class ||
            property.getPropertyType() == Filter.class) {
          // Left null here; activate resolves it from the from, to and by values each time the
          // node is activated.
          valueInterpolator = null;
        } else if (property.getAdapter(ValueCodec.class) != null) {
          valueInterpolator = PropertyValueSource.ADAPTER_VALUES;
        } else if (property.getPropertyType() == Float.TYPE) {
          valueInterpolator = PropertyValueSource.FLOAT_VALUES;
        } else {
          throw new IllegalStateException();
        }
      } else {
        throw new IllegalStateException();
      }
      actions.property = property;
      actions.valueInterpolator = valueInterpolator;
    } else if (animation instanceof Transition) {
      // Transitions animate the "$transition$" property.
      actions.property = target.getPropertyClass().getProperty("$transition$");
    }

    // Return the new node.
    return actions;
  }

  private void reset() {
    // deactivate must have removed any installed state before a node is recycled.
    assert animationState == null;
    target = null;
    presentation = null;
    animationKey = null;
    animation = null;
    needsStart = false;
    activeAnimation = null;
    timesDirty = false;
    startTime = 0.0;
    activeEndTime = 0.0;
    startDelay = 0.0;
    iterationEnd = 0.0;
    holdEnd = 0.0;
    finishTime = 0.0;
    currentValue = null;
    property = null;
    valueInterpolator = null;
    floatValue = Float.NaN;
    lastEvaluatedTime = Double.NaN;
    // Recycles the whole tail, not just this node. Callers that drop a single node clear its next
    // link first.
    if (nextInList != null) {
      nextInList.reset();
    }
    nextInList = null;
    if (childList != null) {
      childList.reset();
    }
    childList = null;
    // Push onto the free list; the next link is reused as the free-list link.
    nextInList = pool.freeHead;
    pool.freeHead = this;
  }

  /**
   * Strips off all leading nodes that have not yet started their animations,
   * and cancels the remaining ones.
   * @return the new list head.
   */
  @Nullable
  public static ActiveAnimation dropInactiveHead(
      @Nullable ActiveAnimation prev, boolean mainThread) {
    // Descend down until we reach a node that has run or is currently running.
    ActiveAnimation nonDroppable = prev;
    // Only the leading unstarted run is recycled; the walk stops at the first activated node.
    while (nonDroppable != null && nonDroppable.activeAnimation == null) {
      // Drop one animation at a time.
      ActiveAnimation toRemove = nonDroppable;
      nonDroppable = nonDroppable.nextInList;
      // Detached so reset recycles only this node.
      toRemove.nextInList = null;
      stopAnimation(toRemove, false);
      toRemove.reset();
    }

    // If we found a running animation, propagate stopping notifications to all
    // successors.
    if (nonDroppable != null) {
      // Only the main thread marks the property as changed.
      if (mainThread) {
        nonDroppable.target.recordChange(AnimationObject.animationsProperty);
      }

      // Force completion of the remaining animations and clear the animation
      // pointer so that the scheduler removes them.
      for (ActiveAnimation actions = nonDroppable; actions != null; actions =
              actions.nextInList) {
        // Must run before animation is cleared, because forceCompletion returns early once
        // animation is null.
        actions.forceCompletion(false);
        // A null animation with needsStart set is the marker tick uses to deactivate and recycle
        // the node.
        actions.animation = null;
        actions.needsStart = true;
      }
    }
    return nonDroppable;
  }

  /**
   * Cuts off an animation that is currently running. This method is only
   * applicable to animations that still have an associated animation.
   * @param sendOnCompletion is passed on to the animation's delegate
   *        notification.
   */
  void forceCompletion(boolean sendOnCompletion) {
    // Do not send duplicate callbacks. An animation has ended already if the
    // following is true.
    if (animation == null || activeAnimation == null || timesDirty ||
        !Double.isInfinite(iterationEnd)) {
      return;
    }

    // Report the stop once and clear the hold end time.
    if (!Double.isInfinite(holdEnd)) {
      // Set first so a later advance does not stop the animation a second time.
      holdEnd = Double.POSITIVE_INFINITY;
      stopAnimation(this, sendOnCompletion);
    }
  }

  /**
   * Performs all actions required when an animation stops scheduled behavior.
   */
  private static void stopAnimation(
      @Nonnull ActiveAnimation actions, boolean fireListener) {
    // Notify animation users of the state change.
    actions.animation.notifyDelegate(
        actions.target.getExecutor(), fireListener);

    // Release the pending task, if present.
    if (actions.pendingHandle != null) {
      // Cleared after release so a second stop does not release it again.
      actions.pendingHandle.release(actions.target.getExecutor());
      actions.pendingHandle = null;
    }
  }

  /**
   * Removes the first animation with the specified name from the active list.
   * Returns a new head node for the list.
   */
  @Nullable
  public static ActiveAnimation removeByKey(
      @Nullable ActiveAnimation head, String name) {
    ActiveAnimation layoutActions = head;
    ActiveAnimation previous = null;
    while (layoutActions != null &&
            !layoutActions.animationKey.equals(name)) {
      ActiveAnimation nextAnimation = layoutActions.nextInList;
      previous = layoutActions;
      layoutActions = nextAnimation;
    }

    // Remove the animation, if found. Deletion is either performed directly
    // if it has not started, or indirectly via the scheduler loop otherwise.
    if (layoutActions != null) {
      // An unstarted node is unlinked and recycled now; a started one stays linked until tick
      // removes it.
      if (layoutActions.activeAnimation == null) {
        if (previous == null) {
          head = layoutActions.nextInList;
        } else {
          previous.nextInList = layoutActions.nextInList;
        }
        stopAnimation(layoutActions, false);
        // Detached so reset recycles only this node.
        layoutActions.nextInList = null;
        layoutActions.reset();
      } else {
        layoutActions.target.recordChange(AnimationObject.animationsProperty);
        // Called before animation is cleared; forceCompletion does nothing once animation is null.
        layoutActions.forceCompletion(false);
        layoutActions.animation = null;
        layoutActions.needsStart = true;
      }
    }
    // The head changes only when the first node was unstarted and removed.
    return head;
  }

  /**
   * Finds an animation by key. This only returns non-finished animations.
   */
  public static ActiveAnimation findByKey(
      @Nullable ActiveAnimation head, boolean pending, double time,
      String key) {
    ActiveAnimation actions;
    // A null key never matches.
    if (key == null) {
      actions = null;
    } else {
      actions = head;
      while (actions != null) {
        // Returns the first match. Because create prepends, this is the most recently added
        // matching node.
        if (actions.animationKey.equals(key) &&
            actions.isActiveAt(pending, time)) {
          break;
        }
        actions = actions.nextInList;
      }
    }
    return actions;
  }

  /**
   * Collects the names of all active animations on this object.
   */
  @Nonnull
  public static String[] collectKeys(
      @Nullable ActiveAnimation head, boolean pending, double time) {
    // Count the number of active animations.
    int count = 0;
    ActiveAnimation actions = head;
    while (actions != null) {
      // Both passes must use the same pending flag and time so the count matches the slots filled.
      if (actions.isActiveAt(pending, time)) {
        count++;
      }
      actions = actions.nextInList;
    }

    // Extract names.
    String[] names;
    if (count == 0) {
      // Shared zero-length array, so an empty result allocates nothing.
      names = EMPTY_NAMES;
    } else {
      names = new String[count];
      actions = head;
      while (actions != null) {
        if (actions.isActiveAt(pending, time)) {
          // Filled from the end, so the array is oldest first. Example: list C, B, A with C newest
          // gives {"A", "B", "C"}.
          names[--count] = actions.animationKey;
        }
        actions = actions.nextInList;
      }
    }
    return names;
  }

  /**
   * Marks all properties involved in the animations using flags on the
   * specified animation object.
   */
  public static void markProperties(
      @Nullable ActiveAnimation actions, @Nonnull AnimationObject object) {
    while (actions != null) {
      // Set the flag of the animated property, if there is one.
      if (actions.property != null) {
        int propertyIndex = actions.property.getLocalIndex();
        // The word index is the property index divided by 32, and the bit is its remainder.
        // Example: index 37 sets bit 1 << 5 in word 1.
        object.setFlag(
            propertyIndex >> 5, 1 << (propertyIndex & ((1 << 5) - 1)));
      }

      // Recurse into children, at all indentation levels.
      if (actions.childList != null) {
        // Children recurse; siblings at each level are walked iteratively.
        markProperties(actions.childList, object);
      }

      // Move to the next animation in the series.
      actions = actions.nextInList;
    }
  }

  /**
   * Searches for the earliest pending end time amongst the running
   * animations.
   * @return the minimum end time, or -1E100 if an animation still needs its
   *         times computed.
   */
  public static double minEndTime(@Nullable ActiveAnimation head) {
    double minTime = Double.POSITIVE_INFINITY;

    while (head != null) {
      // Only top-level nodes that are scheduled and activated count; children are not visited.
      if(head.animation != null && head.activeAnimation != null) {
        if (head.timesDirty) {
          // A very early time, so the caller comes back right away to compute the times.
          minTime = -1E100;
        } else {
          double animationMinTime = Math.min(head.iterationEnd,
                  Math.min(head.holdEnd,head.finishTime));
          minTime = Math.min(minTime, animationMinTime);
        }
      }
      head = head.nextInList;
    }
    return minTime;
  }

  /**
   * Advances all animations of the list to the given media time.
   * @return the minimum end time that is still pending.
   */
  public static double advanceAll(
      @Nullable ActiveAnimation head, double mediaTime) {
    double minEndTime = Double.POSITIVE_INFINITY;
    ActiveAnimation actions = head;
    while (actions != null) {
      // Each advance lowers the running minimum and marks the animations property as changed when
      // it marks a node for removal.
      minEndTime = actions.advance(mediaTime, minEndTime, true);
      actions = actions.nextInList;
    }
    return minEndTime;
  }

  /**
   * Computes the start and end times from the media time of the presentation
   * object.
   */
  public void updateTimes() {
    double end = Double.POSITIVE_INFINITY;
    // Times are computed once per activation; the flag is cleared before anything else.
    if (timesDirty) {
      timesDirty = false;
      double startTime = presentation.getMediaTime();
      if (Double.isNaN(startTime)) {
        // With no media time yet, the start is negative infinity, so finite end times fall due at
        // the next advance.
        startTime = Double.NEGATIVE_INFINITY;
      }
      assert activeAnimation != null;
      double duration = AnimationMath.beginDelay(activeAnimation, endOffset);
      this.startTime = startTime;
      // duration is the begin delay here and startDelay the active duration in media time.
      // Example: start 10, delay 0.5 and active duration 2 give activeEndTime 12.5, iterationEnd
      // (the start notification) 10.5 and, when removed on completion, finishTime 13.5.
      this.activeEndTime = startTime + duration + startDelay;
      // Without a start or finish notifier there is nothing to report, so iterationEnd stays
      // infinite.
      this.iterationEnd = hasTimedEnd() ? startTime + duration
          : Double.POSITIVE_INFINITY;
      this.holdEnd =
          hasHoldEnd() ? this.activeEndTime : Double.POSITIVE_INFINITY;
      // An animation not removed on completion never finishes, so finishTime stays infinite.
      this.finishTime = activeAnimation.removedOnCompletion ?
          (1.0 + this.activeEndTime) : end;
    }
  }

  /**
   * Returns true if a notification is sent when the duration ends.
   *
   * @return true if the animation has a start or finish notifier.
   */
  private boolean hasTimedEnd() {
    return activeAnimation.startNotifier != null ||
        activeAnimation.finishedNotifier != null;
  }

  /**
   * Returns true if work is pending at the end of the active time.
   *
   * @return true if the animation has a pending task or a finish notifier.
   */
  private boolean hasHoldEnd() {
    return pendingHandle != null || activeAnimation.finishedNotifier != null;
  }

  /**
   * Regular update to animation state during the scheduler loop. The method
   * processes any end times that have been reached and computes the minimum
   * end time still pending.
   * @param presentTime is the media timestamp to compare all end times against.
   * @param minEndTime is the global minimum end time.
   * @param mainThread is set if the animations property of the target should
   *        be marked as changed.
   * @return the updated minimum end time.
   */
  private double advance(double presentTime, double minEndTime,
      boolean mainThread) {
    if (animation != null && activeAnimation != null) {
      if (timesDirty) {
        // The times of this animation have not been computed yet.
        minEndTime = -1E100;
      } else {
        // Notify the delegate when the duration has ended.
        if (iterationEnd <= presentTime) {
          // Cleared before notifying, so the delegate is told only once.
          iterationEnd = Double.POSITIVE_INFINITY;
          activeAnimation.notifyDelegate(target.getExecutor(), null);
        } else {
          // Only end times still in the future lower the minimum.
          minEndTime = Math.min(minEndTime, iterationEnd);
        }

        // Stop the animation when the active time has ended.
        if (holdEnd <= presentTime) {
          // Cleared first, so stopAnimation runs once, firing the listener.
          holdEnd = Double.POSITIVE_INFINITY;
          stopAnimation(this, true);
        } else {
          minEndTime = Math.min(minEndTime, holdEnd);
        }

        // Remove the animation so that it can't affect any state.
        if (finishTime <= presentTime) {
          finishTime = Double.POSITIVE_INFINITY;
          if (activeAnimation.removedOnCompletion) {
            if (mainThread) {
              target.recordChange(AnimationObject.animationsProperty);
            }

            // The animation will be removed from the pending animations list.
            animation = null;
            needsStart = true;
          }
        } else {
          minEndTime = Math.min(minEndTime, finishTime);
        }
      }
    }
    return minEndTime;
  }

  /**
   * Starts the animations at the head of the list that are waiting to run,
   * advances the running animations and removes the finished ones.
   * @param head is the head of the animation list.
   * @param mediaTime is the current media time.
   * @return the new list head.
   */
  @Nullable
  public static ActiveAnimation tick(
          @Nullable ActiveAnimation head, double mediaTime) {
    // Walk down the animation list and take off the section that is waiting
    // to start, reversing its order.
    ActiveAnimation actions;
    ActiveAnimation tasks = null;
    ActiveAnimation following;
    // Pending nodes sit at the head because create prepends them; collection stops at the first
    // started or marked node. Reversing and then re-prepending activates oldest first and keeps
    // the list order. Example: P3, P2, P1, R is activated as P1, P2, P3 and ends as P3, P2, P1, R.
    for (actions = head; actions != null &&
            actions.needsStart && actions.animation != null;
             actions = following) {
      assert actions.activeAnimation == null;
      following = actions.nextInList;
      actions.nextInList = tasks;
      tasks = actions;
    }

    // Walk down the section to start and activate all new animations.
    while (tasks != null) {
      assert tasks.needsStart;
      tasks.needsStart = false;
      ActiveAnimation nextAction = tasks.nextInList;
      Animation currentAnimation = tasks.animation;
      assert currentAnimation != null;
      // Active duration in media time, clamped at zero. Example: 1.0 at speed 2 gives 0.5.
      double startTime = Math.max(0.0,
              AnimationMath.activeDuration(currentAnimation, tasks.beginOffset) /
                      currentAnimation.speed);
      // Delay plus active duration. A zero total with removedOnCompletion means the animation
      // never shows, so it is reported and recycled without activation.
      double duration = startTime +
              AnimationMath.beginDelay(currentAnimation, tasks.endOffset);
      if ((0.0 < duration) || !currentAnimation.removedOnCompletion) {
        tasks.timesDirty = true;
        tasks.target.getTimeline().enqueue(tasks);
        tasks.startDelay = startTime;
        // Top-level nodes start at local time 0 with speed 1; children are offset and scaled
        // inside activate.
        tasks.activate(0.0, 1.0f, true, tasks.beginOffset, tasks.endOffset,
                tasks.fillMode, tasks.timingFunction);
        tasks.nextInList = actions;
        actions = tasks;
      } else {
        // The animation would not run at all and is removed on completion, so
        // notify and drop it right away.
        currentAnimation.notifyDelegate(tasks.target.getExecutor(), null);
        stopAnimation(tasks, true);
        // Detached so reset recycles only this node.
        tasks.nextInList = null;
        tasks.reset();
      }
      tasks = nextAction;
    }

    // Advance the animations and remove the ones that have ended.
    ActiveAnimation lastActions = null;
    tasks = actions;
    while (actions != null) {
      // Advance the animations that were not activated in this pass.
      ActiveAnimation nextActions = actions.nextInList;
      // Nodes activated in this pass still have dirty times and are skipped; the returned minimum
      // is not used here.
      if (!actions.timesDirty) {
        actions.advance(mediaTime, 0.0, false);
      }

      // Remove the animations that have ended.
      if (actions.needsStart) {
        actions.needsStart = false;
        assert actions.animation == null;
        assert actions.activeAnimation != null;

        actions.deactivate();
        if (lastActions == null) {
          tasks = actions.nextInList;
        } else {
          lastActions.nextInList = actions.nextInList;
        }
        actions.nextInList = null;
        actions.reset();
        // Keeps lastActions on the predecessor after unlinking.
        actions = lastActions;
      }

      lastActions = actions;
      actions = nextActions;
    }
    return tasks;
  }

  /**
   * Starts this animation and its children and hands property animations to
   * the delegate of the animated property.
   */
  private void activate(double startTime, float speed, boolean chainStart,
      double begin, double end, FillMode fillMode,
      TimingFunction timingFunction) {
    // The pending animation becomes the active one.
    Animation animation = this.animation;
    assert animation != null;
    this.activeAnimation = animation;

    // Activate all child animations.
    if (childList != null) {
      // Children begin after the parent's delay. Example: start 0, delay 4 and speed 2 give a
      // child start of 2; with a parent speed of 0.5, children run at speed 1.
      double childTime = startTime + AnimationMath.beginDelay(
          animation, end) / speed;
      float childSpeed = speed * animation.getSpeed();
      ActiveAnimation actions;
      ActiveAnimation next;

      // Reverse the linked list, then activate the children while restoring
      // the original order.
      actions = null;
      next = childList;
      while (next != null) {
        ActiveAnimation temp = next.nextInList;
        next.nextInList = actions;
        actions = next;
        next = temp;
      }

      next = actions;
      actions = null;
      while (next != null) {
        // Children get end 0 and chainStart false, so they take the forward fill flag regardless
        // of removedOnCompletion.
        next.activate(childTime, childSpeed, false, begin, 0.0, fillMode,
                timingFunction);
        ActiveAnimation temp = next.nextInList;
        next.nextInList = actions;
        actions = next;
        next = temp;
      }

      // Verify that we're back to the original link order.
      assert actions == childList;
    }

    // Install the animation of the property, if the delegate accepts it.
    Property property = this.property;
    // If the delegate is missing or refuses, no state is installed and findActive never samples
    // this node.
    if ((animation instanceof PropertyAnimation) && (property != null)) {
      AnimationPropertyDelegate delegate =
          property.getAdapter(AnimationPropertyDelegate.class);
      assert presentation != null;
      if ((delegate != null) && delegate.canAddAnimation(
        presentation, property)) {
        // Build the keyframe list. Keyframe animations provide it directly;
        // basic animations get a start and an end frame.
        PropertyAnimation propertyAnimation = (PropertyAnimation) animation;
        float[] keyframeData = null;
        int keyframeCount = 0;
        Object[] objectValues = null;
        int componentCount = 0;
        int entryCount;
        boolean ready;
        boolean isIntermediate = false;
        int options = 0;
        AnimationObject target = this.target;
        assert target != null;

        // Transform and filter sources are resolved on every activation and stored back in the
        // field.
        if (propertyAnimation instanceof BasicAnimation &&
          property.getPropertyType() == Transform.class) {
          BasicAnimation basicAnimation = (BasicAnimation) propertyAnimation;
          ObjectPropertyNonnull trasformProp =
            (ObjectPropertyNonnull) property;
          assert trasformProp != null;
          valueInterpolator =
            PropertyValueSource.resolveTransform(basicAnimation.fromValue,
              basicAnimation.toValue, basicAnimation.byValue, target,
              trasformProp);
        }
        if (propertyAnimation instanceof BasicAnimation &&
          property.getPropertyType() == Filter.class) {
          BasicAnimation basicAnimation = (BasicAnimation) propertyAnimation;
          ObjectPropertyNonnull filterProp =
            (ObjectPropertyNonnull) property;
          assert filterProp != null;
          valueInterpolator =
            PropertyValueSource.resolveFilter(basicAnimation.fromValue,
              basicAnimation.toValue, basicAnimation.byValue, target,
              filterProp);
        }
        // Read after the resolution above, so it sees the resolved source.
        PropertyValueSource valueInterpolator = this.valueInterpolator;
        componentCount =
          valueInterpolator == null ? 0 : valueInterpolator.componentCount(property);
        FilterOperation[] filterOperations =
          valueInterpolator == null ? null : valueInterpolator.componentsFor(property);

        boolean hasComponents = componentCount > 0;
        // No value source means a fixed-value keyframe animation, whose sampled value indexes
        // objectValues.
        boolean hasValues = valueInterpolator == null;
        if (propertyAnimation instanceof BasicAnimation &&
            hasComponents && this.valueInterpolator != null) {
          // Convert basic animations into keyframe lists.
          entryCount = AnimationMath.keyframeStride(componentCount, false);
          // Shared across the pool and only grown; it holds a start frame and an end frame of
          // entryCount floats each.
          if (pool.curveBuffer.length < 2 * entryCount) {
            pool.curveBuffer = new float[2 * entryCount];
          }
          keyframeData = pool.curveBuffer;
          assert keyframeData != null;
          BasicAnimation basicAnimation =
              (BasicAnimation) propertyAnimation;
          boolean reversed = propertyAnimation.direction.isReversed();
          PropertyValueSource.ResolveStatus state =
              this.valueInterpolator.resolveValues(keyframeData,
                  reversed ? entryCount : 0, reversed ? 0 : entryCount,
                  basicAnimation.fromValue, basicAnimation.toValue,
                  basicAnimation.byValue, target, property);
          if (state.isSuccess()) {
            // Each frame stores its key time right after the components, and the first frame's
            // control points follow. Example: with 2 components, times go to indexes 2 and
            // entryCount + 2, and control points to 3 through 6.
            keyframeData[componentCount] = 0.0f;
            keyframeData[entryCount + componentCount] = 1.0f;
            // A timing function on the animation overrides the one from the context.
            TimingFunction timingOverride = basicAnimation.timingFunction;
            if (timingOverride == null) {
              timingOverride = timingFunction;
            }
            writeControlPoints(timingOverride, keyframeData, componentCount + 1,
                reversed);
            keyframeCount = 2;
            isIntermediate = state ==
                PropertyValueSource.ResolveStatus.CAPTURE_RENDER_VALUE;
            // Which flag is set depends on the direction.
            if (isIntermediate) {
              options |= reversed ? 0x100 : 0x080;
            }
            ready = true;
          } else {
            ready = false;
          }
        } else if ((propertyAnimation instanceof KeyframeAnimation) &&
            ((KeyframeAnimation) propertyAnimation).supportsProperty(property) &&
            (hasComponents || hasValues)) {
          KeyframeAnimation keyframeAnimation =
              (KeyframeAnimation) propertyAnimation;
          keyframeCount = keyframeAnimation.keyframeCount;
          keyframeData = keyframeAnimation.keyframeData;
          entryCount = keyframeAnimation.stride;
          componentCount = keyframeAnimation.componentCount;

          if (hasValues) {
            objectValues = keyframeAnimation.objectValues;
          }
          if (keyframeAnimation.options.clampStart) {
            options |= 0x008;
          }
          if (keyframeAnimation.options.clampEnd) {
            options |= 0x004;
          }
          ready = true;
        } else {
          // Neither form applies, so nothing is handed to the delegate.
          entryCount = 0;
          ready = false;
        }

        // Build the option flags and hand the animation to the delegate.
        if (ready) {
          assert keyframeData != null;
          if (propertyAnimation.additive) {
            options |= 0x002;
          }
          if (propertyAnimation.cumulative) {
            options |= 0x001;
          }
          if (propertyAnimation.direction.hasAlternate()) {
            options |= 0x010;
          }
          if ((valueInterpolator != null) && valueInterpolator.isAdditive()) {
            options |= 0x200;
          }
          if (propertyAnimation.fillModeOverride != null) {
            // Only the local copy changes; the node's fillMode field keeps the context value.
            fillMode = propertyAnimation.fillModeOverride;
          }
          if (fillMode.isBackwardFill()) {
            options |= 0x020;
          }
          // Forward fill applies to children and to top-level animations that stay after
          // completion.
          if (fillMode.isForwardFill() && (!chainStart ||
                           !propertyAnimation.removedOnCompletion)) {
            options |= 0x040;
          }

          CompletionTask onFinished;
          // A completion task is made only when hasHoldEnd finds work at the end of the active
          // time.
          if (hasHoldEnd()) {
            // Task that forces completion when the animation has finished.
            onFinished = new CompletionTask(this);
          } else {
            onFinished = null;
          }

          com.lanrotro.appfront.KeyframeAnimation state =
              new com.lanrotro.appfront.KeyframeAnimation(property, startTime, speed,
                  propertyAnimation, begin, end, keyframeData, filterOperations,
                  objectValues, entryCount, componentCount, keyframeCount,
                  options, onFinished);
          assert presentation != null;
          // State, adapter and callback are kept only when the delegate accepts the animation;
          // deactivate uses them to remove it.
          if (delegate.canAddAnimation(presentation, property, state)) {
            // Remember the installed state so it can be removed later.
            adapter = delegate;
            animationState = state;
            completionCallback = onFinished;

            // Grow the result buffer to hold the sampled values.
            if (pool.resultBuffer.length < state.stride) {
              pool.resultBuffer = new float[state.stride];
            }
          }
        }
      }
    }
  }

  /**
   * Writes the control points of the specified timing function, reversed if
   * requested. Writes four scalars to the array.
   */
  static void writeControlPoints(@Nonnull TimingFunction source,
      @Nonnull float[] curveBuffer, int offset, boolean reversed) {
    // Reversing swaps the two points and mirrors each coordinate. Example: (0.25, 0.1) and (0.25,
    // 1.0) become (0.75, 0.0) and (0.75, 0.9).
    if (reversed) {
      curveBuffer[offset + 0] = 1.0f - source.getControlPointXAt(2);
      curveBuffer[offset + 1] = 1.0f - source.getControlPointYAt(2);
      curveBuffer[offset + 2] = 1.0f - source.getControlPointXAt(1);
      curveBuffer[offset + 3] = 1.0f - source.getControlPointYAt(1);
    } else {
      curveBuffer[offset + 0] = source.getControlPointXAt(1);
      curveBuffer[offset + 1] = source.getControlPointYAt(1);
      curveBuffer[offset + 2] = source.getControlPointXAt(2);
      curveBuffer[offset + 3] = source.getControlPointYAt(2);
    }
  }

  /**
   * Undoes the state installed by {@link #activate} when the animation has
   * ended.
   */
  private void deactivate() {
    // Deactivate the child animations first.
    ActiveAnimation actions = childList;
    while (actions != null) {
      actions.deactivate();
      actions = actions.nextInList;
    }

    // Remove the animation state installed during activation.
    if ((animationState != null) && (activeAnimation instanceof
            PropertyAnimation) && (property != null)) {
      assert presentation != null;
      // adapter is set together with animationState in activate.
      adapter.didAddAnimation(presentation, property, animationState);
      animationState = null;
      adapter = null;
      // Clearing the callback makes a pending CompletionTask do nothing.
      completionCallback = null;
    }

    // Notify the delegate that a transition has ended, if this is a transition.
    if ((activeAnimation instanceof Transition) && (property != null)) {
      AnimationPropertyDelegate delegate =
          property.getAdapter(AnimationPropertyDelegate.class);
      if (delegate != null) {
        assert presentation != null;
        assert property != null;
        delegate.didAddAnimation(presentation, property);
      }
    }
  }

  /**
   * Returns the value for a property.
   * @param property is the property to get the value for.
   * @param animatable is the animatable to get the value for.
   * @return the value, or `NaN` if this animation does not affect the property.
   */
  public static float getFloatValue(@Nullable ActiveAnimation head,
    @Nonnull FloatProperty<?> property, @Nonnull AnimationObject animatable) {
    float floatVal= Float.NaN;
    double mediaTime = animatable.getMediaTime();
    // Without a media time no animation is consulted and NaN is returned.
    if (!Double.isNaN(mediaTime)) {
      ActiveAnimation animation =
              findActive(head, property, mediaTime, 0);
      if (animation != null) {
        floatVal = animation.floatValue;
      }
    }
    return floatVal;
  }

  /**
   * Returns the value for a property.
   * @param property is the property to get the value for.
   * @param animatable is the animatable to get the value for.
   * @return the value, or {@link #NO_VALUE} if this animation does not affect the property.
   */
  @Nonnull
  public static Object getObjectValue(@Nullable ActiveAnimation head,
    @Nonnull ObjectProperty<?, ?> property, @Nonnull AnimationObject animatable) {
    double mediaTime = animatable.getMediaTime();
    Object value;
    if (Double.isNaN(mediaTime)) {
      value= NO_VALUE;
    } else {
      ActiveAnimation animation =
              findActive(head, property, mediaTime, 0);
      if (animation != null) {
        value = animation.currentValue;
        assert value != null;
      } else {
        value = NO_VALUE;
      }
    }
    return value;
  }

  /**
   * Looks up an animation affecting the specified property in a list.
   * @param  startActions is a list of active animations.
   * @param  property is the property to look for.
   * @param  mediaTime is the media time, or the local time for children.
   * @param  chainIndex is the current nesting level.
   * @return the animation that affects the property or {@code null} if no
   *         animation affects this property.
   */
  @Nullable
  private static ActiveAnimation findActive(
    @Nullable ActiveAnimation startActions, @Nonnull Property property,
    double mediaTime, int chainIndex) {
    ActiveAnimation actions = startActions;
    ActiveAnimation chainAnimation = null;
    while (actions != null) {
      // Nested levels are always searched. At the top level, nodes removed on completion are
      // skipped once the media time reaches their active end.
      if ((chainIndex > 0) || !actions.activeAnimation.removedOnCompletion ||
          actions.timesDirty ||
          mediaTime < actions.activeEndTime) {
        double activeTime;
        if (chainIndex == 0) {
          if (actions.timesDirty) {
            assert actions.activeAnimation != null;
            double duration = AnimationMath.beginDelay(
                            actions.activeAnimation, actions.endOffset);
            // Before times are computed, a positive duration gives an active time of minus the
            // duration. Example: duration 2 gives -2.
            activeTime = (0.0 < duration) ? -duration : 0.0;
          } else {
            activeTime = mediaTime - actions.startTime;
          }
        } else {
          // Children receive the parent's active time unchanged.
          activeTime = mediaTime;
        }
        // Property identity decides the match. The first hit wins and the head is newest, so the
        // latest animation supplies the value. Children are searched only when the node itself
        // gives no value.
        if (actions.property == property && actions.animationState != null &&
                actions.evaluate(activeTime)) {
          chainAnimation = actions;
          break;
        }
        if (actions.childList != null) {
          chainAnimation =
              findActive(actions.childList, property, activeTime,
                  chainIndex + 1);
          if (chainAnimation != null) {
            break;
          }
        }
      }
      actions = actions.nextInList;
    }
    return chainAnimation;
  }

  /**
   * Evaluates the animation state at the given time. The result of the last
   * evaluation is cached.
   */
  private boolean evaluate(double activeTime) {
    // Only evaluate the animation if results are out of date, and record the
    // time this was done for future lookups.
    if (lastEvaluatedTime != activeTime) {
      // An exact time match reuses the last result, including hasValue.
      lastEvaluatedTime = activeTime;
      floatValue = Float.NaN;
      currentValue = null;
      // Shared pool buffer. Values are copied into this node's fields right away, because the next
      // evaluation on any node overwrites it.
      float[] results = pool.resultBuffer;
      assert results != null;
      hasValue = animationState.sampleInto(activeTime, results, 0);

      if (hasValue) {
        Property property = this.property;
        boolean additive = ((PropertyAnimation) activeAnimation).additive;

        // Float properties use the first sampled value, added to the base
        // value for additive animations.
        if (property.getPropertyType() == float.class) {
          if (additive) {
            AnimationObject base = presentation;
            assert base != null;
            floatValue = results[0] +
                    ((FloatProperty) property).getBaseValue(base);
          } else {
            floatValue = results[0];
          }
        } else if (valueInterpolator != null) {
          // Rebuild the value from the sampled scalars, passing the base value
          // for additive animations.
          Object addend = additive ?
              ((ObjectProperty) property).getBaseValue(presentation) :
              null;
          currentValue =
              valueInterpolator.evaluate(results, 0, addend, property);
        } else if (activeAnimation instanceof KeyframeAnimation) {
          // Fixed-value animations look up the value by index.
          KeyframeAnimation propertyAnimation =
              (KeyframeAnimation) activeAnimation;
          // The sampled value is truncated to an index. Example: 2.7 selects objectValues[2].
          currentValue =
              propertyAnimation.objectValues[(int) results[0]];
        } else {
          throw new IllegalStateException();
        }
      }
    }
    return hasValue;
  }

  /**
   * Returns true if the animation is currently active.
   *
   * @param pending is {@code true} if a pending animation was requested.
   * @param activeTime is the time when the animation state was requested.
   * @return Boolean indicating whether the animation is active.
   */
  private boolean isActiveAt(boolean pending, double activeTime) {
    boolean isAnimationActive;

    if (pending) {
      // Pending asks whether the node is still scheduled, even if it is not yet activated.
      isAnimationActive = animation != null;
    } else {
      // Otherwise the node must be activated; nodes removed on completion count only before their
      // active end, or while their times are dirty.
      isAnimationActive =
          (activeAnimation != null) &&
              (!activeAnimation.removedOnCompletion || timesDirty ||
                  (activeTime < activeEndTime));
    }
    return isAnimationActive;
  }

  /**
   * Returns the root animation for this node.
   * @param pending is {@code true} if the pending animation should be returned.
   * @return the animation, which is defined based on the scheduling status.
   */
  @Nonnull
  public Animation getAnimation(boolean pending) {
    // The pending animation is null once the node is marked for removal; the active one is null
    // before activation.
    Animation animation = pending ? this.animation : activeAnimation;
    assert animation != null;
    return animation;
  }

  /**
   * Memory pool for {@link ActiveAnimation} objects.
   */
  static class ActiveAnimationPool {
    /**
     * List of nodes that are currently unused.
     */
    ActiveAnimation freeHead;
    /**
     * Buffer that is used to convert basic animations into keyframe animations.
     * The buffer must have a length of at least twice the keyframe stride
     * but can be reallocated as necessary.
     */
    float[] curveBuffer=
        new float[2 *
            AnimationMath.keyframeStride(PropertyValueSource.DEFAULT_COMPONENT_COUNT, false)
            ];

    /**
     * Scratch space where evaluated animation results are written to.
     */
    float[] resultBuffer = new float[curveBuffer.length / 2];
  }
}
