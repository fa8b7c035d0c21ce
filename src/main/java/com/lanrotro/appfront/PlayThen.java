package com.lanrotro.appfront;

import appfront.executor.Future;
import appfront.executor.FutureValue;
import appfront.executor.Then;

class PlayThen extends Then<Player, Player> {
   final VideoPlayer owner;
   private final FutureValue playFuture;

   PlayThen(VideoPlayer owner, FutureValue playFuture) {
      this.owner = owner;
      this.playFuture = playFuture;
   }

   @Override
   public Future<Player> didSuccess(Player player) {
      return this.next(player);
   }

   // While the player is marked busy, completion waits for the pending play future.
   public Future<Player> next(Player player) {
      // When the player is not busy, play resolves right away with the player.
      return this.owner.busyCount > 0 ? this.playFuture : Future.valueOf(player);
   }
}
