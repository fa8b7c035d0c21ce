/*
 * When preparation finishes, stores the clip length on VideoPlayer and resolves its prepared
 * future with the size and length.
 */
package com.lanrotro.appfront;

import android.media.MediaPlayer;

class PreparedListener implements MediaPlayer.OnPreparedListener {
   final VideoPlayer owner;

   PreparedListener(VideoPlayer owner) {
      this.owner = owner;
   }

   @Override
   public void onPrepared(MediaPlayer mp) {
      int dur = mp.getDuration();
      // For example, 90500 ms gives 90.5 seconds; a negative value means the length is unknown and
      // becomes -1.0.
      this.owner.duration = dur < 0 ? -1.0 : (double)dur / 1000.0;
      this.owner.preparedFuture.setResult(new VideoInfo(mp.getVideoWidth(), mp.getVideoHeight(), this.owner.duration));
   }
}
