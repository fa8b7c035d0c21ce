/*
 * Contract for a playable video: open and prepare return futures with the video's size and
 * duration, seek and play return futures of the player, and getCompletion reports the end of
 * playback.
 */
package com.lanrotro.appfront;

import appfront.executor.Future;
import appfront.executor.Priority;

import javax.annotation.Nonnull;

public interface Player {
   @Nonnull
   Future<VideoInfo> open(@Nonnull Priority priority);

   void openAsync();

   @Nonnull
   Future<VideoInfo> prepare(@Nonnull Priority priority);

   double getPosition();

   @Nonnull
   Future<Player> seek(double seconds);

   boolean isMuted();

   void setMuted(boolean muted);

   float getVolume();

   void setVolume(float volume);

   Future<Player> play();

   void pause();

   @Nonnull
   Future<Player> getCompletion();

   void release();
}
