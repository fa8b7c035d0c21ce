package jp.co.fendavex.tankenmarusmart.jobs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import host.MainLoop;

@RunWith(RobolectricTestRunner.class)
public class ZzExploreDTest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void explore() throws Exception {
        Live.start(2);
        System.out.println(App.dump());
        App.tap("設定");
        MainLoop.run(1500);
        System.out.println(App.dump());
        System.out.println("BRIGHT " + App.controller.get().getWindow().getAttributes().screenBrightness);
    }
}
