/*
 * Any touch on the container around the editor closes the dialog as submitted but not accepted,
 * and the event is consumed.
 */
package com.lanrotro.appfront.layer;

import android.view.MotionEvent;
import android.view.View;

class TouchDismissListener implements View.OnTouchListener {
    final TextInputLayer owner;

    TouchDismissListener(TextInputLayer owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        owner.setVisibility(true, false);
        return true;
    }
}
