/*
 * Resolves the owning VideoPlayer's current completion future with that player when MediaPlayer
 * reports the end of playback.
 */
package com.lanrotro.appfront;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {
   final VideoPlayer owner;

   CompletionListener(VideoPlayer owner) {
      this.owner = owner;
   }

   @Override
   public void onCompletion(MediaPlayer mp) {
      this.owner.completionFuture.setResult(this.owner);
   }
}
