/*
 * Enumerates the events a control reports to its targets, with grouping sets for pointer, editing
 * and application-defined events.
 */
package appfront.ui;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Control turns each ordinal into a bit of an int mask (1 << ordinal), so declaration order fixes
 * each bit and the enum must stay within 32 constants; there are 30, and a 33rd would wrap to bit
 * 0 and collide with POINTER_DOWN.
 */
public enum ControlEvent {
    @Nonnull POINTER_DOWN,
    @Nonnull POINTER_DOWN_REPEAT,
    @Nonnull POINTER_DRAG_INSIDE,
    @Nonnull POINTER_DRAG_OUTSIDE,
    @Nonnull POINTER_UP_INSIDE,
    @Nonnull POINTER_UP_OUTSIDE,
    @Nonnull POINTER_CANCEL,
    @Nonnull POINTER_HOVER_BEGAN,
    @Nonnull POINTER_HOVER_ENDED,

    /**
     * CheckBox sends this right after a release inside toggles its selection.
     */
    @Nonnull VALUE_CHANGED,

    @Nonnull EDITING_DID_BEGIN,
    @Nonnull EDITING_CHANGED,
    @Nonnull EDITING_DID_END,
    @Nonnull EDITING_DID_END_ON_EXIT,

    /**
     * Sixteen slots for application-defined events, gathered in ALL_X_APPLICATION_EVENTS.
     */
    @Nonnull X_APPLICATION_0,
    @Nonnull X_APPLICATION_1,
    @Nonnull X_APPLICATION_2,
    @Nonnull X_APPLICATION_3,
    @Nonnull X_APPLICATION_4,
    @Nonnull X_APPLICATION_5,
    @Nonnull X_APPLICATION_6,
    @Nonnull X_APPLICATION_7,
    @Nonnull X_APPLICATION_8,
    @Nonnull X_APPLICATION_9,
    @Nonnull X_APPLICATION_10,
    @Nonnull X_APPLICATION_11,
    @Nonnull X_APPLICATION_12,
    @Nonnull X_APPLICATION_13,
    @Nonnull X_APPLICATION_14,
    @Nonnull X_APPLICATION_15;

    /**
     * All pointer events including POINTER_DOWN_REPEAT.
     */
    public static final Set<ControlEvent> ALL_POINTER_EVENTS = Collections.unmodifiableSet(EnumSet.of(POINTER_DOWN, POINTER_DOWN_REPEAT, POINTER_DRAG_INSIDE, POINTER_DRAG_OUTSIDE, POINTER_UP_INSIDE, POINTER_UP_OUTSIDE, POINTER_CANCEL, POINTER_HOVER_BEGAN, POINTER_HOVER_ENDED));

    /**
     * All editing events.
     */
    public static final Set<ControlEvent> ALL_EDITING_EVENTS = Collections.unmodifiableSet(EnumSet.of(EDITING_DID_BEGIN, EDITING_CHANGED, EDITING_DID_END, EDITING_DID_END_ON_EXIT));

		/**
		 * All application defined events.
		 */
		public static final Set<ControlEvent> ALL_X_APPLICATION_EVENTS = Collections.unmodifiableSet(EnumSet.of(X_APPLICATION_0, X_APPLICATION_1, X_APPLICATION_2, X_APPLICATION_3, X_APPLICATION_4, X_APPLICATION_5, X_APPLICATION_6, X_APPLICATION_7, X_APPLICATION_8, X_APPLICATION_9, X_APPLICATION_10, X_APPLICATION_11, X_APPLICATION_12, X_APPLICATION_13, X_APPLICATION_14, X_APPLICATION_15));

    /**
     * Number of constants; Control.allControlEvents uses it as the upper bound when scanning mask
     * bits.
     */
    static final int EVENT_COUNT = values().length;
}
