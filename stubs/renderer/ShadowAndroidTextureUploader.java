/*
 * Stand-in for the native half of com.lanrotro.appfront.graphics.AndroidTextureUploader (the renderer library
 * libmain). A Robolectric shadow: the uploader's handle is a counter and uploads do nothing.
 */
package renderer;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lanrotro.appfront.graphics.AndroidTextureUploader", isInAndroidSdk = false)
public class ShadowAndroidTextureUploader {

    @Implementation
    protected static void registerNatives() {
    }

    @Implementation
    protected static long initialize(boolean gralloc) {
        return ShadowAndroidRenderContext.handles.incrementAndGet();
    }

    @Implementation
    protected static void uninitialize(long nativeHandle) {
    }

    @Implementation
    protected static int uploadTexture(long nativeHandle, Bitmap image, int texture, int format, int type,
            int programId, int sourceUniform, int orientationUniform, int textureUniform, int positionAttribute) {
        return 0;
    }
}
