package com.lanrotro.appfront.layer;

import javax.annotation.Nonnull;

public interface TextInputListener {
    /**
     * setFocused has no animation flag. Use setFocusedAnimated to choose.
     */
    void setFocused(boolean focused);

    void setFocusedAnimated(boolean focused, boolean animated);

    /**
     * Replaces the range start to end with text. The return value reports the outcome.
     */
    boolean onInsertText(int start, int end, @Nonnull String text);

    void setMultiline(boolean multiline);
}
