/*
 * Chooses the concrete layer classes for the display-list backend and records device traits, read
 * once at class load from Build.BOARD and the SDK level. Each create* override builds a layer
 * bound to the passed display-list layer or screen layer. createSnapshot picks an editable text
 * layer only for interactive text-input layers, and createLayerFor accepts only NativeDisplayList2
 * sources. ScreenLayer reads hasSpecialDisplay to choose its scale.
 */
package com.lanrotro.appfront.layer;

import android.os.Build;

import appfront.layer.TextAlignmentMode;
import appfront.math.Color;
import appfront.math.Rect;
import appfront.ui.KeyboardType;
import appfront.ui.ReturnKeyType;

import com.lanrotro.appfront.Player;
import com.lanrotro.appfront.graphics.RefCountedObject;
import com.lanrotro.appfront.layer.displaylist.DisplayItem3;
import com.lanrotro.appfront.layer.displaylist.DisplayListContextNative;
import com.lanrotro.appfront.layer.displaylist.DisplayListLayer;
import com.lanrotro.appfront.layer.displaylist.DisplayListLayer2;
import com.lanrotro.appfront.layer.displaylist.DisplayListSwapChainNative;
import com.lanrotro.appfront.layer.displaylist.NativeDisplayList2;
import com.lanrotro.appfront.layer.displaylist.TextLayer2;
import com.lanrotro.appfront.layer.displaylist.TextLayerBase;

public class PlatformLayerFactory extends DisplayListLayer2 {

    public static boolean isTcc892 = Build.BOARD.startsWith("tcc892");
    public static boolean isTcc893 = Build.BOARD.startsWith("tcc893");
    public static boolean isTcc = Build.BOARD.startsWith("tcc");
    public static boolean isB2020 = Build.BOARD.startsWith("b2020");
    public static boolean isC01AS = Build.BOARD.startsWith("C01AS");
    /**
     * True for tcc892, tcc893, b2020 or C01AS boards; the broader isTcc prefix alone does not set
     * it.
     */
    public static boolean hasSpecialDisplay = ((isTcc892 || isTcc893 || isB2020) || isC01AS);
    /**
     * Mode 2 below SDK 19, else 1 on any board starting with tcc, else 0; for example SDK 21 on a
     * tcc893 board gives 1.
     */
    public static int displayListMode = (Build.VERSION.SDK_INT < 19 ? 2 : (isTcc ? 1 : 0));

    @Override
    public RefCountedObject createSprite(DisplayListLayer displayListLayer, Player player) {
        // The RenderTask holds this factory and the layer, and when run it calls nativeSync on
        // that layer's backend.
        return new VideoLayer(displayListLayer.getRenderContext(), player, new RenderTask(this, displayListLayer));
    }

    @Override
    public DisplayItem3 createTextField(DisplayListLayer displayListLayer, Rect rect, String text, TextMeasurer fontHandle, float fontSize, Color color, TextAlignmentMode textAlignmentMode, KeyboardType keyboardType, ReturnKeyType returnKeyType, boolean secure, boolean editable, float lineSpacing) {
        return new TextInputLayer(displayListLayer, rect, text, fontHandle, fontSize, color, textAlignmentMode, keyboardType, returnKeyType, secure, editable, lineSpacing);
    }

    @Override
    public TextLayerBase createSnapshot(LayerType attachedLayer, boolean interactive) {
        // TEXT_INPUT with interactive true gives an EditTextLayer; any other type, or a
        // non-interactive TEXT_INPUT, gives a TextLayer2.
        return (attachedLayer != LayerType.TEXT_INPUT || !interactive) ? new TextLayer2(attachedLayer, interactive) : new EditTextLayer(attachedLayer, interactive);
    }

    @Override
    public LayerNode createLayerFor(LayerGeometry layerGeometry, Object source, LayerEventHandler layerEventHandler) {
        // Any other source, including null since instanceof is false for null, reaches the
        // IllegalStateException; layerGeometry must also be a ScreenLayer or the cast throws.
        if (source instanceof NativeDisplayList2) {
            return new HostedLayer((ScreenLayer) layerGeometry, (NativeDisplayList2) source, layerEventHandler);
        }
        throw new IllegalStateException();
    }

    @Override
    public LayerNode createChildLayer(LayerGeometry layerGeometry, Rect rect, boolean opaque, LayerEventHandler layerEventHandler) {
        // The swap chain is built over this factory's first sublayer, which must be a
        // DisplayListContextNative, and layerGeometry must be a ScreenLayer for the cast.
        return new SurfaceLayer((ScreenLayer) layerGeometry, new DisplayListSwapChainNative((DisplayListContextNative) getFirstSublayer()), layerEventHandler);
    }
}
