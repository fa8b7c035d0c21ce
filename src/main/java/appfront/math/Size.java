package appfront.math;

import appfront.runtime.AdaptableObject;

import com.lanrotro.appfront.Platform2;
import com.lanrotro.appfront.FloatUtils;
import com.lanrotro.appfront.ValueCodec;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An immutable width-height pair.
 */
public final class Size extends AdaptableObject
{
    /**
     * create shares ZERO and UNIT. POSITIVE_INFINITY is only obtained by referring to it directly,
     * since create allocates for every other value.
     */
    @Nonnull
    static final ValueCodec<Size> adapter = new SizeAdapter();

    /**
     * Size with zero dimensions.
     */
    @Nonnull
    public static final Size ZERO = new Size(0.0f, 0.0f);

    /**
     * Size with (1, 1) dimension values.
     */
    @Nonnull
    public static final Size UNIT = new Size(1.0f, 1.0f);

    /**
     * Size with positive infinite values.
     */
    @Nonnull
    public static final Size POSITIVE_INFINITY = new Size(Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY);
    
    final float width;
    final float height;


    /**
     * Initializes a width-height pair.
     * @param width     The width.
     * @param height    The height.
     */
    public Size(float width, float height)
    {
        this.width = width;
        this.height = height;
    }


    @Override
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T getAdapter(@Nullable Class<T> adapter)
    {
        if (adapter == ValueCodec.class)
            return (T)Size.adapter;

        return null;
    }


    /**
     * Gets the width.
     * @return  The width.
     */
    public float width()
    {
        return width;
    }


    /**
     * Gets the height.
     * @return  The height.
     */
    public float height()
    {
        return height;
    }


    /**
     * Gets the size with components rounded to integers.
     * @return  The size with the components rounded to integers.
     *          Returns this instance if components are integers.
     */
    @Nonnull
    public Size round()
    {
        // Math.round rounds halves up, so (2.5, 0.4) becomes (3, 0), and the zero is made
        // canonical by create. This instance is returned when both components are already
        // integers.
        int width = Math.round(this.width);
        int height = Math.round(this.height);

        return (width == this.width && height == this.height
                ? this
                : create(width, height));
    }
    
    
    /**
     * Gets the minimum component of the size.
     * @return  The minimum component of the size.
     */
    public float min()
    {
        // Math.min and Math.max return NaN if either component is NaN.
        return Math.min(width, height);
    }
    
    
    /**
     * Gets the maximum component of the size.
     * @return  The maximum component of the size.
     */
    public float max()
    {
        return Math.max(width, height);
    }


    /**
     * Gets the point at the center of the size.
     * @return  The point at the center of the size.
     */
    @Nonnull
    public Point centerPoint()
    {
        // Through Point.create, Size.UNIT centers at the shared Point.HALF_UNIT.
        return Point.create(width / 2.0f, height / 2.0f);
    }


    /**
     * Gets the position at the center of the size.
     * @return  The position at the center of the size.
     */
    @Nonnull
    public Position centerPosition()
    {
        return Position.create(width / 2.0f, height / 2.0f);
    }


    /**
     * Gets the hash code for this instance.
     * @return  The hash code for this instance.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + Platform2.floatBits(height);
        result = prime * result + Platform2.floatBits(width);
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
        Size other = (Size) obj;
        if (!FloatUtils.floatsEqual(height, other.height)) return false;
        if (!FloatUtils.floatsEqual(width, other.width)) return false;
        return true;
    }


    @Nonnull
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder( );
        sb.append("wh(");
        sb.append(width);
        sb.append(", ");
        sb.append(height);
        sb.append(")");
        return sb.toString();
    }


    /**
     * Creates a size.
     * @param width     The width.
     * @param height    The height.
     * @return  The size with the given dimensions.
     *          Returns one of the defined static values representing a common size,
     *          such as the zero size or unit size, if the values match.
     */
    @Nonnull
    public static Size create(float width, float height)
    {
        // A negative zero becomes +0.0f, as in Point.create. (0, -0.0f) and (-0.0f, 0) both return
        // ZERO.
        if (width == 0.0f)
            if (height == 0.0f)
               return Size.ZERO;
            else
                width = +0.0f;
        else if (height == 0.0f)
            height = +0.0f;
        
        // This is checked after the zero rewrite; only exactly 1.0 in both dimensions shares UNIT.
        if (width == 1.0f && height == 1.0f)
            return Size.UNIT;
        
        return new Size(width, height);
    }


    /**
     * Handles serialization of a size.
     */
    private static class SizeAdapter extends ValueCodec<Size>
    {
        SizeAdapter()
        {
            super(Size.class);
        }


        @Override
        public void encode(@Nonnull Size value, @Nonnull float[] data, int index)
        {
            // The layout is width then height; getSize must stay 2 to match.
            data[index + 0] = value.width;
            data[index + 1] = value.height;
        }


        @Override
        public int getSize()
        {
            return 2;
        }


        @Override
        @Nonnull
        public Size decode(@Nonnull float[] data, int index, @Nullable Size initial)
        {
            // With an initial size the floats are offsets: initial (10, 10) with data [-9, -9]
            // decodes to the shared UNIT.
            return (initial == null
                    ? Size.create(data[index + 0],
                                  data[index + 1])
                    : Size.create(initial.width + data[index + 0],
                                  initial.height + data[index + 1]));
        }
    }
}
