/*
 * Lists the states a control can be in: six named states followed by sixteen numbered
 * X_APPLICATION constants.
 */
package appfront.ui;

import javax.annotation.Nonnull;

public enum ControlState
{
	@Nonnull NORMAL,
	@Nonnull DISABLED,
	@Nonnull SELECTED,
	@Nonnull HIGHLIGHTED,
	@Nonnull HOVER,
	@Nonnull NOT_KEY,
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
	 * Set once from values() when the enum class initializes, so it follows added or removed
	 * constants; with the constants above it is 22.
	 */
	static int count = ControlState.values().length;
}
