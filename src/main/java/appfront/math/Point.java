package appfront.math;

import appfront.runtime.AdaptableObject;

import com.lanrotro.appfront.Platform2;
import com.lanrotro.appfront.FloatUtils;
import com.lanrotro.appfront.ValueCodec;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An immutable point in 2D space.
 */
public final class Point extends AdaptableObject
{
    /**
     * Points from create share ZERO, HALF_UNIT and UNIT, but the public constructor always
     * allocates. Reference checks against these constants, such as in Rect.create, only match
     * points obtained through create.
     */
    @Nonnull
    static final ValueCodec<Point> adapter = new PointAdapter();

    /**
     * Origin point (0, 0).
     */
    @Nonnull
    public static final Point ZERO = new Point(0.0f, 0.0f);

    /**
     * Point at the center of a 1x1 box (0.5, 0.5).
     */
    @Nonnull
    public static final Point HALF_UNIT = new Point(0.5f, 0.5f);

    /**
     * Point at the maximum corner of a 1x1 box (1, 1).
     */
    @Nonnull
    public static final Point UNIT = new Point(1.0f, 1.0f);
    
    final float xCoord;
    final float yCoord;


    /**
     * Initializes a point with the coordinate values.
     * @param x     The x-coordinate (horizontal position).
     * @param y     The y-coordinate (vertical position).
     */
    public Point(float x, float y)
    {
        this.xCoord = x;
        this.yCoord = y;
    }


    @Override
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T getAdapter(@Nullable Class<T> adapter)
    {
        // Only a request for ValueCodec yields the codec; any other class, or null, gives null.
        if (adapter == ValueCodec.class)
            return (T)Point.adapter;

        return null;
    }
    
    
    /**
     * Gets the x-coordinate, the horizontal position, of this point.
     * @return  The x-coordinate, the horizontal position, of this point.
     */
    public float x()
    {
        return xCoord;
    }


    /**
     * Gets the y-coordinate, the vertical position, of this point.
     * @return  The y-coordinate, the vertical position, of this point.
     */
    public float y()
    {
        return yCoord;
    }


    /**
     * Gets the point with the components rounded to integers.
     * @return  The point with the components rounded to integers.
     *          Returns this instance if components are integers.
     */
    @Nonnull
    public Point round()
    {
        // Math.round rounds halves up, so (1.5, -2.5) becomes (2, -2), and NaN becomes 0.
        int x = Math.round(xCoord);
        int y = Math.round(yCoord);

        // Returning this when both components are already integers avoids an allocation.
        return (x == xCoord && y == yCoord
                ? this
                : create(x, y));
    }

    
    /**
     * Gets the distance between this point and the specified point.
     * @param other     The point to get the distance with.
     * @return  The distance between this point and the specified point.
     */
    public float distanceWith(@Nonnull Point other)
    {
        // Each squared difference is formed in double. A difference of 1e20 squares to 1e40
        // without overflowing float's range of about 3.4e38.
        return (float)Math.sqrt((double)(xCoord - other.xCoord) * (xCoord - other.xCoord)
                        + (double)(yCoord - other.yCoord) * (yCoord - other.yCoord));
    }


    /**
     * Gets the hash code for this instance.
     * @return  The hash code for this instance.
     */
    @Override
    public int hashCode()
    {
        return (31 + Platform2.floatBits(xCoord)) * 31 + Platform2.floatBits(yCoord);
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
        Point other = (Point)obj;
        if (!FloatUtils.floatsEqual(xCoord, other.xCoord)) return false;
        if (!FloatUtils.floatsEqual(yCoord, other.yCoord)) return false;
        return true;
    }


    @Nonnull
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder( );
        sb.append("xy(");
        sb.append(xCoord);
        sb.append(", ");
        sb.append(yCoord);
        sb.append(")");
        return sb.toString();
    }


    /**
     * Creates a point with the given coordinate values.
     * @param x     The x-coordinate (horizontal position).
     * @param y     The y-coordinate (vertical position).
     * @return  The point with the given coordinate values.
     *          Returns one of the defined static values representing a common point,
     *          such as the origin of the X-Y coordinate system, if the values match.
     */
    @Nonnull
    public static Point create(float x, float y)
    {
        // Since -0.0f == 0.0f holds, these assignments replace a negative zero with positive zero,
        // so toString prints 0.0. For example, (-0.0f, 3) stores (0.0, 3.0), and (-0.0f, 0)
        // returns ZERO.
        if (x == 0.0f)
            if (y == 0.0f)
               return Point.ZERO;
            else
                x = +0.0f;
        else if (y == 0.0f)
            y = +0.0f;
        
        if (x == 0.5f && y == 0.5f)
            return Point.HALF_UNIT;
        if (x == 1.0f && y == 1.0f)
            return Point.UNIT;
        
        return new Point(x, y);
    }
    
    
    /**
     * Handles serialization of a point.
     */
    private static class PointAdapter extends ValueCodec<Point>
    {
        PointAdapter()
        {
            super(Point.class);
        }


        @Override
        public void encode(@Nonnull Point value, @Nonnull float[] data, int index)
        {
            // The layout is x then y; getSize must stay 2 to match.
            data[index + 0] = value.xCoord;
            data[index + 1] = value.yCoord;
        }


        @Override
        public int getSize()
        {
            return 2;
        }


        @Override
        @Nonnull
        public Point decode(@Nonnull float[] data, int index, @Nullable Point initial)
        {
            // With an initial point the two floats are offsets: initial (1, 2) with data [0.5, -2]
            // decodes to (1.5, 0). Going through create may return a shared constant.
            return (initial == null
                    ? Point.create(data[index + 0],
                                   data[index + 1])
                    : Point.create(initial.xCoord + data[index + 0],
                                   initial.yCoord + data[index + 1]));
        }
    }
}
