package com.lanrotro.appfront.graphics;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import appfront.executor.ExecutorInternal;
import appfront.executor.Future;
import appfront.executor.Priority;

import com.lanrotro.appfront.Lifecycle;
import com.lanrotro.appfront.layer.Layer2;
import com.lanrotro.appfront.layer.PlatformLayerFactory;
import com.lanrotro.appfront.layer.displaylist.DisplayListContextNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * With no renderer GL context (EGL context 0 from the renderer stand-in), texture requests end at
 * once instead of waiting for an uploader that never comes.
 */
@RunWith(RobolectricTestRunner.class)
public class TextureManagerTest {

    @Test
    public void withoutGlContextTextureRequestsEndWithoutBlocking() {
        ExecutorInternal executor = new ExecutorInternal(true);
        try {
            TextureManager manager = new TextureManager();
            manager.start(new DisplayListContextNative(new PlatformLayerFactory(), 0, 1) {}, Lifecycle.NO_OP,
                    true, false, false);
            assertNull(manager.uploader);

            TextRenderer renderer = new TextRenderer(manager, RuntimeEnvironment.getApplication(), 1);
            BitmapCanvas canvas = renderer.createSurface(4, 4, 1, ColorFormat.RGBA);
            canvas.onStart();
            Future<Layer2> preload = canvas.preload(Priority.SEND);
            // Waits on the SEND latch, which must already be open.
            assertNull(canvas.getClipRegion());
            while (executor.dispatch()) {
            }
            assertTrue(preload.isDone() && !preload.isSuccess());
            canvas.onStop();
            renderer.clear();
        } finally {
            executor.shutdownNow();
        }
    }
}
