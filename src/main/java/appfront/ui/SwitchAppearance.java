/*
 * Holds per-class, per-container style settings for switches: whether images dim when highlighted
 * or disabled, and thumb and background image maps keyed by control-state sets. Each setting is
 * nullable, null meaning unset here. A Switch with no value of its own passes its appearance array
 * to the static resolve methods, which take the first non-null setting in array order.
 */
package appfront.ui;

import appfront.executor.ExecutorLocal;
import appfront.graphics.Image;
import appfront.math.Size;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SwitchAppearance extends Appearance {

  @Nonnull
  static final Size defaultSize = Size.create(60, 24);
  @Nonnull
  static final Size defaultThumbSize = Size.create(12, 20);
  /**
   * Executor-local default images; Switch uses them when neither its own map nor any appearance
   * map has an image for the current state.
   */
  @Nonnull
  static final ExecutorLocal<Image> defaultBackgroundImage = new SwitchBorderImageCache();
  @Nonnull
  static final ExecutorLocal<Image> defaultThumbImage = new SwitchFillImageCache();

  /**
   * Null lets resolution move on to the next appearance; the public getters return this null as it
   * is.
   */
  @Nullable
  private Boolean highlightedAdjustment;
  @Nullable
  private Boolean disabledAdjustment;
  @Nullable
  private Map<Set<ControlState>, Image> thumbImages;
  @Nullable
  private Map<Set<ControlState>, Image> backgroundImages;

  SwitchAppearance(@Nonnull Class<? extends View> targetClass,
      @Nullable Class<? extends AppearanceContainer>[] containerClasses) {
    super(targetClass, containerClasses);
  }

  public Boolean adjustsImageWhenHighlighted() {
    return highlightedAdjustment;
  }

  public void setAdjustsImageWhenHighlighted(Boolean adjustsImageWhenHighlighted) {
    highlightedAdjustment = adjustsImageWhenHighlighted;
  }

  /**
   * Scans in order, treats the first null entry as the end, skips non-switch appearances and
   * returns the first non-null setting, else true. For [switch with null, switch with false, null,
   * switch with true] the result is false; the entry after the null is never read.
   */
  static boolean resolveAdjustsImageWhenHighlighted(@Nonnull Appearance[] appearances) {
    for (Appearance appearance : appearances) {
      if (appearance == null) {
        break;
      }
      if (appearance instanceof SwitchAppearance) {
        Boolean value = ((SwitchAppearance) appearance).highlightedAdjustment;
        if (value != null) {
          return value;
        }
      }
    }
    return true;
  }

  public Boolean adjustsImageWhenDisabled() {
    return disabledAdjustment;
  }

  public void setAdjustsImageWhenDisabled(Boolean adjustsImageWhenDisabled) {
    disabledAdjustment = adjustsImageWhenDisabled;
  }

  /**
   * Same scan as the highlighted case, reading the disabled setting.
   */
  static boolean resolveAdjustsImageWhenDisabled(@Nonnull Appearance[] appearances) {
    for (Appearance appearance : appearances) {
      if (appearance == null) {
        break;
      }
      if (appearance instanceof SwitchAppearance) {
        Boolean value = ((SwitchAppearance) appearance).disabledAdjustment;
        if (value != null) {
          return value;
        }
      }
    }
    return true;
  }

  /**
   * Exact lookup: a set with an extra state gets null, not a partial match.
   */
  @Nullable
  public Image getThumbImageForState(Set<ControlState> state) {
    Map<Set<ControlState>, Image> thumbImages = this.thumbImages;
    return thumbImages == null ? null : thumbImages.get(state);
  }

  public void setThumbImageForState(@Nullable Image thumbImage,  @Nonnull Set<ControlState> state) {
    thumbImages = Control.putForStates(thumbImage, state, thumbImages);
  }

  /**
   * Returns the first non-null map whole, so later appearances' maps are not merged in; with none
   * it returns an empty map.
   */
  @Nonnull
  static Map<Set<ControlState>, Image> resolveThumbImages(@Nonnull Appearance[] appearances) {
    for (Appearance appearance : appearances) {
      if (appearance == null) {
        break;
      }
      if (appearance instanceof SwitchAppearance) {
        Map<Set<ControlState>, Image> value = ((SwitchAppearance) appearance).thumbImages;
        if (value != null) {
          return value;
        }
      }
    }
    return Collections.emptyMap();
  }


  @Nullable
  public Image getBackgroundImageForState(Set<ControlState> state) {
    Map<Set<ControlState>, Image> backgroundImages = this.backgroundImages;
    return backgroundImages == null ? null : backgroundImages.get(state);
  }


  public void setBackgroundImageForState(@Nullable Image backgroundImage,  @Nonnull Set<ControlState> state) {
    backgroundImages = Control.putForStates(backgroundImage, state, backgroundImages);
  }

  @Nonnull
  static Map<Set<ControlState>, Image> resolveBackgroundImages(@Nonnull Appearance[] appearances) {
    for (Appearance appearance : appearances) {
      if (appearance == null) {
        break;
      }
      if (appearance instanceof SwitchAppearance) {
        Map<Set<ControlState>, Image> value = ((SwitchAppearance) appearance).backgroundImages;
        if (value != null) {
          return value;
        }
      }
    }
    return Collections.emptyMap();
  }

}
