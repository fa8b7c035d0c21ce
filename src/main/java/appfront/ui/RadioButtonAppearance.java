package appfront.ui;

import appfront.executor.ExecutorLocal;
import appfront.graphics.Image;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Appearance for styling {@link RadioButton} instances. To create a custom appearance object, a
 * subclass of {@link RadioButton} should be passed into
 * {@link RadioButton#getAppearanceOfSubclass(Class) getAppearanceOfSubclass(Class targetClass)}
 * and used to customize the appearance.
 */
public class RadioButtonAppearance
		extends CheckBoxAppearanceBase
{
	// =================================================================================
	// Class members
	// =================================================================================

	/** Fallback image for the selected state */
	@Nonnull
	static final ExecutorLocal<Image> selectedImageLocal = new SelectedImageLocal2();

	/** Fallback image used when no image is set for a state */
	@Nonnull
	static final ExecutorLocal<Image> defaultImageLocal = new DefaultImageLocal2();

	// =================================================================================
	// Public methods
	// =================================================================================

	/**
	 * Creates an appearance for {@code targetClass} when contained within {@code containerClasses}.
	 */
	RadioButtonAppearance(@Nonnull Class<? extends View> targetClass, @Nullable Class<? extends AppearanceContainer>[] containerClasses) {
		// Instances are created and registered through
		// RadioButton.getAppearanceOfSubclassWhenContainedIn. The selected and default fallback
		// images are static fields, so every appearance and every radio button shares them.
		super(targetClass, containerClasses);
	}
}
