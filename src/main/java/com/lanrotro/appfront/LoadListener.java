/*
 * Completes the per-sample load future that SoundPoolManager.loadFromFile registered, passing on
 * SoundPool's load status for LoadThen to interpret.
 */
package com.lanrotro.appfront;

import android.media.SoundPool;

import appfront.executor.FutureValue;

class LoadListener implements SoundPool.OnLoadCompleteListener {
   final SoundPoolManager owner;

   LoadListener(SoundPoolManager owner) {
      this.owner = owner;
   }

   @Override
   public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
      FutureValue<Integer> future = this.owner.loadFutures.get(sampleId);
      // Sample ids with no registered future are ignored.
      if (future != null) {
         future.setResult(status);
      }
   }
}
