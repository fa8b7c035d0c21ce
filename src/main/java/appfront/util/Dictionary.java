/*
 * Keeps every typed put in one HashMap, so the type lives only in the boxed value, and a put of
 * any type under a key replaces what was there. Arrays, lists and nested dictionaries are stored
 * as the references passed in. Null values are allowed, so containsKey can be true while get
 * returns null.
 */
package appfront.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A platform-neutral map from string keys to typed values, filled from the launch extras.
 */
public class Dictionary {
  /**
   * Holds boxed primitives and references alike; key order is not kept.
   */
  @Nonnull private final Map<String, Object> values = new HashMap<>();

  public Dictionary() {
  }

  /**
   * @return the value stored under key, or null if there is none.
   */
  @Nullable
  public Object get(@Nonnull String key) {
    // The value comes back as it was stored, e.g. an int put as 5 comes back as an Integer.
    return values.get(key);
  }

  /**
   * Tells a key stored with a null value apart from a missing key, which get cannot do.
   */
  public boolean containsKey(@Nonnull String key) {
    return values.containsKey(key);
  }

  @Nonnull
  public Set<String> keySet() {
    // The HashMap's own key view: it changes as puts are made, and removing a key from it removes
    // the entry.
    return values.keySet();
  }

  /**
   * The primitive is boxed, e.g. true is stored as Boolean.TRUE.
   */
  public void putBoolean(@Nonnull String key, boolean value) {
    values.put(key, value);
  }

  public void putBooleanArray(@Nonnull String key, @Nullable boolean[] value) {
    values.put(key, value);
  }

  public void putByte(@Nonnull String key, byte value) {
    values.put(key, value);
  }

  public void putByteArray(@Nonnull String key, @Nullable byte[] value) {
    values.put(key, value);
  }

  public void putChar(@Nonnull String key, char value) {
    values.put(key, value);
  }

  public void putCharArray(@Nonnull String key, @Nullable char[] value) {
    values.put(key, value);
  }

  public void putCharSequence(@Nonnull String key, @Nullable CharSequence value) {
    values.put(key, value);
  }

  public void putCharSequenceArray(@Nonnull String key, @Nullable CharSequence[] value) {
    values.put(key, value);
  }

  /**
   * Nesting is by reference, so later puts into the inner dictionary show through get on this one.
   */
  public void putDictionary(@Nonnull String key, @Nullable Dictionary value) {
    values.put(key, value);
  }

  public void putDouble(@Nonnull String key, double value) {
    values.put(key, value);
  }

  public void putDoubleArray(@Nonnull String key, @Nullable double[] value) {
    values.put(key, value);
  }

  public void putFloat(@Nonnull String key, float value) {
    values.put(key, value);
  }

  public void putFloatArray(@Nonnull String key, @Nullable float[] value) {
    values.put(key, value);
  }

  public void putInt(@Nonnull String key, int value) {
    values.put(key, value);
  }

  public void putIntArray(@Nonnull String key, @Nullable int[] value) {
    values.put(key, value);
  }

  public void putLong(@Nonnull String key, long value) {
    values.put(key, value);
  }

  public void putLongArray(@Nonnull String key, @Nullable long[] value) {
    values.put(key, value);
  }

  public void putShort(@Nonnull String key, short value) {
    values.put(key, value);
  }

  public void putShortArray(@Nonnull String key, @Nullable short[] value) {
    values.put(key, value);
  }

  public void putString(@Nonnull String key, @Nullable String value) {
    values.put(key, value);
  }

  public void putStringArray(@Nonnull String key, @Nullable String[] value) {
    values.put(key, value);
  }

  public void putStringArrayList(@Nonnull String key, @Nullable ArrayList<String> value) {
    values.put(key, value);
  }
}
