/*
 * Platform that starts activities for a result and hands each result back through a future.
 * startForResult takes a rising request code, calls startActivityForResult and records the future
 * under that code. The host must forward onActivityResult so that the matching future receives the
 * result code and the data. dispose clears the context and the pending table; after that, starting
 * throws and results are ignored.
 */
package com.lanrotro.appfront;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import appfront.executor.Future;
import appfront.executor.FutureValue;
import appfront.util.Pair;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ActivityLauncher extends Platform {
    @Nullable private Context context;
    /**
     * Request codes start at 1 << 24 (16777216) and go up by one for each launch.
     */
    private int nextRequestCode = 1 << 24;
    @Nullable private SparseArray<FutureValue<Pair<Integer, Intent>>> pendingResults = new SparseArray<>();

    public ActivityLauncher(@Nonnull Context context) {
        this.context = context;
    }

    @Nonnull public Context getContext() { return Preconditions.checkNotNull(context); }

    public Future<Pair<Integer, Intent>> startForResult(Intent intent) {
        // The fields are copied into locals so that the checks below and the uses after them act
        // on the same references.
        SparseArray<FutureValue<Pair<Integer, Intent>>> pendingResults = this.pendingResults;
        Context context = this.context;
        if (!(context instanceof Activity) || pendingResults == null) {
            throw new UnsupportedOperationException();
        }
        FutureValue<Pair<Integer, Intent>> result = new FutureValue<>();
        int requestCode = this.nextRequestCode++;
        ((Activity) context).startActivityForResult(intent, requestCode);
        pendingResults.put(requestCode, result);
        return result;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingResults != null) {
            FutureValue<Pair<Integer, Intent>> result = pendingResults.get(requestCode);
            // The entry is removed even when no future is found, so a code is answered at most
            // once.
            pendingResults.remove(requestCode);
            if (result != null) {
                result.setResult(Pair.create(resultCode, data));
            }
        }
    }

    @Override public ImagePicker createScene() {
        return new ImagePickerController2(this);
    }

    @Override protected CachedSoundLoader createResources() {
        return new MediaFactory(this);
    }

    @Override public void dispose() {
        super.dispose();
        context = null;
        pendingResults = null;
    }
}
