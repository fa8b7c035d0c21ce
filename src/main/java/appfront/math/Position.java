package appfront.math;

import appfront.runtime.AdaptableObject;

import com.lanrotro.appfront.Platform2;
import com.lanrotro.appfront.FloatUtils;
import com.lanrotro.appfront.ValueCodec;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An immutable 3D point that specifies the position of objects in a scene.
 */
public final class Position extends AdaptableObject
{
    /**
     * Only ZERO is shared. create returns it when all coordinates are zero, and the public
     * constructors always allocate.
     */
    @Nonnull
    static final ValueCodec<Position> adapter   = new PositionAdapter();

    /**
     * Origin position (0, 0, 0).
     */
    @Nonnull
    public static final Position ZERO = new Position(0.0f, 0.0f, 0.0f);

    final float xCoord;
    final float yCoord;
    final float zCoord;


    /**
     * Initializes a position with the coordinate values.
     * z-coordinate value defaults to 0.
     * @param x     The x-coordinate (horizontal position).
     * @param y     The y-coordinate (vertical position).
     */
    public Position(float x, float y)
    {
        this.xCoord = x;
        this.yCoord = y;
        // Both this constructor and create(x, y) fix z at 0.
        this.zCoord = 0.0f;
    }


    /**
     * Initializes a position with the coordinate values.
     * @param x     The x-coordinate (horizontal position).
     * @param y     The y-coordinate (vertical position).
     * @param z     The z-coordinate (depth position).
     */
    public Position(float x, float y, float z)
    {
        this.xCoord = x;
        this.yCoord = y;
        this.zCoord = z;
    }


    @Override
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T getAdapter(@Nullable Class<T> adapter)
    {
        if (adapter == ValueCodec.class)
            return (T)Position.adapter;

        return null;
    }


    /**
     * Gets the x-coordinate, the horizontal position, of this position.
     * @return  The x-coordinate, the horizontal position, of this position.
     */
    public float x()
    {
        return xCoord;
    }


    /**
     * Gets the y-coordinate, the vertical position, of this position.
     * @return  The y-coordinate, the vertical position, of this position.
     */
    public float y()
    {
        return yCoord;
    }


    /**
     * Gets the z-coordinate, the depth position, of this position.
     * @return  The z-coordinate, the depth position, of this position.
     */
    public float z()
    {
        return zCoord;
    }


    /**
     * Gets the position with the components rounded to integers.
     * @return  The position with the components rounded to integers.
     *          Returns this instance if components are integers.
     */
    @Nonnull
    public Position round()
    {
        // Math.round rounds halves up, so (0.5, -1.5, 2.2) becomes (1, -1, 2). This instance is
        // returned when all three components are already integers.
        int x = Math.round(xCoord);
        int y = Math.round(yCoord);
        int z = Math.round(zCoord);

        return (x == xCoord && y == yCoord && z == zCoord
                ? this
                : create(x, y, z));
    }


    /**
     * Gets the distance between this position and the specified position.
     * @param other     The position to get the distance with.
     * @return  The distance between this position and the specified position.
     */
    public float distanceWith(@Nonnull Position other)
    {
        // Squared differences are summed in double, so large separations do not overflow float
        // before the square root.
        return (float)Math.sqrt((double)(xCoord - other.xCoord) * (xCoord - other.xCoord)
                        + (double)(yCoord - other.yCoord) * (yCoord - other.yCoord)
                        + (double)(zCoord - other.zCoord) * (zCoord - other.zCoord));
    }


    /**
     * Gets the hash code for this instance.
     * @return  The hash code for this instance.
     */
    @Override
    public int hashCode()
    {
        int result = 31 + Platform2.floatBits(xCoord);
        result = result * 31 + Platform2.floatBits(yCoord);
        result = result * 31 + Platform2.floatBits(zCoord);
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
        Position other = (Position)obj;
        if (!FloatUtils.floatsEqual(xCoord, other.xCoord)) return false;
        if (!FloatUtils.floatsEqual(yCoord, other.yCoord)) return false;
        if (!FloatUtils.floatsEqual(zCoord, other.zCoord)) return false;
        return true;
    }


