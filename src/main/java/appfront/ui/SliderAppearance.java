/*
 * Holds slider appearance settings: optional state-keyed image maps for the minimum track, maximum
 * track and thumb. The instance getters and setters touch only this object's maps, and the getters
 * match the exact state set, returning null when no map was set. The static resolve methods are
 * what Slider calls: each walks an appearances array in order and returns the first non-null map
 * of its kind found on a SliderAppearance, falling back to a shared default map from an
 * ExecutorLocal cache.
 */
package appfront.ui;

import appfront.executor.ExecutorLocal;
import appfront.graphics.Image;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SliderAppearance extends Appearance {

    /**
     * Fallback maps shared by all slider appearances, fetched through ExecutorLocal.get() only
     * when no appearance in the chain has set a map of that kind.
     */
    @Nonnull
    private static final ExecutorLocal<Map<Set<ControlState>, Image>> defaultMinimumTrackImages = new LightStripeImageCache();
    @Nonnull
    private static final ExecutorLocal<Map<Set<ControlState>, Image>> defaultMaximumTrackImages = new TranslucentStripeImageCache();
    @Nonnull
    private static final ExecutorLocal<Map<Set<ControlState>, Image>> defaultThumbImages = new StateImageCache();

    @Nullable
    private Map<Set<ControlState>, Image> minimumTrackImages;
    @Nullable
    private Map<Set<ControlState>, Image> maximumTrackImages;
    @Nullable
    private Map<Set<ControlState>, Image> thumbImages;

    SliderAppearance(@Nonnull Class<? extends View> targetClass, @Nullable Class<? extends AppearanceContainer>[] containerClasses) {
        super(targetClass, containerClasses);
    }

    // region Minimum Track

    @Nullable
    public Image getMinimumTrackImageForState(@Nonnull Set<ControlState> state) {
        final Map<Set<ControlState>, Image> images = minimumTrackImages;
        // Exact state set only, with no normal-state fallback, unlike Slider's thumb lookup.
        return images == null ? null : images.get(state);
    }

    public void setMinimumTrackImageForState(@Nullable Image minimumTrackImage, @Nonnull Set<ControlState> state) {
        // Control.putForStates builds the updated map from the old one, and its result replaces
        // the field.
        minimumTrackImages = Control.putForStates(minimumTrackImage, state, minimumTrackImages);
    }

    @Nonnull
    static Map<Set<ControlState>, Image> resolveMinimumTrackImages(@Nonnull Appearance[] appearances) {
        // A null entry ends the search, so appearances after it are never consulted; entries of
        // other appearance types are skipped.
        for (final Appearance appearance : appearances) {
            if (appearance == null) break;
            if (appearance instanceof SliderAppearance) {
                final Map<Set<ControlState>, Image> images = ((SliderAppearance) appearance).minimumTrackImages;
                if (images != null) {
                    return images;
                }
            }
        }
        // Reached when no SliderAppearance before the first null entry set a minimum track map.
        // The whole map is returned, and picking an image for a state is left to the caller.
        final Map<Set<ControlState>, Image> images = defaultMinimumTrackImages.get();
        assert images != null;
        return images;
    }

    // endregion

    // region Maximum Track

    @Nullable
    public Image getMaximumTrackImageForState(@Nonnull Set<ControlState> state) {
        final Map<Set<ControlState>, Image> images = maximumTrackImages;
        return images == null ? null : images.get(state);
    }

    public void setMaximumTrackImageForState(@Nullable Image maximumTrackImage, @Nonnull Set<ControlState> state) {
        maximumTrackImages = Control.putForStates(maximumTrackImage, state, maximumTrackImages);
    }

    @Nonnull
    static Map<Set<ControlState>, Image> resolveMaximumTrackImages(@Nonnull Appearance[] appearances) {
        // Same search as resolveMinimumTrackImages, over maximum track maps.
        for (final Appearance appearance : appearances) {
            if (appearance == null) break;
            if (appearance instanceof SliderAppearance) {
                final Map<Set<ControlState>, Image> images = ((SliderAppearance) appearance).maximumTrackImages;
                if (images != null) {
                    return images;
                }
            }
        }
        final Map<Set<ControlState>, Image> images = defaultMaximumTrackImages.get();
        assert images != null;
        return images;
    }

    // endregion

    // region Thumb

    @Nullable
    public Image getThumbImageForState(@Nonnull Set<ControlState> state) {
        final Map<Set<ControlState>, Image> images = thumbImages;
        return images == null ? null : images.get(state);
    }

    public void setThumbImageForState(@Nullable Image thumbImage, @Nonnull Set<ControlState> state) {
        thumbImages = Control.putForStates(thumbImage, state, thumbImages);
    }

    @Nonnull
    static Map<Set<ControlState>, Image> resolveThumbImages(@Nonnull Appearance[] appearances) {
        // Same search over thumb maps; Slider then applies its own normal-state fallback to
        // whichever map wins.
        for (final Appearance appearance : appearances) {
            if (appearance == null) break;
            if (appearance instanceof SliderAppearance) {
                final Map<Set<ControlState>, Image> images = ((SliderAppearance) appearance).thumbImages;
                if (images != null) {
                    return images;
                }
            }
        }
        final Map<Set<ControlState>, Image> images = defaultThumbImages.get();
        assert images != null;
        return images;
    }

    // endregion
}
