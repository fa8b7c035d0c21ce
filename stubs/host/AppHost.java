/*
 * The stand-in host's start command (Robolectric plays Android here): starts the app's activity (MainActivity, or
 * the class named by -Dapp.activity, e.g. jp.co.fendavex.tankenmarusmart.Ios) with the manifest and assets, keeps
 * its main looper running, and reads commands from standard input, one a line:
 *   tap TEXT | tap X Y          long-press TEXT | long-press X Y     drag X1 Y1 X2 Y2     pinch X Y FROM TO
 *   type TEXT    enter    back    home    resume    dump    wait SECONDS    wifi SSID | wifi off    quit
 * Coordinates are in the app's points. The app reaches the fish-finder unit at -Dtankenmaru.server.address
 * (127.0.0.1 unless set).
 */
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appfront.math.Point;
import appfront.ui.View;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    private static final String EOF = "\u0000eof";

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppHost.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void run() throws Exception {
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
            }
            lines.add(EOF);
        }, "host-stdin");
        reader.setDaemon(true);
        reader.start();

        String name = System.getProperty("app.activity", "jp.co.fendavex.tankenmarusmart.MainActivity");
        App.start((Class<? extends Activity>) Class.forName(name), 500);
        System.out.println("host: " + name + " started");
        while (true) {
            String line = lines.poll();
            if (line == null) {
                MainLoop.run(20);
                continue;
            }
            if (line.equals(EOF) || line.trim().equals("quit")) {
                return;
            }
            try {
                System.out.println(execute(line.trim()));
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
    }

    static String execute(String line) {
        String[] w = line.split("\\s+", 2);
        String rest = w.length > 1 ? w[1] : "";
        String[] n = rest.split("\\s+");
        switch (w[0]) {
        case "tap":
            return at(rest, n, 0) ? "ok" : "not found: " + rest;
        case "long-press":
            return at(rest, n, 1200) ? "ok" : "not found: " + rest;
        case "drag":
            App.drag(f(n[0]), f(n[1]), f(n[2]), f(n[3]));
            return "ok";
        case "pinch":
            App.pinch(f(n[0]), f(n[1]), f(n[2]), f(n[3]));
            return "ok";
        case "type":
            return App.type(rest) ? "ok" : "no text field is being edited";
        case "enter":
            return App.enter() ? "ok" : "no text field is being edited";
        case "back":
            App.back();
            return "ok";
        case "home":
            App.home();
            return "ok";
        case "resume":
            App.resume();
            return "ok";
        case "dump":
            return App.dump();
        case "wait":
            MainLoop.run((long) (Double.parseDouble(rest) * 1000));
            return "ok";
        case "wifi":
            App.connectWifi(rest.equals("off") ? null : rest);
            return "ok";
        case "":
            return "";
        default:
            return "unknown command: " + line;
        }
    }

    private static boolean at(String rest, String[] n, long press) {
        float x, y;
        if (n.length == 2 && n[0].matches("-?[0-9.]+") && n[1].matches("-?[0-9.]+")) {
            x = f(n[0]);
            y = f(n[1]);
        } else {
            View view = App.find(rest);
            if (view == null) {
                return false;
            }
            Point p = App.centre(view);
            x = p.x();
            y = p.y();
        }
        if (press == 0) {
            App.tap(x, y);
        } else {
            App.longPress(x, y, press);
        }
        return true;
    }

    private static float f(String s) {
        return Float.parseFloat(s);
    }
}
