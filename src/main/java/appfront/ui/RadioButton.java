package appfront.ui;

import appfront.event.Event;
import appfront.graphics.Image;
import appfront.math.Rect;
import appfront.property.PropertyChange;

import com.lanrotro.appfront.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * "Radio" style button for choosing one option among a group of radio buttons. A group consists
 * of the radio buttons that share a superview and have the same group name, see
 * {@link #setGroupName(String)}. When a pointer is released inside an unselected radio button, it
 * becomes selected, the other selected buttons of its group are deselected and value changed
 * actions are sent for all of them. Releasing a pointer inside an already selected radio button
 * does not deselect it. Selecting a button with {@link #setSelected(boolean) setSelected(true)}
 * deselects the other selected buttons of its group.
 * <p>
 * The example below shows how to make a group of radio buttons:
 * <pre>
 *     static RadioButton createRadioButton1(){ return null; }
 *     static RadioButton createRadioButton2(){ return null; }
 *     static RadioButton createRadioButton3(){ return null; }
 *
 *     public static void example() {
 *         RadioButton radioButton1 = createRadioButton1();
 *         RadioButton radioButton2 = createRadioButton2();
 *         RadioButton radioButton3 = createRadioButton3();
 * 
 *         // Buttons with the same group name that share a superview form a group.
 *         final String groupName = "group";
 *         radioButton1.setGroupName(groupName);
 *         radioButton2.setGroupName(groupName);
 *         radioButton3.setGroupName(groupName);
 *     }
 * </pre>
 */
public class RadioButton extends CheckBoxBase
{
	// =================================================================================
	// Class members
	// =================================================================================

	/**
	 * Gets the appearance object that controls the default appearance of {@link RadioButton} when it is not
	 * contained within a {@link AppearanceContainer}.
	 *
	 * @return The default radio button appearance.
	 */
	public static Appearance getAppearance() {
		// This returns the same registered appearance as getAppearance_2, typed only as
		// Appearance.
		return RadioButton.getAppearance_2();
	}

	/**
	 * Gets a proxy appearance object that controls the appearance of {@link RadioButton} whenever
	 * it is contained within all of a list of container classes, in order from innermost to outermost.
	 *
	 * @param containerClasses Classes which implement {@link AppearanceContainer} and are ancestors of the {@link RadioButton} being configured.
	 * @return A proxy appearance object
	 */
	public static Appearance getAppearanceWhenContainedIn(final Class... containerClasses) {
		return RadioButton.getAppearanceWhenContainedIn_2(containerClasses);
	}

	// =================================================================================
	// Instance members
	// =================================================================================

	/** Name of the group this button belongs to */
	@Nullable
	private String groupName;

	// =================================================================================
	// Public methods
	// =================================================================================

	/**
	 * Create a new RadioButton with the specified frame.
	 *
	 * @param frame Starting frame for the RadioButton
	 */
	public RadioButton(@Nonnull final Rect frame)
	{
		super(frame);
	}

	/**
	 * Get the group name for this radio button, which is used when choosing which buttons are part
	 * of this group.
	 *
	 * @return Group name for this radio button
	 *
	 * @see #setGroupName(String)
	 */
	@Nullable
	public String getGroupName()
	{
		return groupName;
	}

	/**
	 * Set the group name for this radio button. Buttons sharing a superview and having equal group
	 * names (or both none) form a selection group.
	 *
	 * @param groupName Group name to set for this radio button
	 *
	 * @see #getGroupName()
	 */
	public void setGroupName(@Nullable final String groupName)
	{
		this.groupName = groupName;
	}

	// =================================================================================
	// Overrides for Control class
	// =================================================================================

	/** {@inheritDoc} */
	@Override
	public void sendActionsForControlEvent(ControlEvent controlEvent, Event causingEvent) {
		// The normal pointer-up actions are sent before the selection changes.
		super.sendActionsForControlEvent(controlEvent, causingEvent);

		// Only releasing inside an unselected button changes the selection, so a selected button
		// cannot be turned off by the pointer.
		if (controlEvent == ControlEvent.POINTER_UP_INSIDE && !isSelected()) {
			// This must be collected before setSelected(true), which deselects these buttons and
			// would leave nothing to notify afterwards.
			final List<RadioButton> previouslySelected = getSelectedButtonsInGroup();
			setSelected(true).withAnimation();
			// This re-enters this method with VALUE_CHANGED, which fails the pointer-up test
			// above, so it cannot recurse further. The newly selected button is notified before
			// the ones it deselected.
			sendActionsForControlEvent(ControlEvent.VALUE_CHANGED, causingEvent);
			for (final RadioButton radioButton : previouslySelected) {
				radioButton.sendActionsForControlEvent(ControlEvent.VALUE_CHANGED, causingEvent);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public PropertyChange setSelected(boolean selected)
	{
		// Selecting this button deselects the other selected buttons of its group.
		PropertyChange result = PropertyChange.EMPTY;
		// Only selecting affects siblings; deselecting a button leaves the rest of its group
		// alone.
		if (selected) {
			// If other radio buttons in this group are selected, deselect them
			final List<RadioButton> selectedButtons = getSelectedButtonsInGroup();
			for (final RadioButton selectedButton : selectedButtons) {
				// These calls pass false, so they never cascade to further buttons.
				result = result.composite(selectedButton.setSelected(false));
			}
		}
		// This button's own change is composed last, after the changes of the buttons it
		// deselected.
		result = result.composite(super.setSelected(selected));
		return result;
	}

	/**
	 * Get all buttons that are currently selected in this radio button's group.
	 *
	 * @return Currently selected buttons, which do not include this button.
	 */
	@Nonnull
	private List<RadioButton> getSelectedButtonsInGroup()
	{
		final List<RadioButton> result = new ArrayList<RadioButton>();
		// A button without a superview has no group, so the result is empty.
		final View superview = getSuperview();
		if (null != superview) {
			// Only direct siblings are scanned; radio buttons nested deeper under the same
			// superview are not in the group.
			for (View radioButton = superview.getFirstSubview(); null != radioButton; radioButton = radioButton.getNextSiblingView())
			{
				if (radioButton != this && radioButton instanceof RadioButton && ((RadioButton)radioButton).isSelected()) {
					final boolean sameGroup;
					final String thisGroup = groupName;
					final String radioGroup = ((RadioButton)radioButton).groupName;
					// A null name matches only other null names, and non-null names must be equal,
					// case included.
					sameGroup = (null == thisGroup) ? null == radioGroup : thisGroup.equals(radioGroup);
					if (sameGroup) {
						result.add((RadioButton)radioButton);
					}
				}
			}
		}
		return result;
	}

	// =================================================================================
	// Overrides for CheckBoxBase methods
	// =================================================================================

	/** {@inheritDoc} */
	@Override
	Image getStateImage(Set<ControlState> state) {
		Image result = super.getStateImage(state);
		// The selected fallback is used only when the superclass has no image and the state
		// includes SELECTED.
		if (null == result && state.contains(ControlState.SELECTED)) {
			result = Preconditions.checkNotNull(RadioButtonAppearance.selectedImageLocal.get());
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	@Nullable
	public Image getImageForState(@Nonnull final Set<ControlState> controlState)
	{
		Image result = super.getImageForState(controlState);
		if (null == result) {
			// This method therefore never returns null; checkNotNull throws if the shared default
			// image is also missing.
			result = Preconditions.checkNotNull(RadioButtonAppearance.defaultImageLocal.get());
		}
		return result;
	}
	
	// =================================================================================
	// Appearance methods
	// =================================================================================

	/**
	 * Gets the appearance object that controls the default appearance of {@link RadioButton} when it is not
	 * contained within a {@link AppearanceContainer}.
	 *
	 * @return The default radio button appearance.
	 */
	@Nonnull
	public static RadioButtonAppearance getAppearance_2() {
		// A null container array means the appearance applies regardless of the enclosing
		// containers.
		return getAppearanceWhenContainedIn_2(/*containerClasses*/ (Class<? extends AppearanceContainer>[])null);
	}

	/**
	 * Gets a proxy appearance object that controls the appearance of {@link RadioButton} whenever
	 * it is contained within all of a list of container classes, in order from innermost to outermost.
	 *
	 * @param containerClasses Classes which implement {@link AppearanceContainer} and are ancestors of the {@link RadioButton} being configured.
	 * @return A proxy appearance object
	 */
	@Nonnull
	public static RadioButtonAppearance getAppearanceWhenContainedIn_2(@Nullable final Class<? extends AppearanceContainer>... containerClasses) {
		return getAppearanceOfSubclassWhenContainedIn(RadioButton.class, containerClasses);
	}

	/**
	 * Allows {@link RadioButton} subclasses to create their own custom appearance.
	 *
	 * @param targetClass Class representing the subclass that this appearance will be used with.
	 * @return Custom appearance instance to be used for the appearance customization of {@code targetClass}.
	 */
	@Nonnull
	public static RadioButtonAppearance getAppearanceOfSubclass(@Nonnull final Class<? extends RadioButton> targetClass) {
		return getAppearanceOfSubclassWhenContainedIn(targetClass, /*containerClasses*/ (Class<? extends AppearanceContainer>[])null);
	}

	/**
	 * Allows {@link RadioButton} subclasses to create their own custom appearance.
	 *
	 * @param targetClass Class representing the subclass that this appearance will be used with.
	 * @param containerClasses Classes which implement {@link AppearanceContainer} and are ancestors of the {@link RadioButton} being configured.
	 * @return Custom appearance instance to be used for the appearance customization of {@code targetClass}.
	 */
	@Nonnull
	public static RadioButtonAppearance getAppearanceOfSubclassWhenContainedIn(@Nonnull final Class<? extends RadioButton> targetClass, @Nullable final Class<? extends AppearanceContainer>... containerClasses) {
		// The first request for a class and container combination creates and registers the
		// appearance; later requests return that same instance.
		RadioButtonAppearance customAppearance = (RadioButtonAppearance)AppearanceRegistry.getInstance().find(targetClass, containerClasses);
		if (customAppearance == null) {
			customAppearance = new RadioButtonAppearance(targetClass, containerClasses);
			AppearanceRegistry.getInstance().register(targetClass, customAppearance);
		}
		return customAppearance;
	}
}
