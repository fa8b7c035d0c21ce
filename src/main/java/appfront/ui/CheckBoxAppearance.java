package appfront.ui;

import appfront.executor.ExecutorLocal;
import appfront.graphics.Image;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class CheckBoxAppearance extends CheckBoxAppearanceBase {
    CheckBoxAppearance(@Nonnull Class<? extends View> targetClass, @Nullable Class<? extends AppearanceContainer>[] containerClasses) {
        super(targetClass, containerClasses);
    }

    /**
     * Image used for the selected state when none is set.
     */
    @Nonnull
    static final ExecutorLocal<Image> selectedImage = new SelectedCheckBoxImageLocal();

    /**
     * Image used when no image is set for a state.
     */
    @Nonnull
    static final ExecutorLocal<Image> defaultImage = new DefaultCheckBoxImageLocal();
}
