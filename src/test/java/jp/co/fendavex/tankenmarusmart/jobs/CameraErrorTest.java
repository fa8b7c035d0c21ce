package jp.co.fendavex.tankenmarusmart.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import host.MainLoop;

/** J15, the error path: カメラ in the menu, on a device without a rear camera, shows the camera error dialog. */
@RunWith(RobolectricTestRunner.class)
public class CameraErrorTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void cameraWithoutRearCameraShowsTheErrorDialog() throws Exception {
        Live.start(1);
        Live.tapEcho();
        assertTrue(App.tap("カメラ"));
        assertNotNull(Live.await("ご使用の端末では写真撮影機能は利用できません。", 3000));
        assertNotNull(App.find("カメラ起動"));
        // The menu closed before the dialog came up.
        Live.tapShown("OK", 1000);
        MainLoop.run(1000);
        assertNull(App.find("カメラ起動"));
        assertNull(App.find("カメラ"));
        assertNotNull(App.find("設定"));
    }
}
