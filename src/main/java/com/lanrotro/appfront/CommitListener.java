/*
 * Callback that AnimationContext notifies around each commit that has work. next links listeners
 * into the context's list and is null when the listener is unlinked.
 */
package com.lanrotro.appfront;

import javax.annotation.Nullable;

//=============================================================================
public abstract class CommitListener
{
    @Nullable CommitListener next;

    //=========================================================================
    public abstract void onBeforeCommit(int lastCompletedGen);

    //=========================================================================
    public abstract void onAfterCommit(int finishedGen, boolean forced);
}
