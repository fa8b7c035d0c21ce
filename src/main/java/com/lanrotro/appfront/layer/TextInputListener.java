package com.lanrotro.appfront.layer;

import javax.annotation.Nonnull;

public interface TextInputListener {
    /**
     * Editing has begun; requested tells whether the user started it.
     */
    void onBeginEditing(boolean requested);

    /**
     * The text has changed; requested tells whether the user changed it.
     */
    void onChange(boolean requested);

    /**
     * Editing has ended; accepted tells whether the return key ended it.
     */
    void onEndEditing(boolean requested, boolean accepted);

    /**
     * Replaces the range start to end with text. The return value reports the outcome.
     */
    boolean onInsertText(int start, int end, @Nonnull String text);
}
