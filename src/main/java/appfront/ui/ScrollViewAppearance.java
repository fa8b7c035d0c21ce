package appfront.ui;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Appearance settings for ScrollView, adding nothing to Appearance.
 */
public class ScrollViewAppearance extends Appearance {

  ScrollViewAppearance(@Nonnull Class<? extends View> targetClass,
      @Nullable Class<? extends AppearanceContainer>[] containerClasses) {
    super(targetClass, containerClasses);
  }
}
