/*
 * Part of the stand-in host (Robolectric plays Android here): starts an activity of the app as Android would, does
 * the device's part (a Wi-Fi network with an SSID, the surface, window focus, the IME, going to the background and
 * back), and drives the app through its own input path: taps, drags and keys go into the renderer stand-in's input
 * queue (while a text field is being edited, its editing window takes the touches first, as on the device), typed
 * text into the text field's EditText as an IME would put it. The screen is read as the app's view tree.
 */
package host;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import appfront.application.Application;
import appfront.math.Point;
import appfront.math.Rect;
import appfront.ui.ButtonBase;
import appfront.ui.Control;
import appfront.ui.Label;
import appfront.ui.Slider;
import appfront.ui.TextField;
import appfront.ui.View;
import appfront.ui.Window;
import jp.co.fendavex.tankenmarusmart.Constants;
import jp.co.fendavex.tankenmarusmart.view.component.OutlineLabel;
import unit.FishFinderUnit;

import static org.robolectric.Shadows.shadowOf;

import renderer.ShadowAndroidRenderContext;

public final class App {

    /** The SSID of the unit's Wi-Fi network. */
    public static final String SSID = "TANKENMARU-UNIT";

    public static ActivityController<? extends Activity> controller;
    /** The stand-in unit that startUnit started, or null. */
    public static FishFinderUnit unit;
    /** The text field's editing window that took the current touch's start, or null when the app took it. */
    private static android.app.Dialog touchWindow;
    private static long touchDown;

    private App() {
    }

    /**
     * Starts the activity as Android would, with the app pointed at the unit on this machine, then runs the main
     * looper for the given time.
     */
    public static Activity start(Class<? extends Activity> activityClass, long millis) {
        Constants.SERVER_ADDRESS = System.getProperty("tankenmaru.server.address", "127.0.0.1");
        connectWifi(SSID);
        controller = Robolectric.buildActivity(activityClass).setup();
        Activity activity = controller.get();
        SurfaceHolder holder = new Holder(activity);
        SurfaceHolder.Callback callback = (SurfaceHolder.Callback) activity;
        callback.surfaceCreated(holder);
        android.graphics.Rect frame = holder.getSurfaceFrame();
        callback.surfaceChanged(holder, PixelFormat.RGBA_8888, frame.width(), frame.height());
        activity.onWindowFocusChanged(true);
        MainLoop.run(millis);
        return activity;
    }

    /**
     * Starts the stand-in fish-finder unit on 127.0.0.1, on free ports that the app is pointed at, sending echoes
     * of the given product type. Call it before start.
     */
    public static FishFinderUnit startUnit(int productType) throws java.io.IOException {
        int tcpPort;
        int udpPort;
        try (java.net.ServerSocket tcp = new java.net.ServerSocket(0);
             java.net.DatagramSocket udp = new java.net.DatagramSocket(0)) {
            tcpPort = tcp.getLocalPort();
            udpPort = udp.getLocalPort();
        }
        Constants.SERVER_TCP_PORT = tcpPort;
        Constants.MY_UDP_RECEIVE_PORT = udpPort;
        unit = new FishFinderUnit("127.0.0.1", tcpPort, udpPort);
        unit.productType = productType;
        unit.start();
        return unit;
    }

    /** Stops the stand-in unit, if one was started. */
    public static void stopUnit() {
        if (unit != null) {
            unit.stop();
            unit = null;
        }
    }

