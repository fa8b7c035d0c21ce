/*
 * Immutable four-sided float insets in top, left, bottom, right order, used to shrink or grow Rect
 * and Size values as well as plain widths and heights. Factories return the shared ZERO when every
 * side is zero and turn negative zero into positive zero. The Rect and Size methods hand back
 * their argument unchanged when the insets add nothing, and otherwise call Rect.create or
 * Size.create. A private ValueCodec flattens insets into four floats and can add decoded values
 * onto existing insets.
 */
package appfront.math;

import appfront.runtime.AdaptableObject;

import com.lanrotro.appfront.FloatUtils;
import com.lanrotro.appfront.Platform2;
import com.lanrotro.appfront.ValueCodec;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class EdgeInsets extends AdaptableObject {

    @Nonnull static final ValueCodec<EdgeInsets> adapter    = new EdgeInsetsAdapter();
    @Nonnull public static final EdgeInsets ZERO    = new EdgeInsets(0, 0, 0, 0);

    /**
     * Sides are stored as given and nothing clamps them, so negative insets grow a rect on inset
     * and shrink it on outset.
     */
    final float top;
    final float left;
    final float bottom;
    final float right;

    public EdgeInsets(float allInsets) {
        this.top = allInsets;
        this.left = allInsets;
        this.bottom = allInsets;
        this.right = allInsets;
    }
    
    /**
     * The first argument fills top and bottom, the second left and right.
     */
    public EdgeInsets(float topBottomInsets, float leftRightInsets) {
        this.top = topBottomInsets;
        this.left = leftRightInsets;
        this.bottom = topBottomInsets;
        this.right = leftRightInsets;
    }

    public EdgeInsets(float topInset, float leftInset, float bottomInset, float rightInset) {
        this.top = topInset;
        this.left = leftInset;
        this.bottom = bottomInset;
        this.right = rightInset;
    }

    @Override
	@Nullable
    public <T> T getAdapter(@Nullable Class<T> adapterClass) {
        // Only the exact ValueCodec class matches. Any other argument gets null.
        if (adapterClass == ValueCodec.class) {
            return (T)adapter;
        }
        return null;
    }

    public float top() { return top; }
    public float left() { return left; }
    public float bottom() { return bottom; }
    public float right() { return right; }

    @Override
    public int hashCode() {
        // Combines Platform2.floatBits of right, bottom, left and top with multiplier 31, the same
        // order equals checks them in.
        int result = 31 + Platform2.floatBits(this.right);
        result = result * 31 + Platform2.floatBits(this.bottom);
        result = result * 31 + Platform2.floatBits(this.left);
        result = result * 31 + Platform2.floatBits(this.top);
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
        EdgeInsets other = (EdgeInsets) obj;
        if (!FloatUtils.floatsEqual(this.right, other.right))
            return false;
        if (!FloatUtils.floatsEqual(this.bottom, other.bottom))
            return false;
        if (!FloatUtils.floatsEqual(this.left, other.left))
            return false;
        if (!FloatUtils.floatsEqual(this.top, other.top))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "insets(" + top + ", " + left + ", " + bottom + ", " + right + ")";
    }

    @Nonnull
    public Rect insetRect(@Nonnull Rect aRect) {
        // Moves the origin right by left and down by top and narrows the size by both opposite
        // sides; a rect at (10, 20) of size 100 by 50 with insets 5, 4, 5, 6 becomes (14, 25) of
        // size 90 by 40. Nothing here stops width or height going negative.
        return (top == 0 && left == 0 && bottom == 0 && right == 0)
                ? aRect
                : Rect.create(aRect.x() + left, aRect.y() + top, aRect.width() - left - right, aRect.height() - top - bottom);
    }

    @Nonnull
    public Rect outsetRect(@Nonnull Rect aRect) {
        // The mirror of insetRect: the origin moves up and left and both opposite sides are added,
        // so the same insets turn (14, 25, 90, 40) back into (10, 20, 100, 50).
        return (top == 0 && left == 0 && bottom == 0 && right == 0)
                ? aRect
                : Rect.create(aRect.x() - left, aRect.y() - top, aRect.width() + left + right, aRect.height() + top + bottom);
    }

    @Nonnull
    public Size insetSize(@Nonnull Size aSize) {
        // Only the summed horizontal and vertical insets matter, so left 3 with right -3 counts as
        // zero and the same Size object comes back.
        final float w = left + right;
        final float h = top + bottom;
        return (w == 0 && h == 0)
                ? aSize
                : Size.create(aSize.width() - w, aSize.height() - h);
    }

    /**
     * Same arithmetic as insetSize for one axis, with no short-cut and no lower bound on the
     * result.
     */
    public float insetWidth(float aWidth) {
        return aWidth - left - right;
    }

    public float insetHeight(float aHeight) {
        return aHeight - top - bottom;
    }

    @Nonnull
    public Size outsetSize(@Nonnull Size aSize) {
        final float w = left + right;
        final float h = top + bottom;
        return (w == 0 && h == 0)
                ? aSize
                : Size.create(w + aSize.width(), h + aSize.height());
    }

    public float outsetWidth(float aWidth) {
        return left + aWidth + right;
    }

    public float outsetHeight(float aHeight) {
        return top + aHeight + bottom;
    }

    @Nonnull
    public static EdgeInsets create(float inset) {
        final EdgeInsets result;
        if (inset == 0) {
            result = ZERO;
        } else {
            inset = (inset == 0) ? 0 : inset; // Negate -0.0 to 0

            result = new EdgeInsets(inset);
        }
        return result;
    }

    @Nonnull
    public static EdgeInsets create(float topBottomInset, float leftRightInset) {
        final EdgeInsets result;
        if (topBottomInset == 0 && leftRightInset == 0) {
            result = ZERO;
        } else {
            topBottomInset = (topBottomInset == 0) ? 0 : topBottomInset; // Negate -0.0 to 0
            leftRightInset = (leftRightInset == 0) ? 0 : leftRightInset; // Negate -0.0 to 0

            result = new EdgeInsets(topBottomInset, leftRightInset);
        }
        return result;
    }

    @Nonnull
    public static EdgeInsets create(float topInset, float leftInset, float bottomInset, float rightInset) {
        final EdgeInsets result;
        // ZERO is returned only when all four sides are zero; otherwise each zero side is
        // normalised to positive 0 before a new instance is built.
        if (topInset == 0 && leftInset == 0 && bottomInset == 0 && rightInset == 0) {
            result = ZERO;
        } else {
            topInset = (topInset == 0) ? 0 : topInset; // Negate -0.0 to 0
            leftInset = (leftInset == 0) ? 0 : leftInset; // Negate -0.0 to 0
            bottomInset = (bottomInset == 0) ? 0 : bottomInset; // Negate -0.0 to 0
            rightInset = (rightInset == 0) ? 0 : rightInset; // Negate -0.0 to 0

            result = new EdgeInsets(topInset, leftInset, bottomInset, rightInset);
        }
        return result;
    }

    private static class EdgeInsetsAdapter extends ValueCodec<EdgeInsets> {
        EdgeInsetsAdapter() {
            super(EdgeInsets.class);
        }

        @Override
        public void encode(@Nonnull EdgeInsets value, @Nonnull float[] array, int index) {
            // Slots run top, left, bottom, right from index, matching the size of 4 reported by
            // getSize.
            array[index + 0] = value.top;
            array[index + 1] = value.left;
            array[index + 2] = value.bottom;
            array[index + 3] = value.right;
        }

        @Override
        public int getSize() {
            return 4;
        }

        @Override
        @Nonnull
        public EdgeInsets decode(@Nonnull float[] array, int index, @Nullable EdgeInsets current) {
            // Without current the four slots go through create, so all-zero input yields ZERO;
            // with current each slot is added to the matching side of it.
            return current == null ? create(array[index + 0], array[index + 1], array[index + 2], array[index + 3]) : create(current.top + array[index + 0], current.left + array[index + 1], current.bottom + array[index + 2], current.right + array[index + 3]);
        }
    }
}
