/*
 * Each constant's ordinal is its bit position in the Event modifier mask, so changing the order
 * changes the meaning of stored mask values.
 */
package appfront.event;

import javax.annotation.Nonnull;

public enum Modifier {
  @Nonnull ALT,
  @Nonnull ALT_GRAPH,
  @Nonnull CAPS_LOCK,
  @Nonnull CONTROL,
  @Nonnull FN,
  @Nonnull META,
  @Nonnull NUM_LOCK,
  @Nonnull SHIFT,
  @Nonnull SYMBOL_LOCK,
  @Nonnull OS,
  @Nonnull AUXILIARY,
  @Nonnull SECONDARY
}
