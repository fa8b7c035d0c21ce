package jp.co.fendavex.tankenmarusmart.jobs;

import jp.co.fendavex.tankenmarusmart.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import host.MainLoop;

@RunWith(RobolectricTestRunner.class)
public class ZzExploreETest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    @Test
    public void explore() throws Exception {
        OwnerConnection.connectWithStoredKey();
        OwnerConnection.tap("設定");
        OwnerConnection.tap("魚探設定");
        MainLoop.run(2500);
        System.out.println("FF\n" + App.dump());
        OwnerConnection.tap("戻る");
        MainLoop.run(1000);
        OwnerConnection.tap("地域");
        MainLoop.run(1500);
        System.out.println("AREA\n" + App.dump());
        OwnerConnection.tap("戻る");
        MainLoop.run(1000);
        OwnerConnection.reveal("ヘルプ");
        System.out.println("REVEALED\n" + App.dump());
    }
}
