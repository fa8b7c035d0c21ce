package com.lanrotro.appfront;

import android.media.MediaPlayer;

class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
   final VideoPlayer owner;

   VideoSizeListener(VideoPlayer owner) {
      this.owner = owner;
   }

   @Override
   public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
      // Duration is -1 until onPrepared has run.
      this.owner.videoSizeFuture.setResult(new VideoInfo(width, height, this.owner.duration));
   }
}
