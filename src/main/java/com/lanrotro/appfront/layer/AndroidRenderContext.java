/*
 * Bridges a native rendering context to the Java layer system. The constructor wraps a native
 * handle, creates the display-list swap chain and hands it to native code. onStart reads at most
 * one key event, rebuilds it as an Android KeyEvent and passes it through the translator. onStop
 * drains pointer events until native code has none or sets slot 14 of an event. Both paths send
 * events to the presenter of the layer given through setLayer, so setLayer must be called before
 * any event arrives.
 */
package com.lanrotro.appfront.layer;

import android.os.SystemClock;
import android.view.KeyEvent;

import appfront.event.EventType;
import appfront.event.KeyEventBuilder;
import appfront.event.PointerButton;
import appfront.event.PointerType;

import com.lanrotro.appfront.AnimationContext;
import com.lanrotro.appfront.KeyEventTranslator;
import com.lanrotro.appfront.Platform2;
import com.lanrotro.appfront.layer.displaylist.DisplayListContextNative;
import com.lanrotro.appfront.layer.displaylist.DisplayListLayer;
import com.lanrotro.appfront.layer.displaylist.DisplayListSwapChainNative;

import javax.annotation.Nonnull;

public class AndroidRenderContext extends DisplayListContextNative {
        
    /**
     * Native handle given to the constructor and passed back on each native read.
     */
    private long nativePointer;
    private DisplayListLayer layer;
    private DisplayListSwapChainNative swapChain;
    @Nonnull private KeyEventBuilder keyEventBuilder = new KeyEventBuilder();
    /**
     * Reused buffers filled by the native readers: 12 ints per key event and 15 per pointer event,
     * with each 64-bit time split into a high and a low int.
     */
    @Nonnull private int keyData[] = new int[12];
    @Nonnull private int pointerData[] = new int[15];

    private static native long getContext(long ptr);

    private static native void setSwapChain(long ptr, long chain);

    private static native boolean readKeyEvent(long ptr, int state[]);

    private static native boolean readPointerEvent(long ptr, int state[]);

    public AndroidRenderContext(@Nonnull final PlatformLayerFactory driver, final long nptr) {
        super(driver, PlatformLayerFactory.displayListMode, getContext(nptr));
        nativePointer = nptr;
        swapChain = new DisplayListSwapChainNative(this);
        // The native side receives the value of the new swap chain's isActive(), so the swap chain
        // must be created before this call.
        setSwapChain(nptr, swapChain.isActive());
    }
    
    public DisplayListSwapChainNative getScreen() {
        return swapChain;
    }
    
    public static native long alloc();
    
    public static native void free(long ptr);
    
    public void setLayer(DisplayListLayer dllayer) {
        layer = dllayer;
    }
    
    @Override
    public void onStart() {
        if (readKeyEvent(nativePointer, keyData)) {
            // Each 64-bit time is rebuilt from a high and a low int; the mask stops the low word
            // from sign-extending, e.g. high 1 and low -1 give 0x1FFFFFFFF rather than -1.
            dispatchKeyEvent(keyData[0], keyData[1], keyData[2], keyData[3], keyData[4], keyData[5], keyData[6], keyData[7],
                    (((long)keyData[8]) << 32) | (((long)keyData[9]) & 0xffffffffl),
                    (((long)keyData[10]) << 32) | (((long)keyData[11]) & 0xffffffffl));
        }
    }
    
    @Override
    public void onStop() {
        double clock = Double.NaN;
        while (readPointerEvent(nativePointer, pointerData)) {
            // The clock is computed from the first event only and shared by the rest of the batch:
            // current time in seconds minus the event's age by uptime, e.g. an event 50 ms old
            // gives now minus 0.05.
            if (Double.isNaN(clock))
                clock = Platform2.nowSeconds() - ((double)(SystemClock.uptimeMillis() - (((((long)pointerData[7]) << 32) |
                        (((long)pointerData[8]) & 0xffffffffl)) / 1000000))) / 1000.0;
            // The mean of two float slots, each stored as raw int bits, is passed as both pressure
            // arguments.
            float pressure = (Float.intBitsToFloat(pointerData[10]) + Float.intBitsToFloat(pointerData[11])) / 2.0f;
            
            layer.getPresenter().onPointerEvent(pointerData[9], PointerButton.LEFT, toEventType(pointerData[2]),
                    Float.intBitsToFloat(pointerData[4]), Float.intBitsToFloat(pointerData[5]),
                    KeyEventTranslator.toModifierMask(pointerData[6]), clock, pressure, pressure,
                    Float.intBitsToFloat(pointerData[12]), pointerData[13], PointerType.TOUCH);
            
            if (pointerData[14] != 0)
                break;
        }
    }

    
    @Nonnull
    private static EventType toEventType(int type) {
        switch(type) {
        case 1:
            return EventType.POINTER_START;
        case 2:
            return EventType.POINTER_MOVE;
        case 3:
            return EventType.POINTER_END;
        case 4:
            return EventType.POINTER_CANCEL;
        default:
            // Codes outside 1 to 4 throw instead of producing an event.
            throw new IllegalStateException();
        }
    }
        
    private void dispatchKeyEvent(int devId, int source, int action, int flags, int keyCode, int scanCode, int meta, int rep, long down, long time) {
        // Both times are divided by 1,000,000 to get the millisecond values the Android KeyEvent
        // constructor takes.
        KeyEvent event = new KeyEvent(down / 1000000, time / 1000000, action, keyCode, rep, meta, devId, scanCode, flags, source);
        
        // The builder is shared across calls, so it is reset first; keys the translator rejects
        // never reach the presenter.
        if (KeyEventTranslator.populateBuilder(keyEventBuilder.reset(), event)) {
            layer.getPresenter().onKeyInput(keyEventBuilder);
            appfront.event.KeyEvent event2 = keyEventBuilder.build();
            
            // A key-down that carries characters is sent again as KEY_PRESS on the same builder,
            // after the key-down's changes are committed.
            if (!event2.getCharacters().isEmpty() && event2.getType() == EventType.KEY_DOWN) {
                AnimationContext.current().commit();
                layer.getPresenter().onKeyInput(keyEventBuilder.type(EventType.KEY_PRESS));
            }
            
            event2.recycle();
        }
    }
}
