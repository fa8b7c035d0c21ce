/*
 * A base IAdaptable that finds no adapters unless overridden. getAdapterOrThrow turns a null
 * getAdapter result into an IllegalStateException naming the requested type and this object.
 */
package appfront.runtime;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AdaptableObject implements IAdaptable {
    @Override
    @Nullable
    public <T> T getAdapter(@Nonnull Class<T> adapter) {
        return null;
    }

    @Override
    @Nonnull
    public <T> T getAdapterOrThrow(@Nonnull Class<T> adapter) {
        T context = this.getAdapter(adapter);
        if (context == null) {
            throw new IllegalStateException("Adapter for " + adapter + " not found on " + this);
        } else {
            return context;
        }
    }
}
