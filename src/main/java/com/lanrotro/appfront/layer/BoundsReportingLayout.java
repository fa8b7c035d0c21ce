/*
 * Container layout for the input dialog. After each layout pass while the dialog exists, it
 * reports its window rectangle to the host in host units. It does so only when its bottom edge
 * lands exactly on the host's scaled height.
 */
package com.lanrotro.appfront.layer;

import android.content.Context;
import android.widget.RelativeLayout;

import appfront.math.Rect;

import com.lanrotro.appfront.AnimationContext;

class BoundsReportingLayout extends RelativeLayout {
    final TextInputLayer owner;

    BoundsReportingLayout(TextInputLayer owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (owner.dialog != null) {
            // receive bounding box of the visible area via onLayout
            final int[] loc = new int[2];
            getLocationInWindow(loc);
            // Bottom edge in window pixels is the top y plus the laid-out height.
            int ct = loc[1] + (b - t);
            int nb = Math.round(owner.host.getBounds().height() * owner.host.getScale());
            if (ct == nb) {
                // only apply if layout still fits bottom
                float scale = owner.host.getScale();
                // Dividing by the scale converts window pixels back to host units. For example, at
                // scale 2 an x of 100 becomes 50.
                owner.host.setInputBounds(Rect.create(loc[0] / scale, loc[1] / scale, (r - l) / scale, (b - t) / scale));
                AnimationContext.current().commit();
            }
        }
    }
}
