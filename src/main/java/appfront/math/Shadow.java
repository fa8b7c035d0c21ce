package appfront.math;

import appfront.runtime.AdaptableObject;

import com.lanrotro.appfront.Platform2;
import com.lanrotro.appfront.FloatUtils;
import com.lanrotro.appfront.ValueCodec;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A shadow defined by an offset, a blur radius and a color.
 */
public final class Shadow extends AdaptableObject
{
    /**
     * Shadows compare and hash by value over color, offset and radius. The shared NONE is only
     * handed out by create.
     */
    @Nonnull
    static final ValueCodec<Shadow> adapter = new ShadowAdapter();

    /**
     * This is zero offset, zero blur and a transparent color. create returns it only for the exact
     * Point.ZERO and Color.TRANSPARENT instances.
     */
    @Nonnull
    static final Shadow NONE = new Shadow(Point.ZERO, 0.0f, Color.TRANSPARENT);

    Point offset;
    float radius;
    Color color;


    /**
     * Initializes a shadow.
     * @param offset    The offset of the shadow.
     * @param radius    The amount of blurring to apply on the shadow image.
     * @param color     The color of the shadow image.
     */
    public Shadow(@Nonnull Point offset, float radius, @Nonnull Color color)
    {
        this.offset = offset;
        this.radius = radius;
        this.color = color;
    }


    @Override
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T getAdapter(@Nullable Class<T> adapter)
    {
        if (adapter == ValueCodec.class)
            return (T)Shadow.adapter;

        return null;
    }


    /**
     * Gets the offset of the shadow.
     * @return  The offset of the shadow.
     */
    public Point offset()
    {
        return offset;
    }


    /**
     * Gets the amount of blurring to apply on the shadow image.
     * @return  The amount of blurring to apply on the shadow image.
     */
    public float radius()
    {
        return radius;
    }


    /**
     * Gets the color of the shadow image.
     * @return  The color of the shadow image.
     */
    public Color color()
    {
        return color;
    }


    /**
     * Gets the hash code for this instance.
     * @return  The hash code for this instance.
     */
    @Override
    public int hashCode()
    {
        int result = 1;
        // A null color or offset hashes as 0, and equals treats two nulls as matching. A Shadow
        // built with nulls through the constructor therefore still hashes and compares without
        // throwing.
        result = 31 * result + ((color == null) ? 0 : color.hashCode());
        result = 31 * result + ((offset == null) ? 0 : offset.hashCode());
        result = 31 * result + Platform2.floatBits(radius);
        return result;
    }


    /**
     * Determines if this instance equals another instance.
     * @param obj   The other instance to compare with for equality.
     * @return  {@code true} if this instance equals the other instance.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        Shadow other = (Shadow)obj;
        if (color == null) {
            if (other.color != null) return false;
        } else if (!color.equals(other.color)) return false;
        if (offset == null) {
            if (other.offset != null) return false;
        } else if (!offset.equals(other.offset)) return false;
        if (!FloatUtils.floatsEqual(radius, other.radius)) return false;
        return true;
    }


    @Nonnull
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("shadow(");
        // The offset prints through Point.toString, so a shadow reads like shadow(xy(1.0, 2.0),
        // 3.0, ...).
        sb.append(offset);
        sb.append(", ");
        sb.append(radius);
        sb.append(", ");
        sb.append(color);
        sb.append(")");
        return sb.toString();
    }


    /**
     * Creates a shadow.
     * @param offset    The offset of the shadow.
     * @param radius    The amount of blurring to apply on the shadow image.
     * @param color     The color of the shadow image.
     * @return  The shadow with the defined offset, radius, and color.
     *          Returns one of the defined static values representing a common shadow,
     *          such as the shadow with zero offset and radius, and transparent color,
     *          if the parameters match.
     */
    @Nonnull
    public static Shadow create(@Nonnull Point offset, float radius, @Nonnull Color color)
    {
        // These are reference comparisons: an equal-valued but distinct offset or color yields a
        // new Shadow rather than NONE.
        return (offset == Point.ZERO && radius == 0.0f && color == Color.TRANSPARENT
                ? Shadow.NONE
                : new Shadow(offset, radius, color));
    }


    /**
     * Creates a shadow.
     * @param offsetX   The amount of the horizontal offset of the shadow.
     * @param offsetY   The amount of the vertical offset of the shadow.
     * @param radius    The amount of blurring to apply on the shadow image.
     * @param red       The red amount of the color of the shadow image.
     * @param green     The green amount of the color of the shadow image.
     * @param blue      The blue amount of the color of the shadow image.
     * @param alpha     The alpha amount of the color of the shadow image.
     * @return  The shadow with the defined offset, radius, and color.
     *          Returns one of the defined static values representing a common shadow,
     *          such as the shadow with zero offset and radius, and transparent color,
     *          if the parameters match.
     */
    @Nonnull
    public static Shadow create(float offsetX, float offsetY, float radius, float red, float green, float blue,
                                float alpha)
    {
        // Point.create turns a zero offset into Point.ZERO. NONE is therefore returned here when
        // the radius is 0 and Color.create hands back the Color.TRANSPARENT instance itself.
        return Shadow.create(Point.create(offsetX, offsetY), radius, Color.create(red, green, blue, alpha));
    }
    

    /**
     * Handles serialization of a shadow.
     */
    private static class ShadowAdapter extends ValueCodec<Shadow>
    {
        ShadowAdapter()
        {
            super(Shadow.class);
        }


        @Override
        public void encode(@Nonnull Shadow value, @Nonnull float[] data, int index)
        {
            // The layout is offset x, offset y, radius, then red, green, blue, alpha; getSize must
            // stay 7 to match.
            data[index + 0] = value.offset.x();
            data[index + 1] = value.offset.y();
            data[index + 2] = value.radius;

            data[index + 3] = value.color.red();
            data[index + 4] = value.color.green();
            data[index + 5] = value.color.blue();
            data[index + 6] = value.color.alpha();
        }


        @Override
        public int getSize()
        {
            return 7;
        }


        @Override
        public Shadow decode(float[] data, int index, Shadow initial)
        {
            // With an initial shadow every float is an offset, including the radius and each color
            // channel. Initial radius 2 with data radius -2 decodes to radius 0. The sums are
            // passed on without clamping.
            return (initial == null
                    ? Shadow.create(data[index + 0],
                                    data[index + 1],
                                    data[index + 2],
                                    data[index + 3],
                                    data[index + 4],
                                    data[index + 5],
                                    data[index + 6])
                    : Shadow.create(initial.offset.x() + data[index + 0],
                                    initial.offset.y() + data[index + 1],
                                    initial.radius + data[index + 2],
                                    initial.color.red() + data[index + 3],
                                    initial.color.green() + data[index + 4],
                                    initial.color.blue() + data[index + 5],
                                    initial.color.alpha() + data[index + 6]));
        }
    }
}