    /** Reports the device on a connected Wi-Fi network with the given SSID, or on no network when it is null. */
    public static void connectWifi(String ssid) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                ssid != null ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                ssid != null ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(connectivity).setActiveNetworkInfo(ssid != null ? info : null);
        WifiInfo wifiInfo = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        if (ssid != null) {
            // Without an SSID the info reports "<unknown ssid>" as Android does; a set one would come back quoted.
            shadowOf(wifiInfo).setSSID("\"" + ssid + "\"");
        }
        shadowOf(wifi).setConnectionInfo(wifiInfo);
    }

    /** The activity goes to the background, as when the device's home button is pressed. */
    public static void home() {
        controller.pause().stop();
        MainLoop.run(100);
    }

    /** The activity comes back to the foreground. */
    public static void resume() {
        controller.restart().resume();
        MainLoop.run(100);
    }

    public static Window window() {
        return Application.getSharedApplication().getWindow();
    }

    /** The value of a private field, read as the screen shows it: the views keep no getter for it. */
    private static Object field(Class<?> type, String name, Object owner) {
        try {
            java.lang.reflect.Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text a view shows: a label's text, a button's title, a text field's text, an outlined label's text. */
    public static String text(View view) {
        if (view instanceof OutlineLabel) {
            return (String) field(OutlineLabel.class, "mText", view);
        }
        if (view instanceof Label) {
            return ((Label) view).getText();
        }
        if (view instanceof ButtonBase) {
            return ((ButtonBase) view).getTitleLabel().getText();
        }
        if (view instanceof TextField) {
            return ((TextField) view).getText();
        }
        return null;
    }

    /** The topmost visible view whose text is the given one, or null. Buttons are found by their titles. */
    public static View find(String text) {
        View[] found = new View[1];
        visit(window(), text, found);
        return found[0];
    }

    private static void visit(View view, String text, View[] found) {
        if (view.isHidden() || view.getAlpha() == 0) {
            return;
        }
        String shown = text(view);
        if (shown != null && shown.equals(text) && !(view instanceof Label && view.getSuperview() instanceof ButtonBase)) {
            found[0] = view;
        }
        if (view instanceof ButtonBase) {
            return;
        }
        for (View child = view.getFirstSubview(); child != null; child = child.getNextSiblingView()) {
            visit(child, text, found);
        }
    }

    /** The centre of a view, in window coordinates. */
    public static Point centre(View view) {
        Rect r = view.convertRectToView(view.getBounds(), null);
        return Point.create(r.x() + r.width() / 2, r.y() + r.height() / 2);
    }

    public static boolean tap(String text) {
        View view = find(text);
        if (view == null) {
            return false;
        }
        Point p = centre(view);
        tap(p.x(), p.y());
        return true;
    }

    public static void tap(float x, float y) {
        touch(ShadowAndroidRenderContext.POINTER_START, x, y);
        MainLoop.run(50);
        touch(ShadowAndroidRenderContext.POINTER_END, x, y);
        MainLoop.run(100);
    }

    public static void longPress(float x, float y, long millis) {
        touch(ShadowAndroidRenderContext.POINTER_START, x, y);
        MainLoop.run(millis);
        touch(ShadowAndroidRenderContext.POINTER_END, x, y);
        MainLoop.run(100);
    }

    public static void drag(float x1, float y1, float x2, float y2) {
        touch(ShadowAndroidRenderContext.POINTER_START, x1, y1);
        MainLoop.run(30);
        for (int i = 1; i <= 10; i++) {
            touch(ShadowAndroidRenderContext.POINTER_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
            MainLoop.run(20);
        }
        touch(ShadowAndroidRenderContext.POINTER_END, x2, y2);
        MainLoop.run(100);
    }

    /**
     * One event of a one-finger touch at (x, y) in points. While a text field is being edited, its editing window
     * covers the screen and the whole touch goes to it, as on the device; the app gets an event only when that window
     * does not take it.
     */
    private static void touch(int type, float x, float y) {
        if (type == ShadowAndroidRenderContext.POINTER_START) {
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            touchWindow = dialog != null && dialog.isShowing() && findEditText(dialog.getWindow().getDecorView()) != null
                    ? dialog : null;
            touchDown = SystemClock.uptimeMillis();
        }
        if (touchWindow == null) {
            ShadowAndroidRenderContext.queuePointer(type, x, y, 0);
            return;
        }
        if (!touchWindow.isShowing()) {
            return;
        }
        float scale = controller.get().getResources().getDisplayMetrics().widthPixels / window().getBounds().width();
        int action = type == ShadowAndroidRenderContext.POINTER_START ? MotionEvent.ACTION_DOWN
                : type == ShadowAndroidRenderContext.POINTER_MOVE ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
        MotionEvent event = MotionEvent.obtain(touchDown, SystemClock.uptimeMillis(), action, x * scale, y * scale, 0);
        if (!touchWindow.dispatchTouchEvent(event)) {
            ShadowAndroidRenderContext.queuePointer(type, x, y, 0);
        }
        event.recycle();
    }

    /** Two fingers around (x, y), moving from the first distance apart to the second. */
    public static void pinch(float x, float y, float from, float to) {
        ShadowAndroidRenderContext.queuePointer(ShadowAndroidRenderContext.POINTER_START, x - from / 2, y, 0);
        ShadowAndroidRenderContext.queuePointer(ShadowAndroidRenderContext.POINTER_START, x + from / 2, y, 1);
        MainLoop.run(30);
        for (int i = 1; i <= 10; i++) {
            float d = from + (to - from) * i / 10;
            ShadowAndroidRenderContext.queuePointer(ShadowAndroidRenderContext.POINTER_MOVE, x - d / 2, y, 0);
            ShadowAndroidRenderContext.queuePointer(ShadowAndroidRenderContext.POINTER_MOVE, x + d / 2, y, 1);
            MainLoop.run(20);
        }
        ShadowAndroidRenderContext.queuePointer(ShadowAndroidRenderContext.POINTER_END, x - to / 2, y, 0);
        ShadowAndroidRenderContext.queuePointer(ShadowAndroidRenderContext.POINTER_END, x + to / 2, y, 1);
        MainLoop.run(100);
    }

    /** A key press (down and up) with an android.view.KeyEvent key code. */
    public static void key(int keyCode) {
        ShadowAndroidRenderContext.queueKey(KeyEvent.ACTION_DOWN, keyCode, 0);
        MainLoop.run(30);
        ShadowAndroidRenderContext.queueKey(KeyEvent.ACTION_UP, keyCode, 0);
        MainLoop.run(100);
    }

    public static void back() {
        key(KeyEvent.KEYCODE_BACK);
    }

    /** The EditText of the text field being edited, or null. */
    public static EditText editText() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return findEditText(dialog.getWindow().getDecorView());
        }
        return findEditText(controller.get().getWindow().getDecorView());
    }

    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText && view.isShown()) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types text into the field being edited, as an IME commits it; false when no field is being edited. */
    public static boolean type(String text) {
        EditText edit = editText();
        if (edit == null) {
            return false;
        }
        int start = Math.max(0, edit.getSelectionStart());
        int end = Math.max(start, edit.getSelectionEnd());
        edit.getText().replace(start, end, text);
        MainLoop.run(100);
        return true;
    }

    /** The IME's action key (done, go, next...) on the field being edited. */
    public static boolean enter() {
        EditText edit = editText();
        if (edit == null) {
            return false;
        }
        edit.onEditorAction(edit.getImeOptions() == EditorInfo.IME_NULL ? EditorInfo.IME_ACTION_DONE
                : edit.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        MainLoop.run(100);
        return true;
    }

    /**
     * The visible view tree: class, frame in the window, text and state, one view a line. Within a button, only the
     * views that the app added to it are listed, not the button's own title label and images.
     */
    public static String dump() {
        StringBuilder out = new StringBuilder();
        dump(window(), "", out);
        return out.toString();
    }

    private static void dump(View view, String indent, StringBuilder out) {
        if (view.isHidden() || view.getAlpha() == 0) {
            return;
        }
        Rect r = view.convertRectToView(view.getBounds(), null);
        Class<?> type = view.getClass();
        while (type.isAnonymousClass()) {
            type = type.getSuperclass();
        }
        out.append(indent).append(type.getSimpleName())
                .append(String.format(" (%.0f,%.0f %.0fx%.0f)", r.x(), r.y(), r.width(), r.height()));
        String text = text(view);
        if (text != null && !text.isEmpty()) {
            out.append(" \"").append(text).append('"');
        }
        if (view instanceof Control) {
            Control control = (Control) view;
            if (!control.isEnabled()) {
                out.append(" disabled");
            }
            if (control.isSelected()) {
                out.append(" selected");
            }
            if (control.isHighlighted()) {
                out.append(" highlighted");
            }
            if (view instanceof Slider) {
                out.append(" value=").append(((Slider) view).getValue());
            }
        }
        out.append('\n');
        if (view instanceof TextField) {
            return;
        }
        for (View child = view.getFirstSubview(); child != null; child = child.getNextSiblingView()) {
            if (!isButtonPart(child)) {
                dump(child, indent + "  ", out);
            }
        }
    }

    /** Whether the view is one of a button's own parts (its title label and images), not one that the app added. */
    private static boolean isButtonPart(View view) {
        View button = view.getSuperview();
        return button instanceof ButtonBase && (view == ((ButtonBase) button).getTitleLabel()
                || view == field(ButtonBase.class, "imageView", button)
                || view == field(ButtonBase.class, "backgroundView", button));
    }

    /** A surface of the device's screen size. */
    private static final class Holder implements SurfaceHolder {
        private final android.graphics.Rect frame;

        Holder(Activity activity) {
            android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            frame = new android.graphics.Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
        }

        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public boolean isCreating() { return false; }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public android.graphics.Canvas lockCanvas() { return null; }
        @Override public android.graphics.Canvas lockCanvas(android.graphics.Rect dirty) { return null; }
        @Override public void unlockCanvasAndPost(android.graphics.Canvas canvas) { }
        @Override public android.graphics.Rect getSurfaceFrame() { return frame; }
        @Override public Surface getSurface() { return null; }
    }
}
