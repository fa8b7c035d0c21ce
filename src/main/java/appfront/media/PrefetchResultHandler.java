package appfront.media;

import appfront.executor.Future;
import appfront.executor.Then;

import com.lanrotro.appfront.VideoInfo;

/**
 * Last step of prefetch. It replaces the player's media info with the prefetched info.
 */
class PrefetchResultHandler extends Then {
    final  MediaPlayer player;

    PrefetchResultHandler(MediaPlayer player){
        super();
        this.player = player;
    }

    @Override
    public Future didSuccess(Object parameter)
    {
        return handleResult((VideoInfo)parameter);
    }

    /**
     * Stores the prefetched media info on the player and resolves with the player.
     */
    public Future<MediaPlayer> handleResult(VideoInfo sound1)
    {
        player.sound = sound1;
        return Future.valueOf(player);
    }
}
