package com.lanrotro.appfront;

/**
 * SparseArrays map integers to Objects.
 *
 * Assumes that all work is on a single thread.
 */
public class SparseArray2<E> implements Cloneable {
    /**
     * Marks deleted slots. Keys stay sorted and in place until gc() compacts them.
     */
    private static final Object TOMBSTONE = new Object();

    private boolean garbage = false;

    /**
     * Creates a new SparseArray containing no mappings.
     */
    public SparseArray2() {
        this(10);
    }

    /**
     * Creates a new SparseArray containing no mappings that will not
     * require any additional memory allocation to store the specified
     * number of mappings.
     */
    public SparseArray2(int initialCapacity) {
        // Rounds the capacity up: 10 gives idealCapacity(40) = 52, and 52 / 4 = 13 slots.
        initialCapacity = idealArraySize(initialCapacity);

        keys = new int[initialCapacity];
        values = new Object[initialCapacity];
        count = 0;
    }

    /**
     * Removes the mapping from the specified key, if there was any.
     */
    public void delete(int key) {
        // Deletion only marks the slot; the garbage flag defers compaction to the next indexed
        // read or full insert.
        int i = binarySearch(keys, 0, count, key);

        if (i >= 0) {
            if (values[i] != TOMBSTONE) {
                values[i] = TOMBSTONE;
                garbage = true;
            }
        }
    }

    /**
     * Alias for {@link #delete(int)}.
     */
    public void remove(int key) {
        delete(key);
    }

    /**
     * Moves live entries to the front in their original order, so keys stay sorted, and shrinks
     * count.
     */
    private void gc() {
        int n = count;
        int o = 0;
        int[] keys = this.keys;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != TOMBSTONE) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    // Clears the old slot so it does not keep a reference to the moved value.
                    values[i] = null; // Help the gc
                }

                o++;
            }
        }

        garbage = false;
        count = o;
    }

    /**
     * Adds a mapping from the specified key to the specified value,
     * replacing the previous mapping from the specified key if there
     * was one.
     */
    public void put(int key, E value) {
        // Only the first count slots are searched, and those may include tombstoned keys.
        int i = binarySearch(keys, 0, count, key);

        if (i >= 0) {
            values[i] = value;
        } else {
            i = ~i;

            // A tombstone at the insertion point holds the first key larger than the new one, so
            // overwriting it keeps the keys sorted without any shifting.
            if (i < count && values[i] == TOMBSTONE) {
                keys[i] = key;
                values[i] = value;
                return;
            }

            // Compacts only when the array is full, to try to avoid growing it.
            if (garbage && count >= keys.length) {
                gc();

                // Search again because indices may have changed.
                i = ~binarySearch(keys, 0, count, key);
            }

            if (count >= keys.length) {
                // Grows to idealArraySize(count + 1): 13 entries gives idealCapacity(56) = 116,
                // and 116 / 4 = 29 slots.
                int n = idealArraySize(count + 1);

                int[] nkeys = new int[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);

                keys = nkeys;
                values = nvalues;
            }

            // Shifts the tail right by one to open slot i.
            if (count - i != 0) {
                System.arraycopy(keys, i, keys, i + 1, count - i);
                System.arraycopy(values, i, values, i + 1, count - i);
            }

            keys[i] = key;
            values[i] = value;
            count++;
        }
    }

    /**
     * Returns the number of key-value mappings that this SparseArray
     * currently stores.
     */
    public int size() {
        // size, keyAt and indexOfKey compact first, so indexes skip deleted entries.
        if (garbage) {
            gc();
        }

        return count;
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the key from the <code>index</code>th key-value mapping that this
     * SparseArray stores.
     */
    public int keyAt(int index) {
        if (garbage) {
            gc();
        }

        // An index is valid only until the next put, append or delete changes the layout.
        return keys[index];
    }

    /**
     * Returns the index for which {@link #keyAt} would return the
     * specified key, or a negative number if the specified
     * key is not mapped.
     */
    public int indexOfKey(int key) {
        if (garbage) {
            gc();
        }

        return binarySearch(keys, 0, count, key);
    }

    /**
     * Removes all key-value mappings from this SparseArray.
     */
    public void clear() {
        // Keeps the arrays and their capacity. Keys are not zeroed because count limits every
        // read.
        int n = count;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            values[i] = null;
        }

        count = 0;
        garbage = false;
    }

    /**
     * Puts a key/value pair into the array, optimizing for the case where
     * the key is greater than all existing keys in the array.
     */
    public void append(int key, E value) {
        // Only keys strictly greater than the last stored key may be appended; anything else goes
        // through put to keep the order.
        if (count != 0 && key <= keys[count - 1]) {
            put(key, value);
            return;
        }

        if (garbage && count >= keys.length) {
            gc();
        }

        int pos = count;

        if (pos >= keys.length) {
            int n = idealArraySize(pos + 1);

            int[] nkeys = new int[n];
            Object[] nvalues = new Object[n];

            System.arraycopy(keys, 0, nkeys, 0, keys.length);
            System.arraycopy(values, 0, nvalues, 0, values.length);

            keys = nkeys;
            values = nvalues;
        }

        keys[pos] = key;
        values[pos] = value;
        pos++;
        count = pos;
    }

    /**
     * Returns the key's index, or the complement of its insertion point. For keys [2, 5, 9], key 6
     * gives ~2 = -3. With duplicate keys it finds the leftmost.
     */
    private static int binarySearch(int[] a, int start, int len, int key) {
        int high = start + len, low = start - 1, guess;

        while (high - low > 1)  {
            guess = (high + low) / 2;

            if (a[guess] < key)  {
                low = guess;
            } else  {
                high = guess;
            }
        }

        if (high == start + len) {
            return ~(start + len);
        } else if (a[high] == key) {
            return high;
        } else {
            return ~high;
        }
    }

    /**
     * Rounds up to the next value of the form 2^i - 12 for i from 4; for example 40 becomes 52.
     * Values too large for any tier are returned unchanged.
     */
    public static int idealCapacity(int a_size) {
        for (int i = 4; i < 32; i++) {
            if (a_size <= (1 << i) - 12) {
                a_size = (1 << i) - 12;
                break;
            }
        }

        return a_size;
    }

    public static int idealArraySize(int a_size) {
        // Scales to a quarter of the rounded value of a_size * 4; for example 10 becomes 13.
        return idealCapacity(a_size * 4) / 4;
    }

    private int[] keys;
    private Object[] values;
    private int count;
}
