package appfront.executor;

import java.util.BitSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * ThreadLocal is to a Thread as ExecutorLocal is to an Executor.
 *
 * @see java.lang.ThreadLocal
 */
public class ExecutorLocal<T> {
  /**
   * Claims the lowest free slot index under the class lock. The same index is used in every
   * executor's attached array.
   */
  public ExecutorLocal() {
    synchronized (ExecutorLocal.class) {
      index = usedIndices.nextClearBit(0);
      usedIndices.set(index);
    }
  }

  @Nullable
  protected T initialValue() { return null; }

  @Nullable
  @SuppressWarnings("unchecked")
  public T get() {
    final Object[] values = currentValues(true);
    Object value = values[index];
    // The marker tells a never-set slot from an explicitly stored null. initialValue runs once per
    // executor until remove.
    if (value == unsetMarker) {
      value = initialValue();
      values[index] = value;
    }
    return (T) value;
  }

  public void set(@Nullable T value) {
    final Object[] values = currentValues(true);
    values[index] = value;
  }

  public void remove() {
    // Passes false so remove never grows the array. A slot past its end already counts as unset.
    final Object[] values = currentValues(false);
    if (index < values.length) {
      values[index] = unsetMarker;
    }
  }

  // Retrieve the array of object local values for the current executor. If
  // create is true, grow it so that it holds this index.
  @Nonnull
  private Object[] currentValues(boolean create) {
    final Executor executor = Executor.currentExecutor();
    final Object[] attached = executor.attachedObjects;
    // With create false, the array may be shorter than index.
    if ((attached.length > index) || !create)
      return attached;

    // Grows to index*2+1, e.g. index 4 with length 2 gives length 9, and slots 2..8 are marked
    // unset.
    final Object[] larger = new Object[index * 2 + 1];
    System.arraycopy(attached, 0, larger, 0, attached.length);
    final int newElements = larger.length - attached.length;
    for (int idx = 0; newElements > idx; ++idx) {
      larger[attached.length + idx] = unsetMarker;
    }
    executor.attachedObjects = larger;
    return larger;
  }

  @Nonnull
  private static final Object unsetMarker = new Object();

  private int index;

  @Nonnull
  private static final BitSet usedIndices = new BitSet();
}
