/*
 * Any editor action, from the return key or an IME action button, dismisses the layer as submitted
 * and accepted, and the true return consumes it.
 */
package com.lanrotro.appfront.layer;

import android.view.KeyEvent;
import android.widget.TextView;

class SubmitOnActionListener implements TextView.OnEditorActionListener {
    final TextInputLayer owner;

    SubmitOnActionListener(TextInputLayer owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        owner.setVisibility(true, true);
        return true;
    }
}
