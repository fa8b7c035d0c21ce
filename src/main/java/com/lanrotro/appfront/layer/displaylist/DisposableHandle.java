/*
 * A Disposable whose dispose releases the owner's backing stores. It reports disposed once the
 * owner's refreshTask no longer points to it.
 */
package com.lanrotro.appfront.layer.displaylist;

import appfront.runtime.Disposable;

class DisposableHandle implements Disposable {
    final BackingStoreOwner owner;

    DisposableHandle(BackingStoreOwner owner) {
        this.owner = owner;
    }

    @Override
    public boolean isDisposed() {
        return this.owner.refreshTask != this;
    }

    @Override
    public void dispose() {
        this.owner.releaseBackingStores();
    }
}
