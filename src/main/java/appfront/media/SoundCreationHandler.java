/*
 * Continuation for a sound load from the platform cache: on success it casts the result to the
 * platform sound, rejects null through Preconditions.checkNotNull, and resolves with a new Sound,
 * whose constructor applies full volume and registers it with DisposableRegistry.
 */
package appfront.media;

import appfront.executor.Future;
import appfront.executor.Then;

import com.lanrotro.appfront.Preconditions;

class SoundCreationHandler extends Then {
    final SoundPool pool;

    SoundCreationHandler(SoundPool soundPool){
        super();
        this.pool = soundPool;
    }

    @Override
    public Future didSuccess(Object parameter)
    {
        return handleResult((com.lanrotro.appfront.Sound)parameter);
    }

    /**
     * Wraps the loaded platform sound in a {@link Sound}.
     */
    public Future<Sound> handleResult(com.lanrotro.appfront.Sound nativeSound)
    {
        return Future.valueOf(new Sound(Preconditions.checkNotNull(nativeSound)));
    }
}
