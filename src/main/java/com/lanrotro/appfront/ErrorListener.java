/*
 * Turns each MediaPlayer error into a VideoPlayer.fail call that carries both codes. Returning
 * true marks the error as handled, so no completion callback follows.
 */
package com.lanrotro.appfront;

import android.media.MediaPlayer;

import java.io.IOException;

class ErrorListener implements MediaPlayer.OnErrorListener {
   final VideoPlayer owner;

   ErrorListener(VideoPlayer owner) {
      this.owner = owner;
   }

   @Override
   public boolean onError(MediaPlayer mp, int what, int extra) {
      this.owner.fail(new IOException("Video error: " + what + ", " + extra));
      return true;
   }
}
