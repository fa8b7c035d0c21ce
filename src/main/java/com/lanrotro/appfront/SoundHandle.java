/*
 * Sound backed by one SoundPool sample id. play2 starts a stream and registers its id in the
 * manager's ring buffer, which stop later searches, and dispose unloads the sample.
 */
package com.lanrotro.appfront;

import javax.annotation.Nonnull;

public class SoundHandle implements Sound {
   private float volume = 1.0F;
   @Nonnull
   private SoundPoolManager pool;
   /**
    * Holds the id returned by SoundPool.load; 0 marks the handle as disposed, which turns play2
    * and dispose into no-ops.
    */
   private int streamId;

   public SoundHandle(@Nonnull SoundPoolManager pool, int streamId) {
      this.pool = pool;
      this.streamId = streamId;
   }

   @Override
   public void play2() {
      if (this.streamId != 0) {
         int playId = this.pool.getSoundPool().play(this.streamId, this.volume, this.volume, 1, 0, 1.0F);
         this.pool.recordPlay(this, playId);
      }
   }

   @Override
   public void stop() {
      this.pool.stopSound(this);
   }

   @Override
   public void setVolume(float volume) {
      this.volume = volume;
   }

   @Override
   public void dispose() {
      if (this.streamId != 0) {
         this.pool.getSoundPool().unload(this.streamId);
         this.pool.removeSound(this);
         this.streamId = 0;
      }
   }

   @Override
   public boolean isDisposed() {
      return this.streamId == 0;
   }
}
