/*
 * Handles application lifecycle events. At launch it roots a navigation controller at the opening
 * screen, initializes sound, loads tide constants from an asset, acquires a multicast lock,
 * suppresses sleep and applies brightness. Entering the background allows sleep again and closes
 * the TCP connection. Entering the foreground, resigning active and each pointer-start event
 * reapply brightness, and foreground entry also suppresses sleep again. Termination releases the
 * multicast lock, clears cached images and finishes echo info.
 */
package jp.co.fendavex.tankenmarusmart;

import appfront.application.Application;
import appfront.application.ApplicationDelegate;
import appfront.application.ApplicationLaunchOptions;
import appfront.application.ApplicationMain;
import appfront.event.Event;
import appfront.event.EventType;
import appfront.ui.NavigationController;

import java.io.IOException;

import jp.co.fendavex.tankenmarusmart.manager.NativeManagerImpl;
import jp.co.fendavex.tankenmarusmart.util.BrightnessUtil;
import jp.co.fendavex.tankenmarusmart.util.LOG;
import jp.co.fendavex.tankenmarusmart.view.manager.DataManager;
import jp.co.fendavex.tankenmarusmart.view.manager.FileManager;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;
import jp.co.fendavex.tankenmarusmart.view.manager.SoundManager;
import jp.co.fendavex.tankenmarusmart.view.screen.OpeningViewController;
import jp.co.fendavex.tankenmarusmart.view.util.TideUtil;

public class TankenmaruDelegate extends ApplicationDelegate {

    private ApplicationMain mApplicationMain;

    public TankenmaruDelegate(ApplicationMain activity) {
        this.mApplicationMain = activity;
    }

    @Override
    public void applicationDidFinishLaunching(Application application, ApplicationLaunchOptions launch) {
        super.applicationDidFinishLaunching(application, launch);

        NavigationController navi = new NavigationController(new OpeningViewController());
        getWindow().setRootViewController(navi);

        SoundManager.getInstance().init();
        try {
            // A missing or unreadable constants file is only logged, so launch goes on.
            TideUtil.loadConstants(getApplicationMain().getAssets().open(TideUtil.CONSTANTS_FILE));
        } catch (IOException e) {
            LOG.w("tide constants", e);
        }
        // Acquire here and release at termination each build a fresh NativeManagerImpl over the
        // same ApplicationMain.
        new NativeManagerImpl(getApplicationMain()).acquireMulticastLock();

        //スリープ抑止
        BrightnessUtil.idleTimerControl(true);
        BrightnessUtil.setBrightness();
    }

    @Override
    public void applicationWillTerminate(Application application) {
        new NativeManagerImpl(getApplicationMain()).releaseMulticastLock();
        ResourceManager.getInstance().clearImage();
        FileManager.getInstance().finishEchoInfo(null);
    }

    @Override
    public void applicationDidBecomeActive(Application application) {
        super.applicationDidBecomeActive(application);
    }

    @Override
    public void applicationWillResignActive(Application application) {
        super.applicationWillResignActive(application);
        BrightnessUtil.setBrightness();
    }

    @Override
    public void applicationWillEnterForeground(Application application) {
        super.applicationWillEnterForeground(application);
        //スリープ抑止
        BrightnessUtil.idleTimerControl(true);

        BrightnessUtil.setBrightness();
    }

    @Override
    public void applicationDidEnterBackground(Application application) {
        super.applicationDidEnterBackground(application);
        // Sleep is allowed only while in the background; applicationWillEnterForeground suppresses
        // it again.
        BrightnessUtil.idleTimerControl(false);
        // TCP切断
        DataManager.getInstance().getConnection().closeTcp();
    }

    @Override public void applicationDidSendEvent(Application application, Event event) {
        super.applicationDidSendEvent(application, event);
        // Each pointer start reapplies brightness.
        if (event.getType() == EventType.POINTER_START) {
            BrightnessUtil.setBrightness();
        }
    }

    public ApplicationMain getApplicationMain() {
        return mApplicationMain;
    }
}
