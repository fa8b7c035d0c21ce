/*
 * Stand-in for android.test.InstrumentationTestCase of the device's android.test library (the jar that the build
 * compiles against holds only stubs): the instrumentation handed in, runTestOnUiThread on its main thread, and
 * launchActivityWithIntent.
 */
package android.test;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

import junit.framework.TestCase;

public class InstrumentationTestCase extends TestCase {

    private Instrumentation instrumentation;

    public final void injectInstrumentation(Instrumentation instrumentation) {
        this.instrumentation = instrumentation;
    }

    public Instrumentation getInstrumentation() {
        return instrumentation;
    }

    /** Runs the runnable on the main thread and rethrows what it threw. */
    public void runTestOnUiThread(final Runnable r) throws Throwable {
        final Throwable[] thrown = new Throwable[1];
        instrumentation.runOnMainSync(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        if (thrown[0] != null) {
            throw thrown[0];
        }
    }

    @SuppressWarnings("unchecked")
    public final <T extends Activity> T launchActivityWithIntent(String pkg, Class<T> activityCls, Intent intent) {
        intent.setClassName(pkg, activityCls.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        T activity = (T) instrumentation.startActivitySync(intent);
        instrumentation.waitForIdleSync();
        return activity;
    }
}
