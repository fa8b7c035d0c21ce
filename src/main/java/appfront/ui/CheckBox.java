/*
 * Check box control that supplies fallback images and flips its own selection when released
 * inside. Image lookups first ask the inherited per-state images, then fall back to executor-local
 * images held by CheckBoxAppearance. A release inside, as Control reports it for pointer, Enter or
 * key-equivalent input, is first sent to registered targets. It then toggles the selected flag and
 * announces VALUE_CHANGED. The static appearance accessors look up or create one registry entry
 * per check box class.
 */
package appfront.ui;

import appfront.event.Event;
import appfront.graphics.Image;
import appfront.math.Rect;

import com.lanrotro.appfront.Preconditions;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CheckBox extends CheckBoxBase {
    //
    // Appearance
    //

    /**
     * Returns a CheckBox default appearance.
     */
    public static Appearance getAppearance() {
        return defaultAppearance();
    }

    /**
     * Returns a CheckBox appearance when contained in the listed classes.
     */
    public static Appearance getAppearanceWhenContainedIn(Class... containerClasses) {
        return appearanceWhenContainedIn(containerClasses);
    }

    //
    // View
    //

    /**
     * Create a default check box.
     */
    public CheckBox(@Nonnull Rect frame) {
        super(frame);
    }

    //
    // CheckBoxBase
    //

    @Override
    Image getStateImage(Set<ControlState> state) {
        Image image = super.getStateImage(state);
        // The selected fallback applies only when nothing was found and the state contains
        // SELECTED; e.g. {SELECTED, HIGHLIGHTED} with no stored image yields selectedImage, while
        // {HIGHLIGHTED} stays null here.
        if (image == null && state.contains(ControlState.SELECTED)) {
            image = Preconditions.checkNotNull(CheckBoxAppearance.selectedImage.get());
        }
        return image;
    }

    @Override
    @Nullable
    public Image getImageForState(@Nonnull Set<ControlState> state) {
        Image image = super.getImageForState(state);
        // Any state still without an image gets defaultImage; checkNotNull throws instead of
        // returning null if the executor-local holds none.
        if (image == null) {
            image = Preconditions.checkNotNull(CheckBoxAppearance.defaultImage.get());
        }
        return image;
    }

    //
    // Control
    //

    @Override
    public void sendActionsForControlEvent(ControlEvent controlEvent, Event cause) {
        super.sendActionsForControlEvent(controlEvent, cause);
        // Targets receive POINTER_UP_INSIDE before selection flips, so they still see the old
        // value; VALUE_CHANGED follows the toggle, and the recursive call ends because
        // VALUE_CHANGED fails this test.
        if (controlEvent == ControlEvent.POINTER_UP_INSIDE) {
            setSelected(!isSelected()).withAnimation();
            sendActionsForControlEvent(ControlEvent.VALUE_CHANGED, cause);
        }
    }

    //
    // Standard appearance and class hierarchy
    //

    @Nonnull
    public static CheckBoxAppearance defaultAppearance() {
        return appearanceWhenContainedIn(null);
    }

    @Nonnull
    public static CheckBoxAppearance appearanceWhenContainedIn(@Nullable Class<? extends AppearanceContainer>... containerClasses) {
        return getAppearanceOfSubclassWhenContainedIn(CheckBox.class, containerClasses);
    }

    @Nonnull
    public static CheckBoxAppearance getAppearanceOfSubclass(@Nonnull Class<? extends CheckBox> targetClass) {
        return getAppearanceOfSubclassWhenContainedIn(targetClass, null);
    }

    @Nonnull
    public static CheckBoxAppearance getAppearanceOfSubclassWhenContainedIn(@Nonnull Class<? extends CheckBox> targetClass, @Nullable Class<? extends AppearanceContainer>... containerClasses) {
        // Looks up an appearance for this class and container chain; on a miss it creates one and
        // registers it so later lookups can find it.
        CheckBoxAppearance appearance = (CheckBoxAppearance)AppearanceRegistry.getInstance().find(targetClass, containerClasses);
        if (appearance == null) {
            appearance = new CheckBoxAppearance(targetClass, containerClasses);
            AppearanceRegistry.getInstance().register(targetClass, appearance);
        }
        return appearance;
    }
}