    @Nonnull
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder( );
        sb.append("position(");
        sb.append(xCoord);
        sb.append(", ");
        sb.append(yCoord);
        sb.append(", ");
        sb.append(zCoord);
        sb.append(")");
        return sb.toString();
    }


    /**
     * Creates a position from the coordinates of a point.
     * z-coordinate value defaults to 0.
     * @param point The point whose coordinates are used.
     * @return  The position with the point's coordinate values.
     */
    @Nonnull
    public static Position create(Point point)
    {
        // This goes through create(x, y), so a point at the origin gives the shared ZERO.
        return create(point.x(), point.y());
    }


    /**
     * Creates a position with the given coordinate values.
     * z-coordinate value defaults to 0.
     * @param x     The x-coordinate (horizontal position).
     * @param y     The y-coordinate (vertical position).
     * @return  The position with the given coordinate values.
     *          Returns one of the defined static values representing a common position,
     *          such as the origin of the X-Y-Z coordinate system, if the values match.
     */
    @Nonnull
    public static Position create(float x, float y)
    {
        // As in Point.create, a negative zero is replaced by positive zero. ZERO is the only
        // shared value here.
        if (x == 0.0f)
            if (y == 0.0f)
               return Position.ZERO;
            else
                x = +0.0f;
        else if (y == 0.0f)
            y = +0.0f;

        return new Position(x, y, 0.0f);
    }
    
    
    /**
     * Creates a position with the given coordinate values.
     * @param x     The x-coordinate (horizontal position).
     * @param y     The y-coordinate (vertical position).
     * @param z     The z-coordinate (depth position).
     * @return  The position with the given coordinate values.
     *          Returns one of the defined static values representing a common position,
     *          such as the origin of the X-Y-Z coordinate system, if the values match.
     */
    @Nonnull
    public static Position create(float x, float y, float z)
    {
        // Each zero coordinate is rewritten as +0.0f, because -0.0f == 0.0f. For example, (-0.0f,
        // 0.0f, 5) stores (0.0, 0.0, 5.0); all three zero returns the shared ZERO.
        if (x == 0.0f) {
            if (y == 0.0f) {
                if (z == 0.0f)
                   return Position.ZERO;
                // x and y are both zero here, but z is not.
                x = y = +0.0f;
            } else {
                x = +0.0f;
                if (z == 0.0f)
                    z = +0.0f;
            }
        } else {
            if (y == 0.0f)
                y = +0.0f;
            if (z == 0.0f)
                z = +0.0f;
        }
        
        return new Position(x, y, z);
    }
    
    
    /**
     * Handles serialization of a position.
     */
    private static class PositionAdapter extends ValueCodec<Position>
    {
        PositionAdapter()
        {
            super(Position.class);
        }


        @Override
        public void encode(@Nonnull Position value, @Nonnull float[] data, int index)
        {
            // The layout is x, y, z; getSize must stay 3 to match.
            data[index + 0] = value.xCoord;
            data[index + 1] = value.yCoord;
            data[index + 2] = value.zCoord;
        }


        @Override
        public int getSize()
        {
            return 3;
        }


        @Override
        @Nonnull
        public Position decode(@Nonnull float[] data, int index, @Nullable Position initial)
        {
            // With an initial position the three floats are per-axis offsets: initial (1, 2, 3)
            // with data [1, 0, -3] decodes to (2, 2, 0).
            return (initial == null
                    ? Position.create(data[index + 0],
                                      data[index + 1],
                                      data[index + 2])
                    : Position.create(initial.xCoord + data[index + 0],
                                      initial.yCoord + data[index + 1],
                                      initial.zCoord + data[index + 2]));
        }
    }
}
