package appfront.ui;

import appfront.graphics.Image;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ButtonAppearance extends ButtonAppearanceBase {
    ButtonAppearance(@Nonnull Class<? extends View> targetClass, @Nullable Class<? extends AppearanceContainer>[] containerClasses) {
        super(targetClass, containerClasses);
    }

    /**
     * Returns background image for given state or default state.
     */
    @Nullable
    public Image getBackgroundImageForState(Set<ControlState> state) {
    	return super.getBackgroundImage(state);
    }

	/**
	 * Set background image for given state.
	 */
	public void setBackgroundImageForState(@Nullable Image backgroundImage, @Nonnull Set<ControlState> state) {
		super.setBackgroundImage(backgroundImage, state);
	}
}
