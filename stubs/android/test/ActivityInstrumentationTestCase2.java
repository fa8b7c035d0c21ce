/*
 * Stand-in for android.test.ActivityInstrumentationTestCase2 of the device's android.test library (the jar that the
 * build compiles against holds only stubs): getActivity starts the activity through the instrumentation on first
 * use, tearDown finishes it.
 */
package android.test;

import android.app.Activity;
import android.content.Intent;

public abstract class ActivityInstrumentationTestCase2<T extends Activity> extends ActivityTestCase {

    private final Class<T> activityClass;

    public ActivityInstrumentationTestCase2(Class<T> activityClass) {
        this.activityClass = activityClass;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T getActivity() {
        Activity activity = super.getActivity();
        if (activity == null) {
            activity = launchActivityWithIntent(getInstrumentation().getTargetContext().getPackageName(),
                    activityClass, new Intent(Intent.ACTION_MAIN));
            setActivity(activity);
        }
        return (T) activity;
    }

    @Override
    protected void tearDown() throws Exception {
        Activity activity = super.getActivity();
        if (activity != null) {
            activity.finish();
            setActivity(null);
        }
        super.tearDown();
    }
}
