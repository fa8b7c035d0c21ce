/*
 * Application entry point. Before building the delegate it removes the AndroidOpenSSL security
 * provider, sets a light status bar style, and installs the platform log and executor
 * implementations. It then returns a TankenmaruDelegate.
 */
package jp.co.fendavex.tankenmarusmart;

import appfront.application.Application;
import appfront.application.ApplicationDelegate;
import appfront.application.ApplicationMain;
import appfront.ui.StatusBarStyle;

import java.security.Security;

import jp.co.fendavex.tankenmarusmart.util.PlatformExecutor;
import jp.co.fendavex.tankenmarusmart.util.PlatformExecutorImpl;
import jp.co.fendavex.tankenmarusmart.util.PlatformLog;
import jp.co.fendavex.tankenmarusmart.util.PlatformLogImpl;

public class Ios extends ApplicationMain {

    @Override
    protected ApplicationDelegate createApplicationDelegate() {
        // Security.removeProvider does nothing when no provider has this name.
        Security.removeProvider("AndroidOpenSSL");
        Application.getSharedApplication().setStatusBarStyle(StatusBarStyle.LIGHT_CONTENT);
        PlatformLog.setInstance(new PlatformLogImpl());
        PlatformExecutor.setInstance(new PlatformExecutorImpl());
        return new TankenmaruDelegate(this);
    }
}
