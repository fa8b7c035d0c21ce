/*
 * Keeps a growable array of display entries plus a key array for those seen in a given activation.
 * remove only nulls out the slot, so gaps remain until rebuildKeys compacts the array, optionally
 * sorts it by z-order, and copies in the key of each entry stamped with the requested activation.
 * findByKey skips gaps, so it works between a removal and the next rebuild.
 */
package com.lanrotro.appfront.layer.displaylist;

import java.util.Arrays;

class EntryList<T extends DisplayEntry> {
    private int size;
    private DisplayEntry[] items = new DisplayEntry[128];
    private long[] keys = new long[items.length];
    private int visibleCount;

    public void add(T entry) {
        if (this.size == this.items.length) {
            DisplayEntry[] newItems = new DisplayEntry[this.items.length * 2];
            System.arraycopy(this.items, 0, newItems, 0, this.items.length);
            this.items = newItems;
            // The key array is replaced with a new one of the same length rather than copied, so
            // keys are valid again only after the next rebuildKeys.
            this.keys = new long[this.items.length];
        }
        this.items[this.size++] = entry;
    }

    public void remove(T entry) {
        boolean found = false;
        final DisplayEntry[] localItems = this.items;
        final int size = this.size;
        for (int i = 0; i < size; i++) {
            if (localItems[i] == entry) {
                localItems[i] = null;
                found = true;
                break;
            }
        }
        if (!found) {
            throw new IllegalStateException();
        }
    }

    /**
     * Slides the surviving entries left over the nulls and clears the tail: [a, null, b] becomes
     * [a, b, null] with size 2.
     */
    private void compact() {
        int skip = 0;
        final DisplayEntry[] localItems = this.items;
        final int size = this.size;
        for (int i = 0; i < size; i++) {
            if (localItems[i] != null) {
                localItems[i - skip] = localItems[i];
            }
            else {
                skip++;
            }
        }
        for (int i = size - skip; i < size; ++i) {
            localItems[i] = null;
        }
        this.size = size - skip;
    }

    public void rebuildKeys(int activation, boolean reorder) {
        this.compact();
        if (reorder) {
            Arrays.sort(this.items, 0, this.size);
        }
        final DisplayEntry[] localItems = this.items;
        final int size = this.size;
        final long[] localKeys = this.keys;
        int count = 0;
        for (int i = 0; i < size; i++) {
            // Only the first visibleCount slots of keys are meaningful; entries from earlier
            // activations are left out.
            if (localItems[i].getActivation() == activation) {
                assert localItems[i].getKey() != 0L;
                localKeys[count++] = localItems[i].getKey();
            }
        }
        this.visibleCount = count;
    }

    public T findByKey(long key) {
        final DisplayEntry[] localItems = this.items;
        final int size = this.size;
        for (int i = 0; i < size; i++) {
            if (localItems[i] != null && localItems[i].getKey() == key) {
                return (T)localItems[i];
            }
        }
        return null;
    }

    public long[] getKeys() {
        return this.keys;
    }

    public int getVisibleCount() {
        return this.visibleCount;
    }

    public DisplayEntry[] getItems() {
        return this.items;
    }

    public int getSize() {
        return this.size;
    }
}
