package appfront.math;

import appfront.runtime.AdaptableObject;

import com.lanrotro.appfront.ValueCodec;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An immutable rectangle with position and size.
 */
public final class Rect extends AdaptableObject
{
    /**
     * ZERO and UNIT are built through Point.create and Size.create, so their components are the
     * Point.ZERO, Size.ZERO and Size.UNIT instances. The create overloads rely on these reference
     * identities.
     */
    @Nonnull
    static final ValueCodec<Rect> adapter = new RectAdapter();

    /**
     * Empty rectangle at the origin.
     */
    @Nonnull
    public static final Rect ZERO = new Rect(Point.create(0.0f, 0.0f), Size.create(0.0f, 0.0f));

    /**
     * 1x1 unit rectangle at the origin.
     */
    @Nonnull
    public static final Rect UNIT = new Rect(Point.create(0.0f, 0.0f), Size.create(1.0f, 1.0f));

    @Nonnull
    final Point origin;

    @Nonnull
    final Size  size;


    /**
     * Initializes a rectangle with position and size.
     * @param origin    The position of the rectangle.
     * @param size      The size of the rectangle.
     */
    public Rect(@Nonnull Point origin, @Nonnull Size size)
    {
        this.origin = origin;
        this.size = size;
    }


    /**
     * Initializes a rectangle with position and size.
     * @param x         The horizontal position of the rectangle.
     * @param y         The vertical position of the rectangle.
     * @param width     The width of the rectangle.
     * @param height    The height of the rectangle.
     */
    public Rect(float x, float y, float width, float height)
    {
        // The components go through Point.create and Size.create, so they may be shared constants,
        // but the Rect itself is always new.
        this.origin = Point.create(x, y);
        this.size = Size.create(width, height);
    }


    @Override
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T getAdapter(@Nullable Class<T> adapter)
    {
        if (adapter == ValueCodec.class)
            return (T)Rect.adapter;

        return null;
    }


    /**
     * The position of the rectangle.
     * @return  The position of the rectangle.
     */
    @Nonnull
    public Point origin()
    {
        return origin;
    }


    /**
     * The horizontal position of the rectangle.
     * @return  The horizontal position of the rectangle.
     */
    public float x()
    {
        return origin.xCoord;
    }


    /**
     * The vertical position of the rectangle.
     * @return  The vertical position of the rectangle.
     */
    public float y()
    {
        return origin.yCoord;
    }


    /**
     * The size of the rectangle.
     * @return  The size of the rectangle.
     */
    @Nonnull
    public Size size()
    {
        return size;
    }


    /**
     * The width of the rectangle.
     * @return  The width of the rectangle.
     */
    public float width()
    {
        return size.width;
    }


    /**
     * The height of the rectangle.
     * @return  The height of the rectangle.
     */
    public float height()
    {
        return size.height;
    }


    /**
     * Gets the maximum horizontal position relative to the origin of the rectangle.
     * @return  The maximum horizontal position relative to the origin of the rectangle.
     */
    public float maxX()
    {
        // The width may be negative, so the extent is taken from both edges. For x = 10 and width
        // = -4, minX is 6 and maxX is 10.
        return Math.max(origin.x(), origin.x() + size.width());
    }


    /**
     * Gets the minimum horizontal position relative to the origin of the rectangle.
     * @return  The minimum horizontal position relative to the origin of the rectangle.
     */
    public float minX()
    {
        return Math.min(origin.x(), origin.x() + size.width());
    }


    /**
     * Gets the maximum vertical position relative to the origin of the rectangle.
     * @return  The maximum vertical position relative to the origin of the rectangle.
     */
    public float maxY()
    {
        return Math.max(origin.y(), origin.y() + size.height());
    }


    /**
     * Gets the minimum vertical position relative to the origin of the rectangle.
     * @return  The minimum vertical position relative to the origin of the rectangle.
     */
    public float minY()
    {
        return Math.min(origin.y(), origin.y() + size.height());
    }


