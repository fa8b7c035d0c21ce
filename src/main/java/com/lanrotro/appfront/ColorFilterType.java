/*
 * Lists the color filter operations, each with a fixed numeric code and parameter count: IDENTITY
 * takes none, the rest one. getParamCount and getInputCount both return that count, and only
 * IDENTITY reports isIdentity.
 */
package com.lanrotro.appfront;

import javax.annotation.Nonnull;

public enum ColorFilterType implements FilterOperation {
    @Nonnull IDENTITY(8, 0),
    @Nonnull GRAYSCALE(9, 1),
    @Nonnull SEPIA(10, 1),
    @Nonnull SATURATE(11, 1),
    @Nonnull HUE_ROTATE(12, 1),
    @Nonnull INVERT(13, 1),
    @Nonnull BRIGHTNESS(15, 1),
    @Nonnull CONTRAST(16, 1);

    private final int code;
    private final int paramCount;

    private ColorFilterType(int code, int paramCount) {
        this.code = code;
        this.paramCount = paramCount;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public int getParamCount() {
        return paramCount;
    }

    @Override
    public int getInputCount() {
        return paramCount;
    }

    @Override
    public boolean isIdentity() {
        return this == IDENTITY;
    }
}
