package com.lanrotro.appfront.layer;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * The EditText of a TextInputLayer. The back key dismisses the field as submitted but not
 * accepted, and focus changes are reported to the owner.
 */
class LayerEditText extends EditText {
    final TextInputLayer owner;

    LayerEditText(TextInputLayer owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // The dismiss is posted, so the key event finishes before the dialog closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            post(new DismissRunnable(this));
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        owner.notifyFocusChanged(focused);
    }
}
