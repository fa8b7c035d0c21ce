/*
 * Shows long help text in a scrolling area: a HelpTextView sits inside a ScrollView. setText
 * re-measures the text so the scroll content and the text view grow to its full wrapped height.
 * Scroll events reach an optional listener through a delegate registered at construction.
 */
package jp.co.fendavex.tankenmarusmart.view.component;

import appfront.math.Rect;
import appfront.ui.ScrollView;
import appfront.ui.ScrollViewDelegate;
import appfront.ui.View;

import jp.co.fendavex.tankenmarusmart.util.PlatformExecutor;
import jp.co.fendavex.tankenmarusmart.view.UIConstants;

public class HelpScrollTextView extends View {

    private ScrollView mScrollView;
    private HelpTextView mTextView;

    public  HelpScrollTextView(Rect frame, String text, float fontSize) {
        // Null or empty text skips setText, so the inner view keeps "" at the full view height.
        this(frame, fontSize);
        if (text != null && text.length() > 0) {
            setText(text);
        }
    }

    public HelpScrollTextView(Rect frame, float fontSize) {
        super(frame);

        // scroll view
        Rect scrollRect = Rect.create(0, 0, getFrame().width(), getFrame().height());
        mScrollView = new ScrollView(scrollRect);
        mScrollView.setContentSize(scrollRect.width(), scrollRect.height());
        mScrollView.setAutoresizingMask(18);
        addSubview(mScrollView);

        // text view
        Rect textRect = Rect.create(0, 0, scrollRect.width(), scrollRect.height());
        // Passing "" rather than null makes HelpTextView create its label, so later setText calls
        // take effect.
        mTextView = new HelpTextView(textRect, "", fontSize);
        mTextView.setTextColor(UIConstants.FONT_COLOR_SETTING);
        mTextView.setAutoresizingMask(18);
        mScrollView.addSubview(mTextView);
        
        this.mScrollView.setDelegate(this.mScrollDelegate);
    }

    public void setText(final String text) {
        // The update runs as a PlatformExecutor UI task, so text and sizes change when that task
        // runs, not necessarily before this returns.
        PlatformExecutor.getInstance().executeUiTask(new Runnable() {
            @Override
            public void run() {
                mTextView.setText(text);
                // getTextFitHeight uses the same 1.2 line height factor that HelpTextView gives
                // its label, so the content height matches the wrapped text shown.
                float height = HelpTextView.getTextFitHeight(mTextView.getFrame().width(), text, mTextView.getFontSize());
                mScrollView.setContentSize(mTextView.getFrame().width(), height);
                mTextView.setFrame(0, 0, mTextView.getFrame().width(), height);
            }
        });
    }

    private OnScrollListener mScrollListener;
    private final ScrollViewDelegate mScrollDelegate = new ScrollViewDelegate() {
        /** {@inheritDoc} */
        @Override
        public void scrollViewDidScroll(ScrollView scrollView) {
            if (mScrollListener != null) {
                mScrollListener.onScrollChanged(scrollView);
            }
        }
    };

    public void setOnScrollListener(OnScrollListener listener) {
        this.mScrollListener = listener;
    }
    
    /***
     * Interface definition for a callback to be invoked when a scroll happen
     */
    public interface OnScrollListener {
        /*
         * Called when a scroll moment.
         */
        public void onScrollChanged(ScrollView scrollView);
    }

    public interface OnErrorListener {
        public void onError(View view);
    }
}
