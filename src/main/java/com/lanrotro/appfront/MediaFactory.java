/*
 * Media factory bound to an activity launcher: sound caches are SoundPoolManagers over its
 * context, and each resource URI opens a new VideoPlayer that has not been opened yet.
 */
package com.lanrotro.appfront;

import java.net.URI;

import javax.annotation.Nonnull;

public class MediaFactory extends CachedSoundLoader {
   @Nonnull
   private ActivityLauncher context;

   public MediaFactory(@Nonnull ActivityLauncher context) {
      this.context = context;
   }

   @Override
   public SoundCache createCache() {
      return new SoundPoolManager(this.context.getContext(), 10, 3);
   }

   @Override
   public Player openResource(URI uri) {
      ResourceSource assets = ((AppSession)ServiceHolder.get()).getResourceSource();

      // Checked only when assertions are enabled.
      assert assets != null;

      return new VideoPlayer(this.context.getContext(), assets, uri);
   }
}
