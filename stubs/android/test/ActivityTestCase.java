/*
 * Stand-in for android.test.ActivityTestCase of the device's android.test library (the jar that the build compiles
 * against holds only stubs): the activity under test.
 */
package android.test;

import android.app.Activity;

public abstract class ActivityTestCase extends InstrumentationTestCase {

    private Activity activity;

    protected Activity getActivity() {
        return activity;
    }

    protected void setActivity(Activity activity) {
        this.activity = activity;
    }
}
