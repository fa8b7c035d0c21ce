package com.lanrotro.appfront.layer.displaylist;

/**
 * Owner of backing stores (textures of its contents) that a {@link DisposableHandle} releases.
 * The handle counts as live only while it is the owner's refreshTask.
 */
abstract class BackingStoreOwner {
    DisposableHandle refreshTask;

    abstract void releaseBackingStores();
}
