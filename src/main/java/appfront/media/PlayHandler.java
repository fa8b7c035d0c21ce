/*
 * Continuation chained onto the peer's play future: on success it casts the result to Player,
 * ignores it, and resolves with the MediaPlayer that started playback.
 */
package appfront.media;

import appfront.executor.Future;
import appfront.executor.Then;

import com.lanrotro.appfront.Player;

class PlayHandler extends Then {
    final MediaPlayer player;

    PlayHandler(MediaPlayer player){
        super();
        this.player = player;
    }

    @Override
    public Future didSuccess(Object parameter)
    {
        return handleResult((Player)parameter);
    }

    /**
     * Resolves with the player once playback has been started.
     */
    public Future<MediaPlayer> handleResult(Player peer1)
    {
        return Future.valueOf(player);
    }
}
