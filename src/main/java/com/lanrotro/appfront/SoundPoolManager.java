/*
 * Sound cache over one SoundPool. loadFromFile starts a load and returns a future that
 * LoadListener completes by sample id and LoadThen maps to a SoundHandle. Handles record the
 * streams they start into a fixed ring of slots, so stop reaches only the most recent plays.
 * dispose unloads every live handle before releasing the pool.
 */
package com.lanrotro.appfront;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseArray;

import appfront.application.ApplicationMain;
import appfront.executor.Future;
import appfront.executor.FutureValue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class SoundPoolManager extends SoundCache {
   @Nonnull
   private SoundPool soundPool;
   @Nonnull
   private SoundHandle[] slots;
   @Nonnull
   private int[] slotIds;
   private int nextSlot;
   private List<SoundHandle> sounds = new ArrayList<>();
   SparseArray<FutureValue<Integer>> loadFutures = new SparseArray<>();

   public SoundPoolManager(Context context, int count, int streamType) {
      if (context instanceof ApplicationMain) {
         ((ApplicationMain)context).setCustomVolumeControlStream(streamType);
      }

      // count caps the number of simultaneous streams and also sets the size of the stream ring
      // buffer.
      this.soundPool = new SoundPool(count, streamType, 0);
      this.slots = new SoundHandle[count];
      this.slotIds = new int[count];
      this.soundPool.setOnLoadCompleteListener(new LoadListener(this));
   }

   @Nonnull
   public SoundPool getSoundPool() {
      return this.soundPool;
   }

   @Nonnull
   @Override
   public Future<Sound> loadFromFile(File file, int flags) {
      int id = this.getSoundPool().load(file.getAbsolutePath(), 1);
      FutureValue<Integer> future = new FutureValue<>();
      // The future is keyed by the sample id so that LoadListener can find it.
      this.loadFutures.put(id, future);
      SoundHandle sound = new SoundHandle(this, id);
      this.sounds.add(sound);
      return future.then(new LoadThen(this, sound));
   }

   // Remembers the most recent streams in a ring buffer so they can be stopped later.
   void recordPlay(SoundHandle handle, int streamId) {
      this.slots[this.nextSlot] = handle;
      this.slotIds[this.nextSlot] = streamId;
      // With 10 slots, a write at slot 9 wraps nextSlot to 0, so the oldest entry is overwritten
      // next.
      this.nextSlot = (this.nextSlot + 1) % this.slots.length;
   }

   void stopSound(SoundHandle handle) {
      for (int i = 0; i < this.slots.length; i++) {
         if (this.slots[i] == handle) {
            this.soundPool.stop(this.slotIds[i]);
         }
      }
   }

   void removeSound(SoundHandle handle) {
      this.sounds.remove(handle);
   }

   @Override
   public void dispose() {
      // Iterates over a copy because each handle's dispose calls removeSound, which changes the
      // list.
      for (SoundHandle sound : this.sounds.toArray(new SoundHandle[this.sounds.size()])) {
         sound.dispose();
      }
      this.soundPool.release();
   }
}
