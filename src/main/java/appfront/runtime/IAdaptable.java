package appfront.runtime;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents an object that can be adapted to a particular type.
 */
public interface IAdaptable {
    /**
     * Returns null when no adapter exists for the class.
     */
    @Nullable <T> T getAdapter(@Nullable Class<T> adapterClass);

    /**
     * Throws instead of returning null.
     */
    @Nonnull <T> T getAdapterOrThrow(@Nullable Class<T> adapterClass);
}
