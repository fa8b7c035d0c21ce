package jp.co.fendavex.tankenmarusmart.jobs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import host.MainLoop;

@RunWith(RobolectricTestRunner.class)
public class ZzSnapBTest {
    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Live.start(1);
        System.out.println("SNAPSTART");
        Live.tapEcho();
        App.tap("画像保存");
        for (int i = 0; i < 20; i++) {
            MainLoop.run(250);
            System.out.println("MSG " + Live.message());
        }
        System.out.println("SNAPEND");
        if (true) return;
        App.tap("カメラ");
        MainLoop.run(1500);
        System.out.println(App.dump());
        App.tap("OK");
        MainLoop.run(1500);
        System.out.println(App.dump());
    }
}
