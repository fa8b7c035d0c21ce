/*
 * Appearance for TableView classes, adding nothing to the scroll view appearance it extends but a
 * narrower target class.
 */
package appfront.ui;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class TableViewAppearance extends ScrollViewAppearance {

  TableViewAppearance(@Nonnull Class<? extends TableView> targetClass,
      @Nullable Class<? extends AppearanceContainer>[] containerClasses) {
    super(targetClass, containerClasses);
  }
}
