/*
 * Application entry point that installs the platform log and executor implementations and returns
 * a TankenmaruDelegate, skipping the provider removal and status bar setup that Ios performs.
 */
package jp.co.fendavex.tankenmarusmart;

import appfront.application.ApplicationDelegate;
import appfront.application.ApplicationMain;

import jp.co.fendavex.tankenmarusmart.util.PlatformExecutor;
import jp.co.fendavex.tankenmarusmart.util.PlatformExecutorImpl;
import jp.co.fendavex.tankenmarusmart.util.PlatformLog;
import jp.co.fendavex.tankenmarusmart.util.PlatformLogImpl;

public class MainActivity extends ApplicationMain {

    @Override
    protected ApplicationDelegate createApplicationDelegate() {
        PlatformLog.setInstance(new PlatformLogImpl());
        PlatformExecutor.setInstance(new PlatformExecutorImpl());
        return new TankenmaruDelegate(this);
    }
}
