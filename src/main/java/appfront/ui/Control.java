package appfront.ui;

import appfront.event.Event;
import appfront.event.EventType;
import appfront.event.KeyCode;
import appfront.event.KeyEvent;
import appfront.event.Modifier;
import appfront.event.PointerEvent;
import appfront.math.Rect;
import appfront.property.PropertyChange;

import com.lanrotro.appfront.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A base class for controls such as buttons and check boxes.
 * <p>
 * Subclasses use sendActionsForControlEvent to send actions to registered targets.
 */
public abstract class Control extends View implements Highlightable {
	//
	// States
	//

	/**
	 * State set for normal state.
	 */
	@Nonnull
	static final EnumSet<ControlState> normalStates = Preconditions.checkNotNull(EnumSet.of(ControlState.NORMAL));

	/**
	 * All states bits.  Note that the first state is ignored.
	 */
	@Nonnull
	static final ControlState[] allStates = Preconditions.checkNotNull(ControlState.values());

	//
	// Properties
	//

	/**
	 * Should pointerDown message for button accept first mouse.
	 */
	private boolean acceptsFirstMouse;

	/**
	 * Whether is disabled.
	 */
	private boolean disabled;

	/**
	 * Whether is selected.
	 */
	private boolean selected;

	/**
	 * Whether control is highlighted.
	 */
	private boolean highlighted;

	/**
	 * Whether currently tracking pointer.
	 */
	private boolean tracking;

	/**
	 * Tracking location is inside bounds.
	 */
	private boolean trackingInside;

	/**
	 * Optional key equivalent.
	 */
	@Nullable
	private KeyCode keyEquivalent;

	/**
	 * Modifier mask.
	 */
	private int keyEquivalentModifierMask;

	/**
	 * List of target actions.
	 */
	@Nonnull
	private List<TargetAction> targets = new ArrayList<>();

	/**
	 * Last primary pointer down time.
	 */
	private double lastPointerDownTime = Double.NaN;

	/**
	 * Cached value of state. Invalid when null.
	 */
	@Nullable
	private Set<ControlState> state;

	//
	// View
	//

	/**
	 * Create a control.
	 */
	public Control(@Nonnull Rect frame) {
		super(frame);
	}

	@Override
	public boolean canBecomeKeyView() {
		return this.isEnabled();
	}

	@Override
	public boolean canBecomeFirstResponder() {
		return this.isEnabled();
	}

	//
	// Control
	//

	/**
	 * Current state of the control.
	 * <p>
	 * These values are used with methods that take a state value, such as getBackgroundImageForState.
	 */
	@Nonnull
	public Set<ControlState> getState() {
		if (state == null) {
			EnumSet<ControlState> newState = EnumSet.noneOf(ControlState.class);
			if (disabled) {
				newState.add(ControlState.DISABLED);
			}
			Window window = getWindow();
			if (window != null && !window.isKeyWindow()) {
				newState.add(ControlState.NOT_KEY);
			}
			if (highlighted) {
				newState.add(ControlState.HIGHLIGHTED);
			}
			if (selected) {
				newState.add(ControlState.SELECTED);
			}
			if (newState.isEmpty()) {
				newState.add(ControlState.NORMAL);
			}
			state = newState;
		}
		assert(state != null);
		return state;
	}

	/**
	 * Indicate that state is invalid. Next getState call will recompute the value.
	 */
	@Nonnull
	PropertyChange invalidateState() {
		state = null;
		return needsDisplayChange();
	}

	/**
	 * Marks the control for display and re-applies its state-dependent look (images, colours,
	 * layout) through updateBackgroundColorRecursively.
	 */
	@Nonnull
	PropertyChange needsDisplayChange() {
		setNeedsDisplay();
		return updateBackgroundColorRecursively();
	}

	/**
	 * The device-pixel grid of the control's screen.
	 */
	@Nonnull
	PixelGrid getPixelGrid() {
		return new PixelGrid(getScreenOrMain().getScale());
	}

