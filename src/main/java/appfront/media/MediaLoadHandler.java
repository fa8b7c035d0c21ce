package appfront.media;

import appfront.executor.Future;
import appfront.executor.Then;

import com.lanrotro.appfront.VideoInfo;

/**
 * Continuation of the peer's realize future. It stores the resolved media info and yields the
 * player.
 */
class MediaLoadHandler extends Then {
    final MediaPlayer player;

    MediaLoadHandler(MediaPlayer player){
        super();
        this.player = player;
    }

    @Override
    public Future didSuccess(Object parameter)
    {
        return handleResult((VideoInfo)parameter);
    }

    /**
     * Stores the resolved media info on the player and resolves with the player.
     */
    public Future<MediaPlayer> handleResult(VideoInfo sound)
    {
        player.sound = sound;
        return Future.valueOf(player);
    }
}
