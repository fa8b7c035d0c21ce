/*
 * Holds a property default either as a fixed value or as a delegate that is asked for a value on
 * every get call; isConstant tells the two apart.
 */
package appfront.property;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class DefaultValue {
  /**
   * The cast picks the Object constructor, since an uncast null would bind to the more specific
   * delegate constructor.
   */
  public static final DefaultValue NULL = new DefaultValue((Object) null);

  @Nullable private final Object value;
  @Nullable private final DefaultValueDelegate delegate;

  public DefaultValue(@Nullable Object value) {
    this.value = value;
    this.delegate = null;
  }

  public DefaultValue(float value) {
    this.value = value;
    this.delegate = null;
  }

  public DefaultValue(@Nonnull DefaultValueDelegate delegate) {
    this.value = null;
    this.delegate = delegate;
  }

  @Nullable
  public Object get() {
    DefaultValueDelegate delegate = this.delegate;
    return delegate == null ? value : delegate.createDefaultValue();
  }

  public boolean isConstant() {
    return delegate == null;
  }
}
