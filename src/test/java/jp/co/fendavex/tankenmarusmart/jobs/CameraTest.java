/*
 * Enables the camera system feature in Robolectric's package manager, taps カメラ in the echo menu
 * and checks that the activity started an image-capture intent.
 */
package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.App;
import host.MainLoop;

/** J15: カメラ in the menu starts the rear camera's capture (CameraErrorTest: the device without one). */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void cameraWithRearCameraStartsTheCapture() throws Exception {
        // Set before Live.start, so the feature is already present when the tap checks for a
        // camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Live.start(1);
        Live.tapEcho();
        assertTrue(App.tap("カメラ"));
        MainLoop.run(1500);
        // カメラ起動 comes with the error dialog shown on a device without a camera, so its absence
        // means the error path was not taken.
        assertNull(App.find("カメラ起動"));
        // Robolectric records activities started from the activity, and the next one must be the
        // capture request.
        Intent capture = shadowOf(App.controller.get()).getNextStartedActivity();
        assertNotNull(capture);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
    }
}
