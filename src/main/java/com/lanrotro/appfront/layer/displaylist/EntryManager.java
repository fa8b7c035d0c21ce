/*
 * Holds the entries added on activation, doubling its array when full. Each cycle, removeExpired
 * asks every entry to expire against the current activation number and packs the ones still held
 * to the front in their original order. clearEntries deactivates all of them and starts again with
 * an empty array.
 */
package com.lanrotro.appfront.layer.displaylist;

import appfront.executor.ExecutorObject;

public abstract class EntryManager extends ExecutorObject {
    private int count;
    private DisplayEntry[] entries = new DisplayEntry[256];

    protected void clearEntries() {
        assert this.checkAccess();
        for (int i = 0; i < this.count; ++i) {
            this.entries[i].deactivate();
        }
        this.entries = new DisplayEntry[256];
        this.count = 0;
    }

    public void add(DisplayEntry entry) {
        assert this.checkAccess();
        if (this.entries.length == this.count) {
            DisplayEntry[] newEntries = new DisplayEntry[this.count * 2];
            System.arraycopy(this.entries, 0, newEntries, 0, this.count);
            this.entries = newEntries;
        }
        this.entries[this.count++] = entry;
    }

    public void removeExpired(int currentActivation) {
        int deadCount = 0;
        assert this.checkAccess();
        final int oldCount = this.count;
        final DisplayEntry[] localEntries = this.entries;
        for (int i = 0; i < oldCount; ++i) {
            // Entries that stay move back by the number removed so far: with [a, b, c] and b
            // expiring, c moves to slot 1.
            if (localEntries[i].expire(currentActivation)) {
                ++deadCount;
            }
            else {
                localEntries[i - deadCount] = localEntries[i];
            }
        }
        for (int i = oldCount - deadCount; i < oldCount; ++i) {
            localEntries[i] = null;
        }
        this.count -= deadCount;
    }
}
