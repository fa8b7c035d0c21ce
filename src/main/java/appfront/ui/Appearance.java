/*
 * Base appearance settings for a view class, holding a background color and optionally limited to
 * views inside given container classes. resolveBackgroundColor picks the first color set along an
 * appearance array, and matchesContainers tests whether a view sits inside the required
 * containers.
 */
package appfront.ui;

import appfront.math.Color;

import com.lanrotro.appfront.ArrayUtils;
import com.lanrotro.appfront.ClassUtils;
import com.lanrotro.appfront.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Appearance {

  /**
   * Container classes are copied and null entries are rejected with NullPointerException; a null
   * array means no container constraint.
   */
  Appearance(@Nonnull Class<? extends View> viewClass, @Nullable Class<? extends AppearanceContainer>[] containerClasses) {
    this.targetClass = viewClass;
    if (containerClasses != null) {
      for (Class<? extends AppearanceContainer> containerClass : containerClasses) {
        if (containerClass == null) {
          throw new NullPointerException();
        }
      }
      this.containerClasses = Preconditions.checkNotNull(ArrayUtils.copyInto(containerClasses, new Class[containerClasses.length]));
    }
    else {
      this.containerClasses = new Class[0];
    }
  }

  @Nullable
  public Color getBackgroundColor() {
    return backgroundColor;
  }

  /**
   * Calls AppearanceRegistry.notifyChanged after storing the color.
   */
  public void setBackgroundColor(@Nullable Color backgroundColor) {
    this.backgroundColor = backgroundColor;
    AppearanceRegistry.getInstance().notifyChanged();
  }

  @Nonnull
  static Color resolveBackgroundColor(Appearance[] appearances) {
    for (Appearance appearance : appearances) {
      if (appearance == null) {
        break;
      }
      Color resolvedBackgroundColor = appearance.backgroundColor;
      if (resolvedBackgroundColor != null) {
        return resolvedBackgroundColor;
      }
    }
    return Color.TRANSPARENT;
  }

  @Nonnull
  Class<? extends View> getTargetClass() {
    return targetClass;
  }

  @Nonnull
  Class<? extends AppearanceContainer>[] getContainerClasses() {
    return containerClasses;
  }

  /**
   * Matches the containers in listed order, walking up from the view itself. Each class is sought
   * from where the previous one matched, against the view's class or its view controller's class,
   * and reaching the root without a match returns false. An empty container list always matches.
   */
  boolean matchesContainers(@Nonnull View view) {
    View container = view;
    for (Class<? extends AppearanceContainer> containerClass : containerClasses) {
      while (!ClassUtils.isSubclassOf(containerClass, container.getClass())) {
        ViewController viewController = container.getViewController();
        if (viewController != null && ClassUtils.isSubclassOf(containerClass, viewController.getClass())) {
          break;
        }
        container = container.getSuperview();
        if (container == null) {
          return false;
        }
      }
    }
    return true;
  }

  @Nullable private Color backgroundColor;
  @Nonnull private Class<? extends View> targetClass;
  @Nonnull private Class<? extends AppearanceContainer>[] containerClasses;

}
