package appfront.media;

import appfront.executor.ExecutorObject;
import appfront.runtime.Disposable;

import com.lanrotro.appfront.DisposableRegistry;

import javax.annotation.Nonnull;

/**
 * Wraps a platform sound. It registers with DisposableRegistry when constructed and unregisters on
 * the first dispose.
 */
public class Sound extends ExecutorObject implements Disposable {
    private float volume = 1.0f;
    @Nonnull
    private com.lanrotro.appfront.Sound port;

    Sound(@Nonnull com.lanrotro.appfront.Sound port) {
        this.port = port;
        // Pushes the initial volume of 1.0 so the port and the cached field agree from the start.
        port.setVolume(volume);
        DisposableRegistry.register(this);
    }

    /**
     * Starts playback of the sound.
     */
    public void play() {
        verifyAccess();

        // Every operation throws IllegalStateException once the port is disposed.
        if(port.isDisposed()) {
            throw new IllegalStateException();
        }

        port.play2();
    }

    /**
     * Stops ongoing playback of the sound
     */
    public void stop() {
        verifyAccess();

        if(port.isDisposed()) {
            throw new IllegalStateException();
        }

        port.stop();
    }

    /**
     * @return The volume level of the sound, between 0 and 1.
     */
    public float getVolume() {
        verifyAccess();

        if(port.isDisposed()) {
            throw new IllegalStateException();
        }

        // Returns the cached clamped value; the port is not queried.
        return volume;
    }

    /**
     * Sets the volume level of the sound, clamped to the range 0 to 1.
     */
    public void setVolume(float volume) {
        verifyAccess();

        if(port.isDisposed()) {
            throw new IllegalStateException();
        }

        // Values are clamped to 0..1: 1.5 becomes 1.0 and -0.2 becomes 0.0.
        this.volume = Math.max(Math.min(volume, 1.0f), 0.0f);
        port.setVolume(this.volume);
    }

    /* (non-Javadoc)
     * @see appfront.runtime.Disposable#dispose()
     */
    @Override
    public void dispose() {
        verifyAccess();

        // This check makes dispose idempotent, so the registry entry is removed only once.
        if(!port.isDisposed()) {
            port.dispose();
            DisposableRegistry.unregister(this);
        }
    }

    /* (non-Javadoc)
     * @see appfront.runtime.Disposable#isDisposed()
     */
    @Override
    public boolean isDisposed() {
        verifyAccess();
        return port.isDisposed();
    }
}
