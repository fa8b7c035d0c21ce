/*
 * Stores per-state title colours, images and background images on one appearance and picks them
 * from an ordered list of appearances. Each setter merges the value into its map through
 * Control.putForStates, assigns the result back and then notifies the AppearanceRegistry. The
 * three static resolvers walk the array front to back and return the first non-null map of their
 * kind as a whole, so per-state entries are not merged across appearances.
 */
package appfront.ui;

import appfront.graphics.Image;
import appfront.math.Color;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Button settings for one target class and container chain: title colours, images and background
 * images per control state. A null map means unset, so resolution falls through to the next
 * appearance.
 */
public class ButtonAppearanceBase extends Appearance {

	@Nullable
	private Map<Set<ControlState>, Color> titleColors;
	@Nullable
	private Map<Set<ControlState>, Image> images;
	@Nullable
	private Map<Set<ControlState>, Image> backgroundImages;

	ButtonAppearanceBase(@Nonnull Class<? extends View> targetClass, @Nullable Class<? extends AppearanceContainer>[] containerClasses) {
		super(targetClass, containerClasses);
	}

	public void setTitleColorForState(@Nullable Color titleColor, @Nonnull Set<ControlState> state) {
		titleColors = Control.putForStates(titleColor, state, titleColors);
		// The registry is told only after the field holds the merged map.
		AppearanceRegistry.getInstance().notifyChanged();
	}

	public void setImageForState(@Nullable Image image, @Nonnull Set<ControlState> state) {
		images = Control.putForStates(image, state, images);
		AppearanceRegistry.getInstance().notifyChanged();
	}

	@Nullable
	Image getBackgroundImage(@Nonnull Set<ControlState> state) {
		// Reading the field into a local means the null test and the lookup use the same map; an
		// unset map gives null here rather than any fallback.
		Map<Set<ControlState>, Image> backgroundImages = this.backgroundImages;
		return backgroundImages == null ? null : backgroundImages.get(state);
	}

	void setBackgroundImage(@Nullable Image backgroundImage, @Nonnull Set<ControlState> state) {
		backgroundImages = Control.putForStates(backgroundImage, state, backgroundImages);
		AppearanceRegistry.getInstance().notifyChanged();
	}

	/**
	 * The whole map comes from the first appearance that has one; the empty map when none has.
	 */
	@Nonnull
	static Map<Set<ControlState>, Color> resolveTitleColors(@Nonnull Appearance[] appearances) {
		for (Appearance appearance : appearances) {
			if (appearance == null) {
				// A null entry ends the list, so entries after it are never examined.
				break;
			}
			// Appearances of other kinds are skipped; a CheckBoxAppearanceBase counts as this
			// kind.
			if (appearance instanceof ButtonAppearanceBase) {
				Map<Set<ControlState>, Color> value = ((ButtonAppearanceBase) appearance).titleColors;
				if (value != null) {
					return value;
				}
			}
		}
		// When no appearance has set a map, the result is an empty map, never null.
		return Collections.emptyMap();
	}

	@Nonnull
	static Map<Set<ControlState>, Image> resolveImages(@Nonnull Appearance[] appearances) {
		for (Appearance appearance : appearances) {
			if (appearance == null) {
				break;
			}
			if (appearance instanceof ButtonAppearanceBase) {
				Map<Set<ControlState>, Image> value = ((ButtonAppearanceBase) appearance).images;
				if (value != null) {
					return value;
				}
			}
		}
		return Collections.emptyMap();
	}

	@Nonnull
	static Map<Set<ControlState>, Image> resolveBackgroundImages(@Nonnull Appearance[] appearances) {
		for (Appearance appearance : appearances) {
			if (appearance == null) {
				break;
			}
			if (appearance instanceof ButtonAppearanceBase) {
				Map<Set<ControlState>, Image> value = ((ButtonAppearanceBase) appearance).backgroundImages;
				if (value != null) {
					return value;
				}
			}
		}
		return Collections.emptyMap();
	}
}