	/**
	 * Whether the control accepts the first mouse event.  false by default.
	 */
	public boolean acceptsFirstMouse() {
		return acceptsFirstMouse;
	}

	/**
	 * Set whether the control accepts the first mouse event.
	 */
	public void setAcceptsFirstMouse(boolean acceptFirstMouse) {
		this.acceptsFirstMouse = acceptFirstMouse;
	}

	/**
	 * Whether currently tracking a pointer.  As an example, a button is tracking between the
	 * point when the pointer is pressed and when it is released.
	 */
	public boolean isTracking() {
		return tracking;
	}

	@Nonnull
	private PropertyChange updateBackgroundColor() {
		PropertyChange change;
		if (tracking && trackingInside) {
			change = PropertyChange.EMPTY;
		} else {
			tracking = true;
			trackingInside = true;
			change = this.setHighlighted(true);
		}
		return change;
	}

	@Nonnull
	private PropertyChange setTrackingInside(boolean trackingInside) {
		PropertyChange change;
		if (tracking && this.trackingInside != trackingInside) {
			this.trackingInside = trackingInside;
			change = this.setHighlighted(trackingInside);
		} else {
			change = PropertyChange.EMPTY;
		}
		return change;
	}

	@Nonnull
	private PropertyChange stopTracking() {
		PropertyChange change;
		if (tracking) {
			tracking = false;
			trackingInside = false;
			change = this.setHighlighted(false);
		} else {
			change = PropertyChange.EMPTY;
		}
		return change;
	}

	/**
	 * Whether the control is currently enabled and will respond to events.
	 */
	public boolean isEnabled() {
		return !disabled;
	}

	/**
	 * Enable or disable the control.
	 */
	@Nonnull
	public PropertyChange setEnabled(boolean enabled) {
		boolean disable = (enabled) ? false : true;
		PropertyChange change;
		if (disabled != disable) {
			disabled = disable;
			change = invalidateState();
			if (disabled) {
				change = change.composite(stopTracking());
				cancelTrackingWithEvent(null);
			}
		} else {
			change = PropertyChange.EMPTY;
		}
		return change;
	}

	/**
	 * Determines whether view appears selected.
	 */
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Set whether view appears selected.
	 */
	@Nonnull
	public PropertyChange setSelected(boolean selected) {
		PropertyChange change;
		if (this.selected != selected) {
			this.selected = selected;
			change = invalidateState();
		} else {
			change = PropertyChange.EMPTY;
		}
		return change;
	}

	/**
	 * Whether View draws with highlight.
	 */
	@Override
	public boolean isHighlighted() {
		return highlighted;
	}

	/**
	 * Set whether Control draws with highlight.
	 */
	@Override @Nonnull
	public PropertyChange setHighlighted(boolean highlighted) {
		PropertyChange change;
		if (this.highlighted != highlighted) {
			this.highlighted = highlighted;
			change = setHighlightedRecursively(this, highlighted).composite(invalidateState());
		} else {
			change = PropertyChange.EMPTY;
		}
		return change;
	}

	//
	// Pointer Handling
	//

	@Override
	public void pointerStart(@Nonnull PointerEvent pointerEvent) {
		if (!disabled) {
			if (beginTrackingWithEvent(pointerEvent)) {
				updateBackgroundColor();
			}
			if (tracking) {
				sendActionsForControlEvent(ControlEvent.POINTER_DOWN, pointerEvent);
				if (pointerEvent.isPrimary() && pointerEvent.getTimestamp()-lastPointerDownTime <= pointerEvent.getDoubleTapTimeout()) {
					sendActionsForControlEvent(ControlEvent.POINTER_DOWN_REPEAT, pointerEvent);
				}
				if (pointerEvent.isPrimary()) {
					lastPointerDownTime = pointerEvent.getTimestamp();
				}
				if (canBecomeFirstResponder()) {
					becomeFirstResponder();
				}
				pointerEvent.preventDefault();
			}
		}
		super.pointerStart(pointerEvent);
	}

