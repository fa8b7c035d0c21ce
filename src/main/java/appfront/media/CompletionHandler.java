/*
 * Continuation chained onto the peer's completion future: on success it casts the result to
 * Player, ignores it, and resolves with the MediaPlayer given at construction.
 */
package appfront.media;

import appfront.executor.Future;
import appfront.executor.Then;

import com.lanrotro.appfront.Player;

class CompletionHandler extends Then {
    final MediaPlayer player;

    CompletionHandler(MediaPlayer player){
        super();
        this.player = player;
    }

    @Override
    public Future didSuccess(Object parameter)
    {
        return handleResult((Player)parameter);
    }

    /**
     * Resolves with the player once playback has completed.
     */
    public Future<MediaPlayer> handleResult(Player peer1)
    {
        return Future.valueOf(player);
    }
}
