/*
 * Abstract source of named resources under a root, opened as streams with known lengths.
 * Subclasses supply getRoot, openStream and getLength. isReadOnly defaults to false, and the raw
 * variants throw FileNotFoundException carrying the name unless they are overridden.
 */
package com.lanrotro.appfront;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nonnull;

public abstract class ResourceSource {
    @Nonnull public abstract String getRoot();
    @Nonnull public abstract InputStream openStream(@Nonnull String name) throws IOException;

    public abstract long getLength(@Nonnull String name) throws IOException;
    public boolean isReadOnly() { return false; }

    @Nonnull public InputStream openRaw(@Nonnull String name) throws IOException {
        throw new FileNotFoundException(name);
    }

    public long getRawLength(@Nonnull String name) throws IOException {
        throw new FileNotFoundException(name);
    }
}
