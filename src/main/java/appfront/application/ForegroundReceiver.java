package appfront.application;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrotro.appfront.Throwables;

/**
 * Handles foreground intent receiving. The basic flow for intent handling is:
 * <p>
 * <pre>
 * onReceive()
 *  +-> No ApplicationMain instance is active?
 *      |
 *      +-> Store the Intent in hidden extra attributes and launch the main activity
 *
 *  +-> ApplicationMain instance is active?
 *      |
 *      +-> Launch the main activity
 *      +-> ApplicationMain.applyLaunchOptions()
 * </pre>
 */
public class ForegroundReceiver extends BroadcastReceiver {
    /**
     * Extra keys put on the launch intent when no ApplicationMain instance is active. Prefixing
     * them with this class's name keeps them apart from any other extras the launch intent
     * carries.
     */
    public final static String RECEIVER_MARKER = ForegroundReceiver.class.getName() + ".marker";
    public final static String RECEIVER_ACTION = ForegroundReceiver.class.getName() + ".action";
    public final static String RECEIVER_URI = ForegroundReceiver.class.getName() + ".uri";
    public final static String RECEIVER_EXTRAS = ForegroundReceiver.class.getName() + ".extra";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Force the extras to unparcel; if that throws, the intent is dropped
        try {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                bundle.containsKey(null);
            }
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
            return;
        }

        Intent activityLaunch = new Intent(Intent.ACTION_MAIN);
        activityLaunch.addCategory(Intent.CATEGORY_LAUNCHER);

        try {
            // Unlike the unparcel failure above, a failure to find or load the launcher class is
            // not swallowed; it is thrown on out of onReceive.
            activityLaunch.setComponent(new ComponentName(context, Class.forName(BackgroundReceiver.findLauncherActivity(context))));
        }
        catch ( Exception ex ) {
            throw Throwables.sneakyError(ex);
        }
        // A receiver's Context is not an Activity, so NEW_TASK is required to start an activity
        // from here. RESET_TASK_IF_NEEDED makes the launch behave like one from the home screen.
        activityLaunch.setFlags(
                  Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
        );

        if ( null != ApplicationMain.current ) {
            // The activity is brought up first, then the options go straight to the running
            // instance; on this path nothing is copied into the launch intent's extras.
            context.startActivity(activityLaunch);

            ApplicationLaunchOptions launchOpts = ApplicationMain.optionsFromIntent(intent);
            ApplicationMain.current.applyLaunchOptions(context, launchOpts);
            return;
        }

        // No active instance: launch the main activity and pass the intent's details
        // along in extras
        activityLaunch.putExtra(RECEIVER_MARKER, true);
        if ( null != intent.getAction() ) {
            activityLaunch.putExtra(RECEIVER_ACTION, intent.getAction());
        }
        if ( null != intent.getData() ) {
            // The URI travels as its string form, while the extras Bundle is passed along as is.
            activityLaunch.putExtra(RECEIVER_URI, intent.getData().toString());
        }
        if ( null != intent.getExtras() ) {
            activityLaunch.putExtra(RECEIVER_EXTRAS, intent.getExtras());
        }
        context.startActivity(activityLaunch);
    }
}
