/*
 * Handles broadcasts by turning the intent into launch options. If an ApplicationMain is running,
 * the options go to it; otherwise the package's launcher activity class is created reflectively as
 * an ApplicationMain and its runtime is started with them. Intents whose extras cannot be read are
 * logged and dropped.
 */
package appfront.application;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.lanrotro.appfront.Throwables;

public class BackgroundReceiver extends BroadcastReceiver {

    //Start a component to handle a broadcast intent, even if the app is not currently running.
    @Override public void onReceive(Context parent, Intent intent) {
        // Any exception while reading the extras is printed, and the broadcast is ignored.
        try {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Forces the extras to be unparcelled so a malformed bundle fails here.
                bundle.containsKey(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        assert parent != null;
        ApplicationLaunchOptions launchOptions = ApplicationMain.optionsFromIntent(intent);
        // The static current field holds the running ApplicationMain, if there is one.
        if (ApplicationMain.current != null) {
            ApplicationMain.current.applyLaunchOptions(parent, launchOptions);
        } else {
            try {
                // The launcher class needs an accessible no-arg constructor and must extend
                // ApplicationMain, or the cast fails.
                Class<?> launcherClass = Class.forName(findLauncherActivity(parent));
                ApplicationMain appMain = (ApplicationMain) launcherClass.newInstance();
                ComponentName launcherComponent = new ComponentName(parent, launcherClass);
                appMain
                    .startRuntime(parent,
                                  launchOptions,
                                  null,
                                  launcherComponent);
            } catch (Exception e) {
                // Reflection and package lookup failures are rethrown unchecked.
                throw Throwables.sneakyError(e);
            }
        }
    }

    /**
     * Builds a MAIN/LAUNCHER intent for each declared activity and returns the first one that
     * resolves. A name beginning with "." gets the package prepended, so ".Main" in "com.x"
     * becomes "com.x.Main".
     */
    static String findLauncherActivity(Context context)
        throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = context
            .getPackageManager()
            .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_ACTIVITIES);

        for (ActivityInfo info : packageInfo.activities) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(info.packageName, info.name));
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
            if (resolveInfo != null) {
                String activityName = resolveInfo.activityInfo.name;
                return activityName.startsWith(".")
                    ? resolveInfo.activityInfo.packageName + activityName
                    : activityName;
            }
        }

        // Reached when no declared activity resolves as a launcher.
        throw new IllegalStateException("Activity not found");
    }
}