    /**
     * Gets the rectangle with its position and size components rounded to integers.
     * @return  The rectangle with the position and size components rounded to integers.
     *          Returns this instance if components are integers.
     */
    @Nonnull
    public Rect round()
    {
        Rect rect = this;

        // Each edge is rounded on its own, and the size is rebuilt from the rounded far edge. For
        // x = 0.4 and width 1.2, the origin rounds to 0 and the far edge 1.6 rounds to 2, so the
        // width becomes 2, not round(1.2) = 1.
        Point origin = this.origin.round();

        float width = Math.round(this.origin.xCoord + this.size.width) - origin.xCoord;
        float height = Math.round(this.origin.yCoord + this.size.height) - origin.yCoord;

        Size size;
        if (width - this.size.width == 0.0f && height - this.size.height == 0.0f)
            size = this.size;
        else
            size = Size.create(width, height);

        // Point.round returns the same instance when already integral, and the size is kept above
        // when unchanged. An already integral rectangle therefore returns itself.
        return (origin == this.origin && size == this.size
                ? rect
                : create(origin, size));
    }


    /**
     * Gets the point at the center of the rectangle.
     * @return  The point at the center of the rectangle.
     */
    @Nonnull
    public Point centerPoint()
    {
        // A negative size puts the center on the other side of the origin: (10, 0, -4, 2) centers
        // at (8, 1).
        return Point.create(origin.x() + size.width() / 2.0f, origin.y() + size.height() / 2.0f);
    }


    /**
     * Gets the position at the center of the rectangle.
     * @return  The position at the center of the rectangle.
     */
    @Nonnull
    public Position centerPosition()
    {
        return Position.create(origin.x() + size.width() / 2.0f, origin.y() + size.height() / 2.0f);
    }


    /**
     * Determines whether a point is contained within the rectangle.
     * @param point The point to check containment with.
     * @return  {@code true} if the point is contained within the rectangle.
     */
    public boolean containsPoint(@Nonnull Point point)
    {
        // The test is half-open: minimum edges are inside and maximum edges outside. For (0, 0,
        // 10, 10), (0, 5) is contained and (10, 5) is not. With a negative width or height, no
        // point is contained.
        return origin.x() <= point.x() && point.x() < origin.x() + size.width()
            && origin.y() <= point.y() && point.y() < origin.y() + size.height();
    }


    /**
     * Determines whether a point is contained within the rectangle.
     * @param x     The horizontal coordinate of the point to check containment with.
     * @param y     The vertical coordinate of the point to check containment with.
     * @return  {@code true} if the point is contained within the rectangle.
     */
    public boolean containsPoint(float x, float y)
    {
        return origin.x() <= x && x < origin.x() + size.width()
            && origin.y() <= y && y < origin.y() + size.height();
    }


    /**
     * Determines whether a rectangle intersects with the rectangle.
     * @param other The rectangle to determine intersection with.
     * @return  {@code true} if this rectangle intersects with the other rectangle.
     */
    public boolean intersects(@Nonnull Rect other)
    {
        // The comparisons are strict, so rectangles that only share an edge, such as (0, 0, 10,
        // 10) and (10, 0, 5, 5), do not intersect. Sizes are used as given, not normalized as in
        // minX and maxX.
        return origin.x() < other.origin.x() + other.size.width()
            && other.origin.x() < origin.x() + size.width()
            && origin.y() < other.origin.y() + other.size.height()
            && other.origin.y() < origin.y() + size.height();
    }


    /**
     * Gets the hash code for this instance.
     * @return  The hash code for this instance.
     */
    @Override
    public int hashCode()
    {
        return (31 + origin.hashCode()) * 31 + size.hashCode();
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
        Rect other = (Rect)obj;
        if (!origin.equals(other.origin)) return false;
        if (!size.equals(other.size)) return false;
        return true;
    }


