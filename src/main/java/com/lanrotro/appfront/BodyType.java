/*
 * Kinds of request body: string, byte buffer or document.
 */
package com.lanrotro.appfront;

import javax.annotation.Nonnull;

public enum BodyType {
    @Nonnull STRING, @Nonnull BYTE_BUFFER, @Nonnull DOCUMENT
}
