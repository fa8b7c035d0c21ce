/*
 * Checks that drawing on a Context2D changes the right pixels of its backing Bitmap, and that
 * images encode and decode with the expected size, colour and opacity. Setup installs a fresh
 * executor, a device proxy that answers every call with ANDROID, and a text renderer as the global
 * font provider. Teardown removes them again. Every image made through image(), and each decoded
 * image added by hand, goes into a list that teardown disposes. A test paints with canvas(), then
 * reads ARGB ints back through pixel(), where 0 means a pixel that was never painted.
 */
package appfront.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import appfront.device.SystemType;
import appfront.executor.ExecutorInternal;
import appfront.math.Color;

import com.lanrotro.appfront.DeviceInfo;
import com.lanrotro.appfront.DeviceRegistry;
import com.lanrotro.appfront.graphics.FontProviderHolder;
import com.lanrotro.appfront.graphics.TextRenderer;
import com.lanrotro.appfront.graphics.TextureManager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Context2D drawing into canvas images, read back from the bitmap; encoding and decoding images.
 * Native graphics, so that drawing changes pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Context2DTest {
    /**
     * Opaque ARGB values that a red fill and a blue stroke from canvas() must read back as
     * exactly.
     */
    static final int RED = 0xFFFF0000;
    static final int BLUE = 0xFF0000FF;

    /**
     * Made new for each test in setUp and shut down in tearDown, so no queued work outlives a
     * test.
     */
    private ExecutorInternal executor;
    /**
     * Each image listed here is disposed in tearDown.
     */
    private final List<Image> images = new ArrayList<>();

    @Before
    public void setUp() {
        executor = new ExecutorInternal(true);
        // An Android device; the graphics code asks it for nothing else.
        DeviceRegistry.setInstance((DeviceInfo) Proxy.newProxyInstance(DeviceInfo.class.getClassLoader(),
                new Class<?>[] {DeviceInfo.class}, (proxy, method, args) -> SystemType.ANDROID));
        // The font provider sits in a global holder, so tearDown must clear it or later tests
        // would still see it.
        FontProviderHolder.setProvider(new TextRenderer(new TextureManager(), RuntimeEnvironment.getApplication(), 1));
    }

    @After
    public void tearDown() {
        // Images built straight from bytes skip image(), so their tests add them to the list
        // themselves.
        for (Image image : images) {
            image.dispose();
        }
        FontProviderHolder.clearProvider();
        DeviceRegistry.reset();
        executor.shutdownNow();
    }

    /**
     * Builds an image and registers it for disposal, passing the scale and the false flag through
     * unchanged.
     */
    private Image image(int width, int height, float scale) {
        Image image = new Image(width, height, scale, false);
        images.add(image);
        return image;
    }

    /**
     * Scale 1 makes one drawing unit one bitmap pixel, which every pixel coordinate in these tests
     * assumes.
     */
    private Context2D canvas(int width, int height) {
        Context2D context = image(width, height, 1).getContext2D();
        context.setFillStyle(Color.create(1, 0, 0));
        context.setStrokeStyle(Color.create(0, 0, 1));
        return context;
    }

    /**
     * Reads a pixel from the Bitmap the context draws into, as an ARGB int.
     */
    private static int pixel(Context2D context, int x, int y) {
        return context.getAdapter(Bitmap.class).getPixel(x, y);
    }

    /**
     * Copies through duplicate(), so the caller's buffer keeps its position and limit.
     */
    private static byte[] bytes(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        buffer.duplicate().get(bytes);
        return bytes;
    }

    @Test
    public void fillRectFillsAndClearRectClears() {
        Context2D context = canvas(20, 20);
        context.fillRect(0, 0, 10, 10);
        // Clearing x 0..5 of the red 0..10 square leaves (2,5) empty and (7,5) red; (15,5) was
        // never inside the fill.
        context.clearRect(0, 0, 5, 10);
        assertEquals(0, pixel(context, 2, 5));
        assertEquals(RED, pixel(context, 7, 5));
        assertEquals(0, pixel(context, 15, 5));
    }

    @Test
    public void pathsAreFilledAndStroked() {
        Context2D context = canvas(20, 20);
        context.beginPath();
        context.rect(0, 0, 4, 4);
        context.fill();
        context.beginPath();
        context.moveTo(0, 10);
        context.lineTo(20, 10);
        // The line at y = 10 with width 4 covers y 8..12, so (10,9) turns blue and (10,15) stays
        // empty.
        context.setLineWidth(4);
        context.stroke();
        // Line width 4 is still set, so the left edge at x = 12 covers 10..14 and the right edge
        // at 18 covers 16..20; (15,3) lies between the two and stays empty.
        context.strokeRect(12, 0, 6, 6);
        assertEquals(RED, pixel(context, 2, 2));
        assertEquals(BLUE, pixel(context, 10, 9));
        assertEquals(0, pixel(context, 10, 15));
        assertEquals(BLUE, pixel(context, 12, 3));
        assertEquals(0, pixel(context, 15, 3));
    }

    @Test
    public void clipLimitsDrawingUntilRestore() {
        Context2D context = canvas(20, 20);
        context.save();
        context.beginPath();
        context.rect(0, 0, 5, 5);
        // The clip covers only the 5x5 corner, so the 20x20 fill paints just that corner.
        context.clip();
        context.fillRect(0, 0, 20, 20);
        context.restore();
        assertEquals(RED, pixel(context, 2, 2));
        assertEquals(0, pixel(context, 10, 10));
        // After restore() the clip is gone, so a fill at (15,15) paints.
        context.fillRect(15, 15, 5, 5);
        assertEquals(RED, pixel(context, 17, 17));
    }

    @Test
    public void transformsMoveScaleAndRotateDrawing() {
        Context2D context = canvas(40, 20);
        context.save();
        // Translating by 10 moves the 2x2 fill to x 10..12: (11,1) is red and (1,1) is not.
        context.translate(10, 0);
        context.fillRect(0, 0, 2, 2);
        context.restore();
        assertEquals(RED, pixel(context, 11, 1));
        assertEquals(0, pixel(context, 1, 1));

        context.save();
        // Scaling by 2 turns the rect (0,5,2,2) into (0,10,4,4), which covers (3,13).
        context.scale(2, 2);
        context.fillRect(0, 5, 2, 2);
        context.restore();
        assertEquals(RED, pixel(context, 3, 13));

        // setTransform replaces the scale and translation with x + 20, and transform() adds 5
        // more, so the rect lands at x 25..27.
        context.setTransform(1, 0, 0, 1, 20, 0);
        context.transform(1, 0, 0, 1, 5, 0);
        context.fillRect(0, 0, 2, 2);
        assertEquals(RED, pixel(context, 26, 1));
        assertEquals(0, pixel(context, 21, 1));

        // Degrees, as the app passes them: (x, y) turns to (-y, x).
        context.setTransform(1, 0, 0, 1, 10, 10);
        // With the origin at (10,10), the rect's x 0..4 becomes y 10..14 and its y 0..2 becomes x
        // 8..10, so (9,12) is inside and (12,11) is not.
        context.rotate(90);
        context.fillRect(0, 0, 4, 2);
        assertEquals(RED, pixel(context, 9, 12));
        assertEquals(0, pixel(context, 12, 11));
    }

    @Test
    public void textIsDrawnWithinItsMeasuredWidth() {
        Context2D context = canvas(60, 20);
        // With a baseline at y = 16 and size 16, the text fits in the 20-pixel-high canvas.
        context.setTextSize(16);
        float width = context.measureText("HH").getWidth();
        assertTrue(width > 8 && width < 40);
        context.fillText("HH", 0, 16);
        Bitmap bitmap = context.getAdapter(Bitmap.class);
        int inside = 0;
        int outside = 0;
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 60; x++) {
                if (bitmap.getPixel(x, y) != 0) {
                    // One pixel of slack past the measured width leaves room for antialiased glyph
                    // edges.
                    if (x <= width + 1) inside++; else outside++;
                }
            }
        }
        // More than 10 painted pixels shows that the glyphs were actually drawn.
        assertTrue(inside > 10);
        assertEquals(0, outside);
    }

    @Test
    public void pngAndJpegEncodingsReadBack() {
        Context2D context = canvas(8, 6);
        // The whole 8x6 canvas is red, so any sampled pixel should be red.
        context.fillRect(0, 0, 8, 6);

        // PNG is lossless, so the decoded centre pixel must equal RED exactly.
        byte[] encoded = bytes(context.toPNGRepresentation().peek());
        Bitmap png = BitmapFactory.decodeByteArray(encoded, 0, encoded.length);
        assertEquals(8, png.getWidth());
        assertEquals(6, png.getHeight());
        assertEquals(RED, png.getPixel(4, 3));

        byte[] jpeg = bytes(context.toJPEGRepresentation(0.9f).peek());
        // Every JPEG stream starts with the FF D8 start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(8, decoded.getWidth());
        // JPEG is lossy, so the colour is checked within a tolerance.
        assertTrue(android.graphics.Color.red(decoded.getPixel(4, 3)) > 240);
        assertTrue(android.graphics.Color.blue(decoded.getPixel(4, 3)) < 15);
    }

    @Test
    public void decodedImagesReportSizeAndOpacity() {
        Bitmap source = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // Alpha 0x80 makes the source half transparent.
        source.eraseColor(0x80FF0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Scale 2 makes the 8x6-pixel PNG report a 4x3 size; its alpha makes it not opaque.
        Image png = new Image(out.toByteArray(), 2);
        images.add(png);
        assertEquals(4, png.getWidth(), 0);
        assertEquals(3, png.getHeight(), 0);
        assertEquals(false, png.isOpaque());

        out.reset();
        source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // JPEG stores no alpha, so the image is opaque; with no scale given, the size equals the
        // pixel count.
        Image jpeg = new Image(out.toByteArray());
        images.add(jpeg);
        assertEquals(8, jpeg.getWidth(), 0);
        assertEquals(6, jpeg.getHeight(), 0);
        assertEquals(true, jpeg.isOpaque());
    }

    @Test
    public void undecodableBytesFailTheImage() {
        Image image = new Image(new byte[] {1, 2, 3, 4});
        images.add(image);
        // Bytes that are not an image make realize() fail, and the width stays 0.
        assertTrue(image.realize().isError());
        assertEquals(0, image.getWidth(), 0);
    }
}
