/*
 * Stand-in for the device's EGL (the GPU driver behind javax.microedition.khronos.egl), which the JVM does not
 * have: a Robolectric shadow of com.lanrotro.appfront.graphics.EglSurfaceContext on a machine with no EGL display.
 * Starting the off-screen context fails as eglGetDisplay would there, so the renderer runs without one.
 */
package renderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lanrotro.appfront.graphics.EglSurfaceContext", isInAndroidSdk = false)
public class ShadowEglSurfaceContext {

    @Implementation
    protected void __constructor__(long contextHandle) {
    }

    @Implementation
    protected void onBegin() {
        throw new RuntimeException("eglGetDisplay failed");
    }

    @Implementation
    protected void onEnd() {
    }
}
