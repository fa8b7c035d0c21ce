/*
 * Executor task that yields its VideoPlayer; play() submits it so that PlayThen runs on the
 * executor.
 */
package com.lanrotro.appfront;

import java.util.concurrent.Callable;

class PlayCallable implements Callable<Player> {
   final VideoPlayer owner;

   PlayCallable(VideoPlayer owner) {
      this.owner = owner;
   }

   @Override
   public Player call() throws Exception {
      return this.resolve();
   }

   public Player resolve() throws Exception {
      return this.owner;
   }
}
