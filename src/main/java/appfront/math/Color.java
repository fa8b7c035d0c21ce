/*
 * Immutable RGBA color with float components, normally built through factories that return the
 * shared white, black or transparent constant for those exact values and turn negative zero into
 * positive zero. Packed RGB integers, gray levels and HSV values are all converted into the same
 * float form before reaching create. A private ValueCodec, reached through getAdapter, flattens a
 * color into seven floats and rebuilds it, optionally adding the decoded values onto an existing
 * color.
 */
package appfront.math;

import appfront.runtime.AdaptableObject;

import com.lanrotro.appfront.FloatUtils;
import com.lanrotro.appfront.Platform2;
import com.lanrotro.appfront.ValueCodec;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class Color extends AdaptableObject {

    @Nonnull  static final ValueCodec<Color> adapter    = new ColorAdapter();
    @Nonnull  public static final Color OPAQUE_WHITE  = new Color(1, 1, 1, 1);
    @Nonnull  public static final Color OPAQUE_BLACK  = new Color(0, 0, 0, 1);
    @Nonnull  public static final Color TRANSPARENT   = new Color(0, 0, 0, 0);

    /**
     * Components are stored as given; neither the constructors nor create clamp them, so values
     * outside 0..1 survive.
     */
    final float red;
    final float green;
    final float blue;
    final float alpha;

    public Color(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = 1;
    }

    public Color(float red, float green, float blue, float alpha) {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    @Override
	@Nullable
    public <T> T getAdapter(@Nullable Class<T> adapterClass) {
        // Only the exact ValueCodec class matches, so a subclass or null argument gets null.
        // Every caller shares the one static adapter.
        if (adapterClass == ValueCodec.class) {
            return (T)adapter;
        }
        return null;
    }

    public float red() { return red; }
    public float green() { return green; }
    public float blue() { return blue; }
    public float alpha() { return alpha; }

    @Override
    public int hashCode() {
        // Folds Platform2.floatBits of each component with multiplier 31, alpha first and red
        // last, the same order equals compares them in.
        int result = 31 + Platform2.floatBits(this.alpha);
        result = result * 31 + Platform2.floatBits(this.blue);
        result = result * 31 + Platform2.floatBits(this.green);
        result = result * 31 + Platform2.floatBits(this.red);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Color other = (Color) obj;
        if (!FloatUtils.floatsEqual(this.alpha, other.alpha))
            return false;
        if (!FloatUtils.floatsEqual(this.blue, other.blue))
            return false;
        if (!FloatUtils.floatsEqual(this.green, other.green))
            return false;
        if (!FloatUtils.floatsEqual(this.red, other.red))
            return false;
        return true;
    }

    @Override
    public String toString() {
        // Alpha of 1 or more prints the three-part rgb form; anything lower, and NaN since the
        // comparison then fails, prints rgba with alpha last.
        if (1 <= alpha) {
            return "rgb(" + red + ", " + green + ", " + blue + ")";
        } else {
            return "rgba(" + red + ", " + green + ", " + blue + ", " + alpha + ")";
        }
    }

    @Nonnull
    public static Color createRGB(int rgb) {
        // Red comes from bits 16 to 23, green from 8 to 15, blue from 0 to 7, each divided by 255,
        // and the top byte is ignored; 0xFF8000 gives red 1, green 128/255 (about 0.502) and blue
        // 0.
        return create(((rgb >> 16) & 255) / 255.0f, ((rgb >> 8) & 255) / 255.0f, ((rgb >> 0) & 255) / 255.0f);
    }

    @Nonnull
    public static Color createRGB(int rgb, float alpha) {
        return create(((rgb >> 16) & 255) / 255.0f, ((rgb >> 8) & 255) / 255.0f, ((rgb >> 0) & 255) / 255.0f, alpha);
    }

    @Nonnull
    public static Color createWhite(float white) {
        return create(white, white, white);
    }

    @Nonnull
    public static Color createWhite(float white, float alpha) {
        return create(white, white, white, alpha);
    }

    @Nonnull
    public static Color createFromColor(@Nonnull Color color, float alpha) {
        return create(color.red, color.green, color.blue, alpha);
    }

    @Nonnull
    public static Color create(float red, float green, float blue) {
        final Color result;
        if (red == 1 && green == 1 && blue == 1) {
            result = OPAQUE_WHITE;
        } else if (red == 0 && green == 0 && blue == 0) {
            result = OPAQUE_BLACK;
        } else {
            // This works because -0.0f == 0 is true in Java, so any zero is replaced by the
            // literal positive 0.
            red = (red == 0) ? 0 : red; // Avoid -0.0
            green = (green == 0) ? 0 : green; // Avoid -0.0
            blue = (blue == 0) ? 0 : blue; // Avoid -0.0
            result = new Color(red, green, blue, 1);
        }
        return result;
    }

    @Nonnull
    public static Color create(float red, float green, float blue, float alpha) {
        final Color result;
        if (red == 1 && green == 1 && blue == 1 && alpha == 1) {
            result = OPAQUE_WHITE;
        } else {
            // Zero RGB maps to a constant only when alpha is exactly 1 or 0; a half-transparent
            // black falls through and gets a new instance.
            if (red == 0 && green == 0 && blue == 0) {
                if (alpha == 1) {
                    return OPAQUE_BLACK;
                } else if (alpha == 0) {
                    return TRANSPARENT;
                }
            }
            red = (red == 0) ? 0 : red; // Avoid -0.0
            green = (green == 0) ? 0 : green; // Avoid -0.0
            blue = (blue == 0) ? 0 : blue; // Avoid -0.0
            alpha = (alpha == 0) ? 0 : alpha; // Avoid -0.0
            result = new Color(red, green, blue, alpha);
        }
        return result;
    }

    @Nonnull
    public static Color createHSV(float hue, float saturation, float value) {
        return createHSV(hue, saturation, value, 1.0F);
    }

    @Nonnull
    public static Color createHSV(float hue, float saturation, float value, float alpha) {
        // Hue is a fraction of a full turn: hue % 1 keeps the sign, so a negative remainder is
        // lifted by 360 degrees, and multiplying by about 1/60 gives a sector position from 0 up
        // to 6. Hue 0.25 becomes 90 degrees, then 1.5.
        hue = (hue % 1) * 360.0f;
        hue = (hue < 0 ? hue + 360 : hue) * 0.016666668f;

        // f is the position inside the sector, and p, q and t are the low, falling and rising
        // channel levels; with hue 0.25, saturation 1 and value 1 this gives f 0.5, p 0, q 0.5, so
        // sector 1 yields (0.5, 1, 0).
        final float f = hue - (float)Math.floor(hue);
        final float p = value * (1.0f - saturation);
        final float q = value * (1.0f - (saturation * f));
        final float t = value * (1.0f - (saturation * (1.0f - f)));

        final Color result;
        // The % 6 folds a position that rounds up to exactly 6 back into sector 0, keeping the
        // switch within its six cases.
        switch ((int) Math.floor(hue) % 6) {
            case 0:
                result = create(value, t, p, alpha);
                break;
            case 1:
                result = create(q, value, p, alpha);
                break;
            case 2:
                result = create(p, value, t, alpha);
                break;
            case 3:
                result = create(p, q, value, alpha);
                break;
            case 4:
                result = create(t, p, value, alpha);
                break;
            case 5:
                result = create(value, p, q, alpha);
                break;
            default:
                throw new IllegalStateException();
        }

        return result;
    }

    private static class ColorAdapter extends ValueCodec<Color> {
        ColorAdapter() {
            super(Color.class);
        }

        @Override
        public void encode(@Nonnull Color value, @Nonnull float[] array, int index) {
            // Slots 0 to 2 hold each channel multiplied by alpha, slot 3 holds alpha and slots 4
            // to 6 the unmultiplied channels; red 1 with alpha 0.5 writes 0.5 into slot 0 and 1
            // into slot 4. The array needs room for getSize() slots from index.
            final float alpha = value.alpha;
            array[index + 0] = value.red * alpha;
            array[index + 1] = value.green * alpha;
            array[index + 2] = value.blue * alpha;
            array[index + 3] = alpha;
            array[index + 4] = value.red;
            array[index + 5] = value.green;
            array[index + 6] = value.blue;
        }

        @Override
        public int getSize() {
            return 7;
        }

        @Override
        @Nonnull
        public Color decode(@Nonnull float[] array, int index, @Nullable Color current) {
            // Only the first four slots are read: the premultiplied channels are divided by alpha
            // and clamped to 0..1, and a zero alpha uses factor 1 so nothing divides by zero.
            // Slots 0.25, 0, 0, 0.5 give f 2 and red 0.5.
            final float a = array[index + 3];
            final float f = a == 0.0f ? 1.0f : 1.0f / a;
            final float r = Math.max(0.0f, Math.min(1.0f, array[index + 0] * f));
            final float g = Math.max(0.0f, Math.min(1.0f, array[index + 1] * f));
            final float b = Math.max(0.0f, Math.min(1.0f, array[index + 2] * f));
            // With a current color the decoded values are added component-wise onto it, and those
            // sums, alpha included, are not clamped before create.
            return current == null ? create(r, g, b, a) : create(current.red + r, current.green + g, b + current.blue, a + current.alpha);
        }
    }
}