	@Override
	public void pointerMove(@Nonnull PointerEvent pointerEvent) {
		if (tracking) {
			if (continueTrackingWithEvent(pointerEvent)) {
				setTrackingInside(isInsideExpanded(pointerEvent));
			} else {
				stopTracking();
			}
			if (tracking) {
				sendActionsForControlEvent(trackingInside ? ControlEvent.POINTER_DRAG_INSIDE : ControlEvent.POINTER_DRAG_OUTSIDE, pointerEvent);
			} else {
				// propagate cancel
				cancelTrackingWithEvent(pointerEvent);
				sendActionsForControlEvent(ControlEvent.POINTER_CANCEL, pointerEvent);
			}
		}
		super.pointerMove(pointerEvent);
	}

	@Override
	public void pointerEnd(@Nonnull PointerEvent pointerEvent) {
		if (tracking) {
			stopTracking();
			endTrackingWithEvent(pointerEvent);
			sendActionsForControlEvent(isInsideExpanded(pointerEvent) ? ControlEvent.POINTER_UP_INSIDE : ControlEvent.POINTER_UP_OUTSIDE, pointerEvent);
			pointerEvent.capturePointer(this);
		}
		super.pointerEnd(pointerEvent);
	}

	@Override
	public void pointerCancel(@Nonnull PointerEvent pointerEvent) {
		if (tracking) {
			stopTracking();
			cancelTrackingWithEvent(pointerEvent);
			sendActionsForControlEvent(ControlEvent.POINTER_CANCEL, pointerEvent);
		}
		super.pointerCancel(pointerEvent);
	}

	//
	// Key Handling
	//

	@Override
	public void keyDown(@Nonnull KeyEvent keyEvent) {
		if (!disabled && keyEvent.getCode() == KeyCode.ENTER) {
			if (beginTrackingWithEvent(keyEvent)) {
				updateBackgroundColor();
			}
			if (tracking) {
				sendActionsForControlEvent(ControlEvent.POINTER_DOWN, keyEvent);
				if (canBecomeFirstResponder()) {
					becomeFirstResponder();
				}
				keyEvent.preventDefault();
			} else {
				super.keyDown(keyEvent);
			}
		} else {
			super.keyDown(keyEvent);
		}
	}

	@Override
	public void keyUp(@Nonnull KeyEvent keyEvent) {
		if (tracking && keyEvent.getCode() == KeyCode.ENTER) {
			stopTracking();
			endTrackingWithEvent(keyEvent);
			sendActionsForControlEvent(ControlEvent.POINTER_UP_INSIDE, keyEvent);
		} else {
			super.keyUp(keyEvent);
		}
	}

	//
	// Key Equivalent
	//

	/**
	 * Get key equivalent for triggering control when active.
	 */
	@Nullable
	public KeyCode getKeyEquivalent() {
		return keyEquivalent;
	}

	/**
	 * Get key equivalent modifier mask.
	 */
	public Set<Modifier> getKeyEquivalentModifiers() {
		EnumSet<Modifier> modifiers = EnumSet.noneOf(Modifier.class);
		for (Modifier modifier : Modifier.values()) {
			if ((keyEquivalentModifierMask & (1<<modifier.ordinal())) != 0) {
				modifiers.add(modifier);
			}
		}
		return modifiers;
	}

	/**
	 * Set key equivalent for triggering button when active.
	 */
	public void setKeyEquivalent(@Nullable KeyCode code, @Nonnull Modifier ... modifiers) {
		this.keyEquivalent = code;
		keyEquivalentModifierMask = 0;
		for (Modifier modifier : modifiers) {
			keyEquivalentModifierMask |= (1<<modifier.ordinal());
		}
	}

