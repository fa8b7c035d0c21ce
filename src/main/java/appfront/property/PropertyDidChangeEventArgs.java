package appfront.property;

import appfront.event.EventArgs;

/**
 * An object that represents an arguments packet describing a property change.
 */
public abstract class PropertyDidChangeEventArgs extends EventArgs {
  /**
   * Returns the property that was changed.
   *
   * @return The property that was changed.
   */
  public abstract Property getProperty();
}
