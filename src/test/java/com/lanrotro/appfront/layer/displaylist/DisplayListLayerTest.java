package com.lanrotro.appfront.layer.displaylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import appfront.executor.Executor;
import appfront.executor.ExecutorInternal;
import appfront.layer.Layer;
import appfront.math.Rect;
import appfront.math.Transform;
import appfront.ui.Window;

import com.lanrotro.appfront.AnimationContext;
import com.lanrotro.appfront.ExecutorLoop;
import com.lanrotro.appfront.graphics.FontProviderHolder;
import com.lanrotro.appfront.graphics.TextRenderer;
import com.lanrotro.appfront.graphics.TextureManager;
import com.lanrotro.appfront.layer.AndroidRenderContext;
import com.lanrotro.appfront.layer.HostedLayer;
import com.lanrotro.appfront.layer.LayerNode;
import com.lanrotro.appfront.layer.PlatformLayerFactory;
import com.lanrotro.appfront.layer.ScreenLayer;
import com.lanrotro.appfront.layer.WindowFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A window's layer tree as the display list that its swap chain hands to the renderer, set up as
 * the application sets up its rendering: a 640x960 screen at scale 1.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayListLayerTest {
    private ExecutorInternal executor;
    private Recorder swapChain;
    private Window window;

    /** The swap chain, keeping the setup words and the last display list it passes to the renderer. */
    static class Recorder extends DisplayListSwapChainNative {
        final List<Integer> words = new ArrayList<>();
        int frames;
        int[] ints;
        float[] floats;

        Recorder(DisplayListContextNative context) {
            super(context);
        }

        @Override
        public void setIndices(int[] indices, int numIndices) {
            for (int i = 0; i < numIndices; i++) words.add(indices[i]);
            super.setIndices(indices, numIndices);
        }

        @Override
        public void nativeUpdateBatch(int[] indices, int numIndices, float[] vertices, int numFloats, int quadVertices,
                float[] colors, int numColors, short[] tags, int numTags, int nodes, int layers, int transforms,
                int stride) {
            frames++;
            ints = Arrays.copyOf(indices, numIndices);
            floats = Arrays.copyOf(vertices, numFloats);
            super.nativeUpdateBatch(indices, numIndices, vertices, numFloats, quadVertices, colors, numColors, tags,
                    numTags, nodes, layers, transforms, stride);
        }
    }

    @Before
    public void setUp() {
        // A test that starts the application leaves its UI executor on this thread, and its font
        // provider set.
        Executor left = Executor.of(Thread.currentThread());
        if (left != null) left.shutdownNow();
        executor = new ExecutorInternal(true);
        executor.setSignal(new ExecutorLoop() {
            @Override public void scheduleDelayed(double dispatchTime) {}
            @Override public void handleUncaught(Throwable t) { throw new AssertionError(t); }
        });
        Activity activity = Robolectric.setupActivity(Activity.class);
        PlatformLayerFactory factory = new PlatformLayerFactory();
        new ScreenLayer(factory, Rect.create(0, 0, 640, 960), activity.getWindowManager().getDefaultDisplay(),
                activity.getWindow(), activity, true);
        FontProviderHolder.clearProvider();
        FontProviderHolder.setProvider(new TextRenderer(new TextureManager(), activity, 1));
        swapChain = new Recorder(new AndroidRenderContext(factory, AndroidRenderContext.alloc()));
        window = WindowFactory.createWindow(factory, swapChain);
        ((HostedLayer) window.getAdapterOrThrow(LayerNode.class)).setBounds(0, 0, 640, 960, 0);
    }

    @After
    public void tearDown() {
        runTasks();
        FontProviderHolder.clearProvider();
        executor.shutdownNow();
    }

    private void runTasks() {
        while (executor.dispatch()) {
        }
    }

    /** A box at (100, 50), 40x20, half opaque, scaled twice in x, with a sublayer at (5, 6). */
    private Layer addBox() {
        Layer box = new Layer();
        box.setPosition(100, 50);
        box.setSize(40, 20);
        box.setOpacity(0.5f);
        box.setTransform(Transform.createScale(2, 1));
        box.setBackgroundColor(1, 0, 0);
        Layer sublayer = new Layer();
        sublayer.setPosition(5, 6);
        sublayer.setSize(10, 10);
        sublayer.setBackgroundColor(0, 0, 1);
        box.addSublayer(sublayer);
        window.getLayer().addSublayer(box);
        return box;
    }

    @Test
    public void layerTreeIsEncodedAsItsNodesAndDraws() {
        addBox();
        AnimationContext.current().commit();

        // The window's root (translate 1, frame 2) clips to the screen at scale 1; the box is
        // faded, moved, scaled and sized; its sublayer hangs under the box's frame.
        List<String> records = records();
        assertTrue(records.toString(), records.containsAll(Arrays.asList(
                "18 0>1 [0.0, 0.0, 640.0, 960.0, 1.0, 1.0, 0.0, 0.0, 0.0, 1.0, 1.0]",
                "17 1>2 [0.5]",
                "7 2>5 [100.0, 50.0, 0.0]",
                "6 5>6 [2.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0]",
                "8 6>7 [40.0, 20.0, 0.5, 0.5]",
                "7 7>8 [5.0, 6.0, 0.0]")));

        // Each background is one quad of 6 indices, drawn with its frame node and, in the box, the
        // box's opacity node, in the uniforms of those names.
        Map<Integer, String> names = uniformNames();
        List<String> draws = new ArrayList<>();
        int[] ints = swapChain.ints;
        for (int i = 0; i + 3 < ints.length; i++) {
            if ((ints[i] == 3 || ints[i] == 4) && names.containsKey(ints[i + 1])) {
                draws.add(names.get(ints[i + 1]) + "=" + ints[i + 2]);
            } else if (ints[i] == 46 && ints[i + 1] == 4 && ints[i + 3] == 5123) {
                draws.add("draw " + ints[i + 2]);
            }
        }
        assertEquals(Arrays.asList("uTransform=2", "draw 6", "uTransform=7", "uBrightness=2", "draw 6",
                "uTransform=9", "draw 6"), draws);
    }

    @Test
    public void changedLayerReachesTheRenderer() {
        Layer box = addBox();
        AnimationContext.current().commit();
        int frames = swapChain.frames;

        // The next commit hands the renderer a new display list, without the box.
        box.removeFromSuperlayer();
        AnimationContext.current().commit();
        assertTrue(swapChain.frames > frames);
        assertFalse(records().toString(), records().contains("7 2>5 [100.0, 50.0, 0.0]"));
    }

    /**
     * The node records at the head of the frame, each as "code parent>key [floats]": 7 translate,
     * 6 matrix, 8 frame, 17 opacity, 18 clip.
     */
    private List<String> records() {
        List<String> out = new ArrayList<>();
        int[] ints = swapChain.ints;
        for (int i = 0, f = 0; ; ) {
            int code = ints[i], head, chains, floats;
            switch (code) {
                case 7: head = 4; chains = 1; floats = 3; break;
                case 6: head = 4; chains = 2; floats = 17; break;
                case 8: head = 3; chains = 2; floats = 4; break;
                case 17: head = 3; chains = 1; floats = 1; break;
                case 18: head = 4; chains = 1; floats = 11; break;
                default: return out;
            }
            out.add(code + " " + ints[i + 1] + ">" + ints[i + 2] + " "
                    + Arrays.toString(Arrays.copyOfRange(swapChain.floats, f, f + floats)));
            i += head;
            for (int c = 0; c < chains; c++) i += 1 + ints[i];
            f += floats;
        }
    }

    /** Uniform locations by name, from the setup words (50 location program name). */
    private Map<Integer, String> uniformNames() {
        Map<Integer, String> names = new HashMap<>();
        List<Integer> w = swapChain.words;
        for (int i = 0; i < w.size(); ) {
            int code = w.get(i);
            if (code == 49 || code == 50 || code == 53) {
                int at = code == 53 ? i + 2 : i + 3, length = w.get(at);
                ByteBuffer bytes = ByteBuffer.allocate(length + 4).order(ByteOrder.nativeOrder());
                for (int k = 0; k <= length / 4; k++) bytes.putInt(w.get(at + 1 + k));
                if (code == 50) names.put(w.get(i + 1), new String(bytes.array(), 0, length));
                i = at + 2 + length / 4;
            } else {
                i += code == 41 || code == 32 ? 3 : 2;
            }
        }
        return names;
    }
}
