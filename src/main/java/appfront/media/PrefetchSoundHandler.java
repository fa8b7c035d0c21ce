/*
 * First step of the prefetch chain: when realization succeeds it ignores the realized player and
 * returns the prepare future captured at construction, so the chain goes on only when that future
 * resolves with media info.
 */
package appfront.media;

import appfront.executor.Future;
import appfront.executor.Then;

import com.lanrotro.appfront.VideoInfo;

class PrefetchSoundHandler extends Then {
    final MediaPlayer player;
    private final Future soundFuture;

    PrefetchSoundHandler(MediaPlayer player, Future soundFuture)
    {
        super();
        this.player = player;
        this.soundFuture = soundFuture;
    }

    @Override
    public Future didSuccess(Object parameter)
    {
        return handleResult((MediaPlayer)parameter);
    }

    /**
     * Continues with the pending prefetch future once the player is realized.
     */
    public Future<VideoInfo> handleResult(MediaPlayer soundView1)
    {
        return soundFuture;
    }
}
