/*
 * Draws the bottom line across the panel from a rolling history of echo infos. update appends each
 * echo, drops the oldest past the cap and requests a redraw. drawView starts at the newest echo on
 * the right edge and steps left by each echo's speed, converting every depth with the newest
 * echo's scale and shift, so a scale change redraws the whole line. The line colour follows the
 * stored background colour, and snapshot reuses drawView on an off-screen image.
 */
package jp.co.fendavex.tankenmarusmart.view.part;

import appfront.graphics.Context2D;
import appfront.graphics.Image;
import appfront.graphics.LineCap;
import appfront.math.Color;
import appfront.math.Rect;
import appfront.ui.Screen;
import appfront.ui.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;
import jp.co.fendavex.tankenmarusmart.view.model.ScreenEchoMessageInfo;
import jp.co.fendavex.tankenmarusmart.view.screen.FishFinderViewController;
import jp.co.fendavex.tankenmarusmart.view.util.LengthUtil;

public class FishFinderBottomLinePanelView extends View {
    private List<ScreenEchoMessageInfo> mEchoInfo = new ArrayList<ScreenEchoMessageInfo>();
    private FishFinderViewController.BACKGROUND_COLOR mBackgroundColor;
    private int mHistorySize;

    public FishFinderBottomLinePanelView(Rect frame) {
        super(frame);
        // The history holds twice the application frame width in entries; a width of 400 keeps 800
        // echoes.
        this.mHistorySize = (int)Screen.getMainScreen().getApplicationFrame().width() * 2;
    }

    @Override
    public void drawView(final Context2D ctx) {
        Color lineColor = null;
        // Black on a white background, white on blue or black, and transparent for any other value
        // including null.
        if (mBackgroundColor == FishFinderViewController.BACKGROUND_COLOR.WHITE) {
            lineColor = Color.create(0.0f, 0.0f, 0.0f);
        } else if (mBackgroundColor == FishFinderViewController.BACKGROUND_COLOR.BLUE) {
            lineColor = Color.create(1.0f, 1.0f, 1.0f);
        } else if (mBackgroundColor == FishFinderViewController.BACKGROUND_COLOR.BLACK) {
            lineColor = Color.create(1.0f, 1.0f, 1.0f);
        } else {
            lineColor = Color.TRANSPARENT;
        }

        // Cleared on every draw, so turning the setting off or emptying the history leaves the
        // panel blank.
        ctx.clearRect(0, 0, getFrame().width(), getFrame().height());
        if (PreferencesManager.getInstance().getBottomLineSetting()==true&&mEchoInfo!=null&&0<mEchoInfo.size()) {
            ScreenEchoMessageInfo lastEi = mEchoInfo.get(mEchoInfo.size() - 1);
            boolean typeParent = lastEi.getEcho().getProductType()==1?true:false;


            ctx.beginPath();
            ctx.setStrokeStyle(lineColor);
            ctx.setLineWidth(4.0f);
            ctx.setLineCap(LineCap.ROUND);

            float maxX = getFrame().width(), minX = 0;
            float nextX = maxX;
            double beforeBottom = 0.0f;
            boolean beforeDrawBottom = true;
            for (int index = mEchoInfo.size() - 1; index >= 0; index--) {
                ScreenEchoMessageInfo ei = mEchoInfo.get(index);
                // 画面に表示するためY座標変換
                final float echoPointY = LengthUtil.convertMetreToPixel(lastEi.getScale(), (ei.getDepth() - (typeParent ? 0.0 : lastEi.getShift())), getFrame().height());
                final float echoPointX = nextX - ei.getSpeed();

                // An echo depth of 0 or less only moves the pen, which leaves a gap in the line.
                if (0 >= ei.getEcho().getDepth()) { // 底なし
                    ctx.moveTo(echoPointX, echoPointY);
                } else if (false != ei.getDrawBottm()) {
                    // After a gap or an undrawn point, a new subpath starts here instead of
                    // joining to the previous point.
                    if (0 >= beforeBottom || false == beforeDrawBottom) { // 前の点が底なし
                        ctx.moveTo(echoPointX, echoPointY);
                        ctx.lineTo(echoPointX, echoPointY);
                    } else {
                        ctx.lineTo(echoPointX, echoPointY);
                    }
                } else {
                    ctx.moveTo(echoPointX, echoPointY);
                }
                nextX = echoPointX;
                // Stops after the first point left of x = 0, so that point is still included and
                // the line reaches the left edge.
                if (nextX < minX) {
                    break;
                }
                // Because beforeBottom starts at 0, the newest point always starts with moveTo.
                beforeBottom = ei.getEcho().getDepth();
                beforeDrawBottom = ei.getDrawBottm();
            }

            ctx.stroke();
        }
        }

    @Override
    protected boolean wantsDrawView() {
        return true;
    }

    public void setInternalFrame(Rect bottomFrame, boolean bottomAnimation) {
        Rect newFrame = Rect.create(getFrame().x(), bottomFrame.y(),
                getFrame().width(), bottomFrame.height());
        // Animates the frame change over 0.2 seconds only when asked.
        if (bottomAnimation) {
            setFrame(newFrame).withAnimation(0.2);
        } else {
            setFrame(newFrame);
        }
    }

    public void update(ScreenEchoMessageInfo ei) {
        mEchoInfo.add(ei);
        // Drops the oldest entry once the history passes its cap.
        if (mHistorySize < mEchoInfo.size()) {
            mEchoInfo.remove(0);
        }
        setNeedsDisplay();
    }

    public void updateAll()
    {
        setNeedsDisplay();
    }

    public void delete() {
        mEchoInfo.clear();
        setNeedsDisplay();
    }

    public void setBackgroundColor(FishFinderViewController.BACKGROUND_COLOR backgroundColor) {
        mBackgroundColor = backgroundColor;
        updateAll();
    }

    public Image snapshot() {
        Image bottomLineImage = new Image(getFrame().width(), getFrame().height(), 1.0f, false);
        Context2D ctx = bottomLineImage.getContext2D();
        drawView(ctx);
        return bottomLineImage;
    }
}
