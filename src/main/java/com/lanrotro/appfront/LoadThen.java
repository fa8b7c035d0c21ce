/*
 * Continuation on a sample's load future that turns the status delivered by LoadListener into the
 * SoundHandle made by loadFromFile, or into a failed future.
 */
package com.lanrotro.appfront;

import appfront.executor.Future;
import appfront.executor.Then;

import java.io.IOException;

class LoadThen extends Then<Integer, Sound> {
   final SoundPoolManager owner;
   private final SoundHandle sound;

   LoadThen(SoundPoolManager owner, SoundHandle sound) {
      this.owner = owner;
      this.sound = sound;
   }

   @Override
   public Future<Sound> didSuccess(Integer result) {
      return this.loadResult(result);
   }

   // A non-zero SoundPool load status is reported as an error.
   public Future<Sound> loadResult(Integer result) {
      // For example, status 0 yields the handle, while status 5 yields an IOException whose
      // message is SoundPool(5).
      return result == 0 ? Future.valueOf(this.sound) : Future.errorOf(new IOException("SoundPool(" + result + ")"));
   }
}