	@Override
	public boolean performKeyEquivalent(@Nonnull KeyEvent keyEvent) {
		boolean handled;
		if (keyEvent.getCode() == keyEquivalent && keyEvent.getModifier() == keyEquivalentModifierMask
				&& (keyEvent.getType() == EventType.KEY_DOWN || keyEvent.getType() == EventType.KEY_UP)) {
			if (keyEvent.getType() == EventType.KEY_DOWN) {
				if (beginTrackingWithEvent(keyEvent)) {
					updateBackgroundColor();
				}
				keyEvent.preventDefault();
				handled = true;
				sendActionsForControlEvent(ControlEvent.POINTER_DOWN, keyEvent);
			} else {
				stopTracking();
				endTrackingWithEvent(keyEvent);
				keyEvent.preventDefault();
				handled = true;
				sendActionsForControlEvent(ControlEvent.POINTER_UP_INSIDE, keyEvent);
			}
		} else {
			handled = super.performKeyEquivalent(keyEvent);
		}
		return handled;
	}

	@Override
	protected void willMoveToSuperview(@Nullable View newSuperview) {
		super.willMoveToSuperview(newSuperview);
		if (tracking) {
			stopTracking();
			cancelTrackingWithEvent(null);
		}
	}

	@Override
	void setWindow(@Nullable Window window) {
		super.setWindow(window);
		if (tracking) {
			stopTracking();
			cancelTrackingWithEvent(null);
		}
	}

	@Override
	protected void windowDidResignKey() {
		super.windowDidResignKey();
		if (tracking) {
			stopTracking();
			cancelTrackingWithEvent(null);
		}
	}

	//
	// Events for subclasses
	//

	/**
	 * Begin tracking the pointer's location.
	 * @see #tracking
	 */
	protected boolean beginTrackingWithEvent(@Nonnull Event event) {
		return true;
	}

	/**
	 * Called each time pointer is moved and tracking.
	 */
	protected boolean continueTrackingWithEvent(@Nonnull Event event) {
		return true;
	}

	/**
	 * Ends the tracking of pointer location.
	 * @see #tracking
	 */
	protected void endTrackingWithEvent(@Nonnull Event event) {
	}

	/**
	 * Cancel tracking the pointer location.
	 * @see #tracking
	 */
	protected void cancelTrackingWithEvent(@Nullable Event event) {
	}

	//
	// Targets
	//

	private static class TargetAction {
		@Nullable
		public ControlTarget target;
		public int eventMask;

		public TargetAction(@Nullable ControlTarget target, int eventMask) {
			this.target = target;
			this.eventMask = eventMask;
		}
	}

	/**
	 * Register an action method for a control event.
	 */
	public void addTarget(@Nullable ControlTarget target, @Nonnull ControlEvent ... controlEvents) {
		targets.add(new TargetAction(target, eventMask(controlEvents)));
	}

	/**
	 * Register an action method for a control event.
	 */
	public void addTarget(@Nullable ControlTarget target, @Nonnull Collection<ControlEvent> controlEvents) {
		targets.add(new TargetAction(target, eventMask(controlEvents)));
	}

	/**
	 * Remove target for a given control event.
	 */
	public void removeTarget(@Nullable ControlTarget target, @Nonnull ControlEvent ... controlEvents) {
		removeTargetEvents(target, eventMask(controlEvents));
	}

	/**
	 * Remove target for a given control event.
	 */
	public void removeTarget(@Nullable ControlTarget target, @Nonnull Collection<ControlEvent> controlEvents) {
		removeTargetEvents(target, eventMask(controlEvents));
	}

	/**
	 * Remove target for all control events.
	 */
	public void removeTarget(@Nullable ControlTarget target) {
		removeTargetEvents(target, -1);
	}

	private void removeTargetEvents(@Nullable ControlTarget target, int mask) {
		Iterator<TargetAction> iterator = targets.iterator();
		while (iterator.hasNext()) {
			TargetAction targetAction = iterator.next();
			if (target == null || targetAction.target == target) {
				targetAction.eventMask &= ~mask;
				if (targetAction.eventMask == 0) {
					iterator.remove();
				}
			}
		}
	}

