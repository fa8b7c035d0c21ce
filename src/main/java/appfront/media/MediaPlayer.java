/*
 * Wraps a platform Player opened from a URI and exposes its load state, scaled size, duration and
 * playback controls. Realization opens the peer and stores its media info through
 * MediaLoadHandler. Prefetch waits for realization, then for the peer's prepare future, and stores
 * that info through PrefetchResultHandler. The cached info in sound is shared with those handlers
 * and is also filled by polling in ensureSoundLoaded. Disposal releases and clears the peer, which
 * is what isDisposed checks; continuations run on the executor current at call time with SEND
 * priority.
 */
package appfront.media;

import appfront.executor.Executor;
import appfront.executor.ExecutorObject;
import appfront.executor.Future;
import appfront.executor.Priority;
import appfront.graphics.ImageState;
import appfront.math.Size;
import appfront.runtime.Disposable;

import com.lanrotro.appfront.Platform;
import com.lanrotro.appfront.Player;
import com.lanrotro.appfront.VideoInfo;

import java.net.URI;
import java.util.concurrent.CancellationException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MediaPlayer extends ExecutorObject implements Disposable {
    /**
     * Created by the first realize call and then reused, so it stays null until realization is
     * requested.
     */
    @Nullable
    private Future<MediaPlayer> realizeFuture;
    /**
     * Package-private so the load and prefetch handlers can store media info. ensureSoundLoaded
     * fills it only while no info is stored yet.
     */
    @Nullable
    VideoInfo sound;
    /**
     * Created by the first prefetch call and then reused.
     */
    @Nullable
    private Future<MediaPlayer> prefetchFuture;

    @Nullable
    private URI uri;

    /**
     * Set in the constructor and cleared by dispose; null means the player is disposed.
     */
    @Nullable
    private Player peer;

    /**
     * Divisor for the media's pixel size; at a ratio of 2.0, a width of 1920 is reported as 960.
     */
    private final float backingStorePixelRatio;

    public MediaPlayer(@Nonnull URI uri) {
        // A ratio of 1 reports sizes exactly as the media info gives them.
        this(uri, 1.0f);
    }

    public MediaPlayer(@Nonnull URI uri, float backingStorePixelRatio) {
        super();

        this.uri = uri;
        // The resource is opened at once, so even an unused player holds a peer until dispose.
        peer = Platform.getInstance().getResourceHandle().openResource(uri);
        this.backingStorePixelRatio = backingStorePixelRatio;
    }

    @Override
    public <T> T getAdapter(@Nonnull Class<T> adapter) {
        // A reference comparison, so only a request for exactly Player returns the peer; after
        // dispose the cast of null gives null.
        if(adapter == Player.class) {
            return adapter.cast(peer);
        }
        return super.getAdapter(adapter);
    }

    @Nullable
    public URI getUri()
    {
        assert(checkAccess());
        return uri;
    }

    @Nonnull
    public ImageState getState()
    {
        if(isDisposed()) {
            return ImageState.DISPOSED;
        }

        // While realization is pending, poll the peer for already available media info.
        boolean realized = false;
        // Polling happens only while realization is still pending; once the future is done, its
        // state decides.
        if(realizeFuture != null && !realizeFuture.isDone()) {
            realized = ensureSoundLoaded();
        }

        // A finished prefetch is reported ahead of realization.
        if(prefetchFuture != null && prefetchFuture.isDone()) {
            return ImageState.PREFETCHED;
        } else if(realized || (realizeFuture != null && realizeFuture.isDone())) {
            // realized also covers media info found by polling before the realize future resolves.
            return ImageState.REALIZED;
        } else {
            return ImageState.UNREALIZED;
        }
    }

    @Nonnull
    public Future<MediaPlayer> realize()
    {
        // After dispose, callers get a cancelled future rather than an exception.
        if(isDisposed()) {
            return Future.errorOf(new CancellationException());
        }

        // The peer is opened only once; later calls return the same future whatever its state.
        if(realizeFuture == null) {
            assert(peer != null);

            // MediaLoadHandler stores the open result in sound and resolves with this player.
            realizeFuture =
                    peer
                    .open(Priority.SEND)
                    .then(
                            new MediaLoadHandler(this),
                            Executor.currentExecutor(),
                            Priority.SEND);
        }

        assert(realizeFuture != null);
        return realizeFuture;
    }

    /**
     * Starts realization if needed, asks the peer to open asynchronously and peeks at the open
     * future; returns whether info is now stored.
     */
    private boolean ensureSoundLoaded() {
        // After the first call this returns the existing future, so repeated size queries do not
        // chain a second load.
        realize();
        getPeer().openAsync();
        // Polled only until info is stored, so the handlers' info (the prepared duration) is kept.
        if (sound == null) {
            sound = getPeer().open(Priority.SEND).peek();
        }

        return sound != null;
    }

    public float getWidth() {
        ensureSoundLoaded();
        // Returns 0 until media info is known; at a ratio of 2, a width of 1280 gives 640.
        return (sound == null) ? 0.0f : sound.getWidth() / backingStorePixelRatio;
    }

    public float getHeight() {
        ensureSoundLoaded();
        // Scaled the same way as the width, with 0 until info is known.
        return (sound == null) ? 0.0f : sound.getHeight() / backingStorePixelRatio;
    }

    @Nonnull
    public Size getSize()
    {
        // Each dimension runs ensureSoundLoaded on its own.
        return Size.create(getWidth(), getHeight());
    }

    public float getBackingStorePixelRatio()
    {
        assert(checkAccess());

        // Throws after dispose even though the ratio is still stored.
        if(isDisposed()) {
            throw new IllegalStateException();
        }

        return backingStorePixelRatio;
    }

    @Nonnull
    public Future<MediaPlayer> prefetch()
    {
        if(isDisposed()) {
            return Future.errorOf(new CancellationException());
        }

        // prepare is requested at once, before realization finishes; the chain first waits for
        // realization and then for prepare's result.
        if(prefetchFuture == null) {
            assert(peer != null);

            Future<VideoInfo> soundFuture = peer.prepare(Priority.SEND);
            // PrefetchSoundHandler swaps the realized player for the pending prepare future;
            // PrefetchResultHandler then stores the prepared info in sound, replacing any info
            // from open.
            prefetchFuture =
                    realize()
                    .then(
                            new PrefetchSoundHandler(this, soundFuture),
                            Executor.currentExecutor(),
                            Priority.SEND)
                    .then(
                            new PrefetchResultHandler(this),
                            Executor.currentExecutor(),
                            Priority.SEND);
        }

        assert(prefetchFuture != null);
        return prefetchFuture;
    }

    // -------------------------------------------------------------------------
    //	SECTION: Player
    // -------------------------------------------------------------------------

    /**
     * Current playback time.
     */
    public double getCurrentTime() {
        return getPeer().getPosition();
    }

    public Future<MediaPlayer> seekToTime(double time) {
        // SeekHandler turns a successful seek into a future resolving with this player.
        return getPeer().seek(time)
                .then(
                        new SeekHandler(this),
                        Executor.currentExecutor(),
                        Priority.SEND);
    }

    /**
     * Total playback duration, or -1 if not yet known.
     */
    public double getDuration() {
        ensureSoundLoaded();
        // -1 signals an unknown duration before any info is stored.
        return (sound == null) ? -1 : sound.getDuration();
    }

    public boolean isMuted() {
        return getPeer().isMuted();
    }

    public void setMuted(boolean muted) {
        getPeer().setMuted(muted);
    }

    public float getVolume() {
        return getPeer().getVolume();
    }

    public void setVolume(float volume) {
        getPeer().setVolume(volume);
    }

    public Future<MediaPlayer> play() {
        // PlayHandler resolves with this player once the peer's play succeeds.
        return getPeer().play()
                .then(
                        new PlayHandler(this),
                        Executor.currentExecutor(),
                        Priority.SEND);
    }

    public void pause() {
        getPeer().pause();
    }

    @Nonnull
    public Future<MediaPlayer> getCompletion() {
        // Each call chains a new continuation onto the peer's completion future.
        return getPeer().getCompletion()
                .then(
                        new CompletionHandler(this),
                        Executor.currentExecutor(),
                        Priority.SEND);
    }

    /* (non-Javadoc)
     * @see appfront.runtime.Disposable#dispose()
     */
    @Override
    public void dispose() {
        verifyAccess();

        // A repeated dispose does nothing because the peer is cleared after release.
        if(peer != null) {
            peer.release();
            // Clearing the peer is what isDisposed and getPeer treat as disposed.
            peer = null;
        }
    }

    /* (non-Javadoc)
     * @see appfront.runtime.Disposable#isDisposed()
     */
    @Override
    public boolean isDisposed() {
        verifyAccess();
        return peer == null;
    }

    /**
     * Every playback method reaches the peer through here, so use after dispose throws
     * IllegalStateException instead of failing on null.
     */
    private Player getPeer() {
        if(isDisposed()) {
            throw new IllegalStateException("already disposed");
        } else {
            return peer;
        }
    }
}
