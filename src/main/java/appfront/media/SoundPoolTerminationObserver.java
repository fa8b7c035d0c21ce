package appfront.media;

import appfront.application.ApplicationStateNotification;
import appfront.application.ApplicationStateObserver;

class SoundPoolTerminationObserver extends ApplicationStateObserver {

    /**
     * Holds a reference to the current instance to know whether calling
     * {@code applicationWillTerminate} results in a state change or not.
     */
    private SoundPool instance = SoundPool.instance;

    @Override
    public void applicationWillTerminate(ApplicationStateNotification sender) {
        super.applicationWillTerminate(sender);

        // Clears the shared instance only if it is still the captured pool, so an older observer
        // cannot drop a newer pool.
        if(instance == SoundPool.instance) {
            SoundPool.instance = null;
        }
    }
}
