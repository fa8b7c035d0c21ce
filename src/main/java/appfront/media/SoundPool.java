/*
 * Lazily creates one pool backed by the platform resource cache and turns URIs into loaded Sound
 * objects. defaultPool builds the instance on its first UI-executor call and registers an observer
 * that clears the static field on application termination, so a later call builds a fresh pool.
 * loadSound resolves relative URIs against the request base URI and chains SoundCreationHandler
 * onto the cache's load future.
 */
package appfront.media;

import appfront.application.ApplicationStateNotification;
import appfront.event.NotificationCenter;
import appfront.executor.Executor;
import appfront.executor.ExecutorObject;
import appfront.executor.Future;
import appfront.io.ResourceRequest;

import com.lanrotro.appfront.Preconditions;
import com.lanrotro.appfront.Platform;
import com.lanrotro.appfront.SoundCache;

import java.net.URI;

import javax.annotation.Nonnull;

/**
 * A pool used for managing short lived sounds.
 */
public class SoundPool extends ExecutorObject {
    /**
     * Package-private so the termination observer can compare it and reset it.
     */
    static SoundPool instance = null;

    @Nonnull
    private final SoundCache port;

    public static SoundPool defaultPool() {
        synchronized(SoundPool.class) {
            Executor executor = Executor.currentExecutor();
            // Only the UI executor may obtain the pool; any other caller gets
            // IllegalStateException.
            if(executor != Executor.uiExecutor()) {
                throw new IllegalStateException();
            }

            if(instance == null) {
                instance =
                        new SoundPool(Platform.getInstance().getResourceHandle().getCache());

                NotificationCenter.defaultCenter().addObserver(
                        ApplicationStateNotification.TYPE, new SoundPoolTerminationObserver());
            }

            return instance;
        }
    }

    private SoundPool(@Nonnull SoundCache port) {
        this.port = port;
    }

    public Future<Sound> loadSound(URI uri, int maxPolyphony) {
        verifyAccess();
        URI absoluteUri = uri.isAbsolute() ? uri : Preconditions.checkNotNull(ResourceRequest.getBaseUri().resolve(uri));
        return port.loadFromUri(absoluteUri, maxPolyphony)
        .then(new SoundCreationHandler(this));
    }
}
