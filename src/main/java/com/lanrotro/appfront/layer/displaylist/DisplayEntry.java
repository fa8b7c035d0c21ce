/*
 * Display entries stay alive through an activation counter. The owner calls activate with the
 * current number each cycle, and every switch from inactive to active that onActivate accepts adds
 * the entry to its EntryManager. expire or deactivate later switch it off through onDeactivate.
 * Entries compare by the z-order given to setZOrder, so sorting puts lower orders first.
 */
package com.lanrotro.appfront.layer.displaylist;

import appfront.executor.ExecutorObject;

public abstract class DisplayEntry extends ExecutorObject implements Comparable<DisplayEntry> {
    private final EntryManager manager;
    private int activation;
    private int order;
    private boolean active;

    @Override
    public int compareTo(DisplayEntry other) {
        return this.compareOrder(other);
    }

    public DisplayEntry(EntryManager manager) {
        this.manager = manager;
    }

    /**
     * If onActivate fails, the entry stays inactive and unregistered. The stamp only moves while
     * the entry is active.
     */
    public boolean activate(int currentActivation) {
        assert this.checkAccess();

        if (!this.active) {
            this.active = this.onActivate(currentActivation);
            if (this.active) {
                this.manager.add(this);
            }
        }
        if (this.active) {
            this.activation = currentActivation;
        }
        return this.active;
    }

    public int getActivation() {
        assert this.checkAccess();
        return this.activation;
    }

    /**
     * True only for an active entry whose stamp is below currentActivation: an entry stamped 5 and
     * expired with 6 switches off.
     */
    public boolean expire(int currentActivation) {
        boolean deactivated = false;

        assert this.checkAccess();
        if (this.active && this.activation < currentActivation) {
            this.active = false;
            this.onDeactivate();
            deactivated = true;
        }
        return deactivated;
    }

    public boolean deactivate() {
        boolean deactivated = false;

        assert this.checkAccess();
        if (this.active) {
            this.active = false;
            this.onDeactivate();
            deactivated = true;
        }
        return deactivated;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setZOrder(int zOrder) {
        this.order = zOrder;
    }

    public int compareOrder(DisplayEntry other) {
        return this.order < other.order ? -1 : (other.order < this.order ? 1 : 0);
    }

    protected abstract void onDeactivate();

    protected abstract boolean onActivate(int currentActivation);

    public abstract long getKey();
}
