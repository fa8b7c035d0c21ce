package appfront.ui;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Appearance shared by check boxes and radio buttons; the unchecked images per state are the
 * button images of {@link ButtonAppearanceBase}.
 */
public class CheckBoxAppearanceBase extends ButtonAppearanceBase {

	CheckBoxAppearanceBase(@Nonnull Class<? extends View> targetClass, @Nullable Class<? extends AppearanceContainer>[] containerClasses) {
		super(targetClass, containerClasses);
	}
}
