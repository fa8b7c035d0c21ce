/*
 * Continuation chained onto the peer's seek future: on success it casts the result to Player,
 * ignores it, and resolves with the MediaPlayer that requested the seek.
 */
package appfront.media;

import appfront.executor.Future;
import appfront.executor.Then;

import com.lanrotro.appfront.Player;

class SeekHandler extends Then {
    final  MediaPlayer player;

    SeekHandler(MediaPlayer player){
        super();
        this.player = player;
    }

    @Override
    public Future didSuccess(Object parameter)
    {
        return handleResult((Player)parameter);
    }

    /**
     * Resolves with the player once seeking has finished.
     */
    public Future<MediaPlayer> handleResult(Player peer1)
    {
        return Future.valueOf(player);
    }
}
