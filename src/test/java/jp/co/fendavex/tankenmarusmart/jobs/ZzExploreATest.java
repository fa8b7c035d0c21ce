package jp.co.fendavex.tankenmarusmart.jobs;

import jp.co.fendavex.tankenmarusmart.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.App;
import host.MainLoop;
import unit.FishFinderUnit;

@RunWith(RobolectricTestRunner.class)
public class ZzExploreATest {

    @After
    public void tearDown() {
        App.stopUnit();
    }

    static void dumpAndroid(android.view.View v, String ind) {
        System.out.println("AV " + ind + v.getClass().getName() + " shown=" + v.isShown() + " vis=" + v.getVisibility());
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dumpAndroid(g.getChildAt(i), ind + "  ");
        }
    }

    @Test
    public void explore() throws Exception {
        FishFinderUnit unit = App.startUnit(3);
        long t0 = System.currentTimeMillis();
        App.start(MainActivity.class, 7000);
        for (int i = 0; i < 60 && App.find("はい") == null; i++) {
            MainLoop.run(100);
        }
        System.out.println("T " + (System.currentTimeMillis() - t0));
        System.out.println(App.dump());
        App.tap("はい");
        MainLoop.run(500);
        System.out.println("T " + (System.currentTimeMillis() - t0));
        System.out.println(App.dump());
        appfront.ui.View field = App.find("");
        App.tap(App.centre(field).x(), App.centre(field).y());
        System.out.println("FIELD " + field + " " + App.centre(field));
        MainLoop.run(500);
        if (field instanceof appfront.ui.TextField) System.out.println("EDITING " + ((appfront.ui.TextField) field).isEditing());
        dumpAndroid(App.controller.get().getWindow().getDecorView(), "");
        System.out.println("TYPE " + App.type("1234"));
        System.out.println(App.dump());
        App.tap("OK");
        MainLoop.run(1500);
        System.out.println("T " + (System.currentTimeMillis() - t0));
        System.out.println(App.dump());
        App.tap("OK");
        MainLoop.run(2000);
        System.out.println("T " + (System.currentTimeMillis() - t0));
        System.out.println(App.dump());
        System.out.println("KEY " + jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager.getInstance().getMyPairingKey());
    }
}
