/*
 * Resolves one seek's future with the VideoPlayer when MediaPlayer reports that seek as done;
 * seek() installs a new instance on each call.
 */
package com.lanrotro.appfront;

import android.media.MediaPlayer;

import appfront.executor.FutureValue;

class SeekListener implements MediaPlayer.OnSeekCompleteListener {
   final VideoPlayer owner;
   private final FutureValue future;

   SeekListener(VideoPlayer owner, FutureValue future) {
      this.owner = owner;
      this.future = future;
   }

   @Override
   public void onSeekComplete(MediaPlayer mp) {
      this.future.setResult(this.owner);
   }
}
