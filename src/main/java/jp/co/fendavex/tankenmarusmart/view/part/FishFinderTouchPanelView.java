/*
 * A touch surface for the fish finder. Each pointer start, move, end and cancel event first goes
 * through the base View handling. It is then forwarded to a PointerUtil built around the listener
 * passed to the constructor. The gesture handling itself happens in PointerUtil and that listener,
 * not in this view.
 */
package jp.co.fendavex.tankenmarusmart.view.part;

import appfront.event.PointerEvent;
import appfront.math.Rect;
import appfront.ui.View;

import jp.co.fendavex.tankenmarusmart.view.util.PointerUtil;

public class FishFinderTouchPanelView extends View {
    private PointerUtil mPointerUtil;

    public FishFinderTouchPanelView(Rect frame, PointerUtil.Listener listener) {
        super(frame);
        // Each panel creates its own PointerUtil once, and all four pointer callbacks below
        // forward to that one instance.
        mPointerUtil = new PointerUtil(listener);
    }

    @Override
     public void pointerStart(PointerEvent event) {
        super.pointerStart(event);
        mPointerUtil.pointerStart(event);
    }

    @Override
    public void pointerMove(PointerEvent event) {
        super.pointerMove(event);
        mPointerUtil.pointerMove(event);
    }

    @Override
    public void pointerEnd(PointerEvent event) {
        super.pointerEnd(event);
        mPointerUtil.pointerEnd(event);
    }

    @Override
    public void pointerCancel(PointerEvent event) {
        super.pointerCancel(event);
        mPointerUtil.pointerCancel(event);
    }
}
