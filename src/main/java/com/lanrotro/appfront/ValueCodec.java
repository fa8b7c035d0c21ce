package com.lanrotro.appfront;

import appfront.math.Color;
import appfront.math.EdgeInsets;
import appfront.math.Point;
import appfront.math.Position;
import appfront.math.Rect;
import appfront.math.Shadow;
import appfront.math.Size;
import appfront.math.Transform;
import appfront.runtime.IAdaptable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides a means of converting values of different types to and
 * from float arrays.
 *
 */
public abstract class ValueCodec<T> {

    @Nonnull
    private Class<T> type;

    public ValueCodec(@Nonnull Class<T> type) {
        // Only checked when assertions are enabled; otherwise an unsupported type is accepted.
        assert isSupportedType(type);
        this.type = type;
    }

    /**
     * Returns the type of objects that this codec can transform.
     */
    @Nonnull
    public Class<T> getType() {
        return type;
    }

    /**
     * Returns a non-{@code null} codec for the provided adaptable.
     *
     * @throws UnsupportedOperationException if the adaptable doesn't support the codec protocol
     */
    @Nonnull
    public static <T extends IAdaptable> ValueCodec<T> fromAdaptable(@Nonnull T value) {
        // The raw ValueCodec class is passed, so the codec's element type is not checked against
        // T.
        ValueCodec<T> adapter = value.getAdapter(ValueCodec.class);
        if (adapter == null) {
            throw new UnsupportedOperationException();
        }

        return adapter;
    }

    /**
     * Returns {@code true} if this class can convert the provided type to
     * and from floats.
     *
     * @return whether or not this is a supported type
     */
    public static boolean isSupportedType(@Nonnull Class<?> type) {
        // Uses identity comparison, so subclasses of these types are not supported.
        return (type == Color.class)
               || (type == Point.class)
               || (type == Position.class)
               || (type == Rect.class)
               || (type == Shadow.class)
               || (type == Size.class)
               || (type == Transform.class)
               || (type == Vec3.class)
               || (type == EdgeInsets.class);
    }

    /**
     * Returns the maximum size of the values being handled by this codec,
     * i.e. the number of required slots in a float array.
     */
    public abstract int getSize();

    /**
     * The array must hold getSize() slots starting at offset.
     */
    @Nonnull
    public abstract T decode(@Nonnull float[] src, int offset, @Nullable T out);

    public abstract void encode(@Nonnull T in, @Nonnull float[] dst, int offset);
}
