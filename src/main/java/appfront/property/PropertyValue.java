/*
 * A node in a holder's singly linked binding list, matched by property identity. addBinding pushes
 * at the head, while findBinding and removeBinding walk next.
 */
package appfront.property;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

class PropertyValue {
  @Nullable PropertyValue next; // Always interpreted as nullable
  @Nonnull Property property;
  float floatValue;
  @Nullable Object value; // Always interpreted as nullable

  public PropertyValue(@Nonnull Property property, @Nullable Object value) {
    this.property = property;
    this.value = value;
  }
  public PropertyValue(@Nonnull Property property, float floatValue) {
    this.property = property;
    this.floatValue = floatValue;
  }
}
