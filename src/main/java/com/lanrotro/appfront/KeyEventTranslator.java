/*
 * Translates Android KeyEvents into the platform's key events by filling a KeyEventBuilder.
 * populateBuilder maps the action to key down or key up and skips all other actions. It then
 * derives the timestamp, modifier mask, character, key code and location through private helpers.
 * Modifier masks set bit 1 << ordinal for each active Modifier. toModifierMask builds such a mask
 * from a raw meta state on its own.
 */
package com.lanrotro.appfront;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;

import appfront.event.EventType;
import appfront.event.KeyCode;
import appfront.event.KeyEventBuilder;
import appfront.event.KeyLocation;
import appfront.event.Modifier;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class KeyEventTranslator {
    /**
     * Populates the given KeyEventBuilder from the given Android KeyEvent.
     *
     * @return true if the given Android KeyEvent corresponds to a platform
     *         KeyEvent; return false if it is an event we can ignore
     */
    public static boolean populateBuilder(KeyEventBuilder builder, KeyEvent event) {
        // Only ACTION_DOWN and ACTION_UP yield a type. Any other action, such as ACTION_MULTIPLE,
        // returns false and leaves the builder untouched.
        EventType eventType = toEventType(event);
        if (eventType != null) {
            // getUnicodeChar returns an int that is 0 when the key produces no character, and the
            // cast keeps only its low 16 bits.
            char unicodeChar = (char) event.getUnicodeChar();
            // Moves the event time from the uptime clock onto the nowSeconds clock by subtracting
            // the event's age. For example, an event 50 ms old with nowSeconds at 12.0 gets 11.95.
            double timestamp = Platform2.nowSeconds() -
                    (SystemClock.uptimeMillis() - event.getEventTime()) / 1000.0;
            // A key with no character gets an empty string rather than a string holding '\0'.
            String chars = (unicodeChar == '\0') ? "" : Character.toString(unicodeChar);
            // The locale is the device default at the moment of translation, not a value taken
            // from the event.
            builder.type(eventType)
                .timestamp(timestamp)
                .modifier(toModifiers(event))
                .characters(chars)
                .code(toKeyCode(event))
                .location(toKeyLocation(event))
                .repeat(event.getRepeatCount() > 0)
                .locale(Locale.getDefault());
            return true;
        }
        return false;
    }

    @Nullable
    private static EventType toEventType(KeyEvent event) {
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                return EventType.KEY_DOWN;

            case KeyEvent.ACTION_UP:
                return EventType.KEY_UP;

            default:
                return null;
        }
    }

    /**
     * Keys not listed here, including letter and digit keys, map to UNIDENTIFIED.
     */
    private static KeyCode toKeyCode(KeyEvent event) {
        switch (event.getKeyCode()) {

            case KeyEvent.KEYCODE_CAMERA : return KeyCode.CAMERA;
            case KeyEvent.KEYCODE_CAPS_LOCK : return KeyCode.CAPS_LOCK;
            case KeyEvent.KEYCODE_FUNCTION : return KeyCode.FN;
            case KeyEvent.KEYCODE_NUM_LOCK : return KeyCode.NUM_LOCK;
            case KeyEvent.KEYCODE_PAGE_DOWN : return KeyCode.PAGE_DOWN;
            case KeyEvent.KEYCODE_PAGE_UP : return KeyCode.PAGE_UP;
            case KeyEvent.KEYCODE_VOLUME_MUTE : return KeyCode.VOLUME_MUTE;

             // Some platform keys are produced by more than one Android key
             // code (e.g., SHIFT for both the left and right shift keys).
            case KeyEvent.KEYCODE_ALT_LEFT :
                return KeyCode.ALT;
            // Right Alt maps to ALT_GRAPH rather than ALT, while the left and right Ctrl, Meta and
            // Shift keys each share one code.
            case KeyEvent.KEYCODE_ALT_RIGHT :
                return KeyCode.ALT_GRAPH;
            // Back and Escape both map to BROWSER_BACK.
            case KeyEvent.KEYCODE_BACK : case KeyEvent.KEYCODE_ESCAPE :
                return KeyCode.BROWSER_BACK;
            case KeyEvent.KEYCODE_BUTTON_A : return KeyCode.BUTTON_A;
            case KeyEvent.KEYCODE_BUTTON_B : return KeyCode.BUTTON_B;
            case KeyEvent.KEYCODE_BUTTON_C : return KeyCode.BUTTON_C;
            case KeyEvent.KEYCODE_BUTTON_X : return KeyCode.BUTTON_X;
            case KeyEvent.KEYCODE_BUTTON_Y : return KeyCode.BUTTON_Y;
            case KeyEvent.KEYCODE_BUTTON_Z : return KeyCode.BUTTON_Z;
            case KeyEvent.KEYCODE_BUTTON_L1 : return KeyCode.BUTTON_L1;
            case KeyEvent.KEYCODE_BUTTON_R1 : return KeyCode.BUTTON_R1;
            case KeyEvent.KEYCODE_BUTTON_L2 : return KeyCode.BUTTON_L2;
            case KeyEvent.KEYCODE_BUTTON_R2 : return KeyCode.BUTTON_R2;
            case KeyEvent.KEYCODE_BUTTON_THUMBL : return KeyCode.BUTTON_THUMBL;
            case KeyEvent.KEYCODE_BUTTON_THUMBR : return KeyCode.BUTTON_THUMBR;
            case KeyEvent.KEYCODE_BUTTON_START : return KeyCode.BUTTON_START;
            case KeyEvent.KEYCODE_BUTTON_SELECT : return KeyCode.BUTTON_SELECT;
            case KeyEvent.KEYCODE_BUTTON_MODE : return KeyCode.BUTTON_MODE;
            case KeyEvent.KEYCODE_CTRL_LEFT : case KeyEvent.KEYCODE_CTRL_RIGHT :
                return KeyCode.CONTROL;
            case KeyEvent.KEYCODE_DPAD_UP : return KeyCode.UP;
            case KeyEvent.KEYCODE_DPAD_DOWN : return KeyCode.DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT : return KeyCode.LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT : return KeyCode.RIGHT;
            // The d-pad center and Enter both produce ENTER.
            case KeyEvent.KEYCODE_DPAD_CENTER :
            case KeyEvent.KEYCODE_ENTER : return KeyCode.ENTER;
            case KeyEvent.KEYCODE_FOCUS : return KeyCode.FOCUS;
            case KeyEvent.KEYCODE_META_LEFT : case KeyEvent.KEYCODE_META_RIGHT :
                return KeyCode.META;
            case KeyEvent.KEYCODE_SHIFT_LEFT : case KeyEvent.KEYCODE_SHIFT_RIGHT :
                return KeyCode.SHIFT;
            // Each colored program key shares a code with one function key: F4 for red, F9 for
            // yellow, F8 for green and F3 for blue.
            case KeyEvent.KEYCODE_PROG_RED : case KeyEvent.KEYCODE_F4 :
                return KeyCode.SOFT_RED;
            case KeyEvent.KEYCODE_PROG_YELLOW :
            case KeyEvent.KEYCODE_F9 : return KeyCode.SOFT_YELLOW;
            case KeyEvent.KEYCODE_PROG_GREEN : case KeyEvent.KEYCODE_F8 :
                return KeyCode.SOFT_GREEN;
            case KeyEvent.KEYCODE_PROG_BLUE : case KeyEvent.KEYCODE_F3 :
                return KeyCode.SOFT_BLUE;
            case KeyEvent.KEYCODE_VOLUME_UP : return KeyCode.VOLUME_UP;
            case KeyEvent.KEYCODE_VOLUME_DOWN : return KeyCode.VOLUME_DOWN;
            default : return KeyCode.UNIDENTIFIED;
        }
    }

    /**
     * Alt and Shift come from isAltPressed and isShiftPressed, and the others from META_*_ON bits
     * of the meta state. Caps Lock and Num Lock use their on flags, so those bits follow the lock
     * state, not whether the key is held. Bit positions follow Modifier ordinals, so reordering
     * that enum changes the mask. Ordinals of 32 or more would wrap, because int shifts use the
     * count modulo 32.
     */
    private static int toModifiers(KeyEvent event) {
        int modifiers = 0;
        if (event.isAltPressed()) {
            modifiers |= 1 << Modifier.ALT.ordinal();
        }
        if ((event.getMetaState() & KeyEvent.META_CAPS_LOCK_ON) != 0) {
            modifiers |= 1 << Modifier.CAPS_LOCK.ordinal();
        }
        if ((event.getMetaState() & KeyEvent.META_CTRL_ON) != 0) {
            modifiers |= 1 << Modifier.CONTROL.ordinal();
        }
        if ((event.getMetaState() & KeyEvent.META_FUNCTION_ON) != 0) {
            modifiers |= 1 << Modifier.FN.ordinal();
        }
        if ((event.getMetaState() & KeyEvent.META_META_ON) != 0) {
            modifiers |= 1 << Modifier.META.ordinal();
        }
        if ((event.getMetaState() & KeyEvent.META_NUM_LOCK_ON) != 0) {
            modifiers |= 1 << Modifier.NUM_LOCK.ordinal();
        }
        if (event.isShiftPressed()) {
            modifiers |= 1 << Modifier.SHIFT.ordinal();
        }
        return modifiers;
    }

    /**
     * The source decides first: gamepad and joystick sources give JOYSTICK. A non-alphabetic
     * keyboard then gives MOBILE, a numeric keypad key code gives NUMPAD, and anything else gives
     * STANDARD.
     */
    @Nonnull
    private static KeyLocation toKeyLocation(KeyEvent event) {
        // The switch matches the exact source value. SOURCE_GAMEPAD | SOURCE_KEYBOARD matches, but
        // a source carrying any further bit falls through to the checks below.
        switch (event.getSource()) {
            case InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_KEYBOARD:
            case InputDevice.SOURCE_GAMEPAD:
            case InputDevice.SOURCE_JOYSTICK:
                return KeyLocation.JOYSTICK;
        }
        InputDevice device = event.getDevice();
        // getDevice can return null when the device is not known, and that case skips the MOBILE
        // check.
        if (device != null && device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC) {
            return KeyLocation.MOBILE;
        } else if (KeyEvent.KEYCODE_NUMPAD_0 <= event.getKeyCode() &&
                event.getKeyCode() <= KeyEvent.KEYCODE_NUMPAD_RIGHT_PAREN) {
            return KeyLocation.NUMPAD;
        } else {
            return KeyLocation.STANDARD;
        }
    }

    /**
     * Translate Android key metastate modifier into platform
     * KeyEvent modifier mask.
     */
    public static int toModifierMask(int metastate) {
        // The left, right or generic flag each sets the single ALT or SHIFT bit, and SYM sets
        // SYMBOL_LOCK. Other meta bits are not mapped. For example, META_SHIFT_LEFT_ON alone
        // yields 1 << SHIFT.ordinal().
        int modifiers = 0;
        if ((metastate & KeyEvent.META_ALT_LEFT_ON) != 0 ||
            (metastate & KeyEvent.META_ALT_RIGHT_ON) != 0 ||
            (metastate & KeyEvent.META_ALT_ON) != 0) {
            modifiers |= 1 << Modifier.ALT.ordinal();
        }
        if ((metastate & KeyEvent.META_SHIFT_LEFT_ON) != 0 ||
            (metastate & KeyEvent.META_SHIFT_RIGHT_ON) != 0 ||
            (metastate & KeyEvent.META_SHIFT_ON) != 0) {
            modifiers |= 1 << Modifier.SHIFT.ordinal();
        }
        if ((metastate & KeyEvent.META_SYM_ON) != 0) {
            modifiers |= 1 << Modifier.SYMBOL_LOCK.ordinal();
        }
        return modifiers;
    }
}