    @Nonnull
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("xywh(");
        sb.append(origin.x());
        sb.append(", ");
        sb.append(origin.y());
        sb.append(", ");
        sb.append(size.width());
        sb.append(", ");
        sb.append(size.height());
        sb.append(")");
        return sb.toString();
    }


    /**
     * Creates a rectangle with position and size.
     * @param origin    The position of the rectangle.
     * @param size      The size of the rectangle.
     * @return  The rectangle with the given position and size.
     *          Returns one of the defined static values representing a common rectangle,
     *          such as the origin one as an empty rectangle or unit rectangle, if the values match.
     */
    @Nonnull
    public static Rect create(@Nonnull Point origin, @Nonnull Size size)
    {
        // Matching is by reference. Only the Point.ZERO, Size.ZERO and Size.UNIT instances
        // returned by their create methods map to the shared rectangles; new Point(0, 0) gives a
        // new Rect.
        return (origin == Point.ZERO && size == Size.ZERO
                ? Rect.ZERO
                : (origin == Point.ZERO && size == Size.UNIT
                   ? Rect.UNIT
                   : new Rect(origin, size)));
    }


    /**
     * Creates a rectangle with position and size.
     * @param origin    The top-left position of the rectangle.
     * @param width     The width of the rectangle.
     * @param height    The height of the rectangle.
     * @return  The rectangle with the given position and size.
     *          Returns one of the defined static values representing a common rectangle,
     *          such as the origin one as an empty rectangle or unit rectangle, if the values match.
     */
    @Nonnull
    public static Rect create(@Nonnull Point origin, float width, float height)
    {
        // The origin is matched by reference, while width and height are matched by value.
        return (origin == Point.ZERO && width == 0.0f && height == 0.0f
                ? Rect.ZERO
                : (origin == Point.ZERO && width == 1.0f && height == 1.0f
                   ? Rect.UNIT
                   : new Rect(origin, Size.create(width, height))));
    }


    /**
     * Creates a rectangle with position and size.
     * @param x         The horizontal position of the rectangle.
     * @param y         The vertical position of the rectangle.
     * @param size      The size of the rectangle.
     * @return  The rectangle with the given position and size.
     *          Returns one of the defined static values representing a common rectangle,
     *          such as the origin one as an empty rectangle or unit rectangle, if the values match.
     */
    @Nonnull
    public static Rect create(float x, float y, @Nonnull Size size)
    {
        // Here the coordinates are compared by value and the size by reference.
        return (x == 0.0f && y == 0.0f && size == Size.ZERO
                ? Rect.ZERO
                : (x == 0.0f && y == 0.0f && size == Size.UNIT
                   ? Rect.UNIT
                   : new Rect(Point.create(x, y), size)));
    }


    /**
     * Creates a rectangle with position and size.
     * @param x         The horizontal position of the rectangle.
     * @param y         The vertical position of the rectangle.
     * @param width     The width of the rectangle.
     * @param height    The height of the rectangle.
     * @return  The rectangle with the given position and size.
     *          Returns one of the defined static values representing a common rectangle,
     *          such as the origin one as an empty rectangle or unit rectangle, if the values match.
     */
    @Nonnull
    public static Rect create(float x, float y, float width, float height)
    {
        return (x == 0.0f && y == 0.0f && width == 0.0f && height == 0.0f
                ? Rect.ZERO
                : (x == 0.0f && y == 0.0f && width == 1.0f && height == 1.0f
                   ? Rect.UNIT
                   : new Rect(Point.create(x, y), Size.create(width, height))));
    }
    

    /**
     * Handles serialization of a rectangle.
     */
    private static class RectAdapter extends ValueCodec<Rect>
    {
        RectAdapter()
        {
            super(Rect.class);
        }


        @Override
        public void encode(@Nonnull Rect value, @Nonnull float[] data, int index)
        {
            // The layout is x, y, width, height; getSize must stay 4 to match.
            data[index + 0] = value.origin.x();
            data[index + 1] = value.origin.y();
            data[index + 2] = value.size.width();
            data[index + 3] = value.size.height();
        }


        @Override
        public int getSize()
        {
            return 4;
        }


        @Override
        @Nonnull
        public Rect decode(@Nonnull float[] data, int index, @Nullable Rect initial)
        {
            // With an initial rectangle all four floats are offsets, including width and height.
            // Initial (0, 0, 10, 10) with data [5, 5, -10, -10] decodes to (5, 5, 0, 0). Going
            // through create, all-zero sums give the shared ZERO.
            return (initial == null
                    ? Rect.create(data[index + 0],
                                  data[index + 1],
                                  data[index + 2],
                                  data[index + 3])
                    : Rect.create(initial.origin.x() + data[index + 0],
                                  initial.origin.y() + data[index + 1],
                                  initial.size.width() + data[index + 2],
                                  initial.size.height() + data[index + 3]));
        }
    }
}