	/**
	 * List of targets.
	 */
	@Nonnull
	public Set<ControlTarget> allTargets() {
		Set<ControlTarget> allTargets = new HashSet<>();
		for (TargetAction targetAction: targets) {
			allTargets.add(targetAction.target);
		}
		return allTargets;
	}

	/**
	 * List of target events.
	 */
	@Nonnull
	public Set<ControlEvent> allControlEvents() {
		EnumSet<ControlEvent> allEvents = EnumSet.noneOf(ControlEvent.class);
		ControlEvent[] values = ControlEvent.values();
		for (TargetAction targetAction: targets) {
			for (int i = 0; i < ControlEvent.EVENT_COUNT; i++) {
				if ((targetAction.eventMask & (1<<i)) != 0) {
					allEvents.add(values[i]);
				}
			}
		}
		assert(allEvents != null);
		return allEvents;
	}

	/**
	 * List of all targets for given event.
	 */
	@Nonnull
	public Set<ControlTarget> targetsFor(@Nonnull ControlEvent controlEvent) {
		Set<ControlTarget> controlTargets = new HashSet<>();
		int bit = 1<<controlEvent.ordinal();
		for (TargetAction targetAction: targets) {
			if ((targetAction.eventMask & bit) != 0) {
				controlTargets.add(targetAction.target);
			}
		}
		return controlTargets;
	}

	/**
	 * Send action for given event.
	 */
	public void sendActionsForControlEvent(@Nonnull ControlEvent controlEvent, @Nullable Event cause) {
		int bit = 1<<controlEvent.ordinal();
		for (TargetAction targetAction : new ArrayList<>(targets)) {
			if ((targetAction.eventMask & bit) != 0) {
				ControlTarget controlTarget = targetAction.target;
				if (controlTarget == null) {
					controlAction(this, controlEvent, cause);
				} else {
					controlTarget.action(this, controlEvent, cause);
				}
			}
		}
	}

	private static int eventMask(@Nonnull ControlEvent[] controlEvents) {
		int eventMask = 0;
		for (ControlEvent controlEvent : controlEvents) {
			eventMask |= 1<<controlEvent.ordinal();
		}
		return eventMask;
	}

	private static int eventMask(@Nonnull Collection<ControlEvent> controlEvents) {
		int eventMask = 0;
		for (ControlEvent controlEvent : controlEvents) {
			eventMask |= 1<<controlEvent.ordinal();
		}
		return eventMask;
	}

	//
	// Control state
	//

	/**
	 * Get value for control state.
	 */
    @SuppressWarnings("element-type-mismatch")
	@Nullable
    static <T> T findForStates(@Nonnull Set<ControlState> state, @Nonnull Map<Set<ControlState>, T> values) {
        // Try direct lookup.
        T value = values.get(state);
        if (value == null) {
            // Fallback to reduced state.
            // State is copied to preserve original.
            Set<ControlState> partial = EnumSet.copyOf(state);
            for (int i = allStates.length-1; value == null && i > 0; i--) {
                if (partial.remove(allStates[i])) {
                    value = values.get(partial);
                }
            }
            if (value == null) {
                value = values.get(normalStates);
            }
        }
        return value;
    }

	/**
	 * Set value for control state.
	 */
	@Nullable
	static <T> Map<Set<ControlState>, T> putForStates(@Nullable T value, @Nonnull Set<ControlState> state, @Nullable Map<Set<ControlState>, T> values) {
		Map<Set<ControlState>, T> newValues = values;
		if (value == null) {
			if (newValues != null) {
				newValues.remove(state);
				if (newValues.isEmpty()) {
					newValues = null;
				}
			}
		} else {
			if (newValues == null) {
				newValues = new HashMap<>();
			}
			newValues.put(EnumSet.copyOf(state), value);
		}
		return newValues;
	}
}
