/*
 * Abstract screen base that rebuilds a header bar and a content area every time its view is about
 * to appear. viewWillAppear clears the root view and lays out a full-size container. It puts a
 * fixed-height CommonHeaderPanelView on top and an internal view below, then asks the isShow*
 * hooks which header buttons to attach. It then passes the internal view to updateDisplayInternal,
 * where the subclass fills in its content. Each button listener closes presented modals through
 * the inherited dissmissPresentedModal and notifies the subclass before navigating or presenting a
 * dialog. viewDidDisappear tears the hierarchy down again, so nothing survives between
 * appearances.
 */
package jp.co.fendavex.tankenmarusmart.view.base;

import appfront.graphics.Context2D;
import appfront.graphics.Image;
import appfront.math.Color;
import appfront.math.Rect;
import appfront.ui.Button;
import appfront.ui.ControlState;
import appfront.ui.Label;
import appfront.ui.NavigationController;
import appfront.ui.View;
import appfront.ui.ViewTransition;

import java.util.EnumSet;

import jp.co.fendavex.tankenmarusmart.view.UIConstants;
import jp.co.fendavex.tankenmarusmart.view.dialog.HelpDialog;
import jp.co.fendavex.tankenmarusmart.view.dialog.PlaybackDialog;
import jp.co.fendavex.tankenmarusmart.view.dialog.SettingsDialog;
import jp.co.fendavex.tankenmarusmart.view.part.CommonHeaderPanelView;
import jp.co.fendavex.tankenmarusmart.view.screen.DemoViewController;

public abstract class BaseHeaderViewController extends BaseViewController
{

    /** ヘッダ表示エリアの高さ */
    protected static final float HEADER_AREA_HEIGHT = 60.0f;
    /** ボタンの幅 */
    protected static final float BUTTON_WIDTH = 80.0f;
    /** ボタンの高さ */
    protected static final float BUTTON_HEIGHT = 40.0f;
    /** 線の上下左右余白 */
    protected static final float LINE_MARGIN = 10.0f;
    /** 表示領域の左右余白 */
    protected static final float AREA_MARGIN = 20.0f;

    /**
     * Null until the first viewWillAppear, then replaced by a new panel on every appearance.
     * setHeaderTitle checks for null, but snapshot dereferences it directly, so snapshot needs the
     * view to have appeared once.
     */
    private CommonHeaderPanelView mHeaderPanelView;

    /**
     * Null before the first appearance, and a different View instance after each later one, so
     * callers should not keep the result of getInternalView across appearances.
     */
    private View mInternalView;

    /**
     * Read when the settings button is clicked, not when the panel is built, so
     * setSettingChangeListener takes effect for the next click whenever it is called. It stays
     * null if never set.
     */
    private SettingsDialog.SettingChangeListener mSettingChangeListener;

    /** 戻るボタン押下 */
    private CommonHeaderPanelView.OnClickListener mBackButtonClickListener = new CommonHeaderPanelView.OnClickListener()
    {
        public void onClick(View view)
        {
            // The back path is the only one that calls closeScreenCallback. It closes modals
            // first, then notifies the subclass, then pops this screen.
            dissmissPresentedModal();
            closeScreenCallback();
            getNavigationControllerOrThrow().popViewController(true);
        }
    };

    /** デモボタン押下 */
    private CommonHeaderPanelView.OnClickListener mDemoButtonClickListener = new CommonHeaderPanelView.OnClickListener()
    {
        public void onClick(View view)
        {
            // Unlike the back button, the subclass is told about the screen change before the
            // presented modals are closed.
            changeScreenCallback();
            dissmissPresentedModal();
            DemoViewController vc = new DemoViewController();

            getNavigationControllerOrThrow().pushViewController(vc, true);
        }
    };

    /** 再生ボタン押下 */
    private CommonHeaderPanelView.OnClickListener mPlayBackButtonClickListener = new CommonHeaderPanelView.OnClickListener()
    {
        public void onClick(View view)
        {
            changeScreenCallback();
            dissmissPresentedModal();
            // Presenting goes through BaseViewController's override, so the dialog is silently
            // dropped if this screen is already disappearing.
            presentModalViewController(new PlaybackDialog(null,
                    getNavigationControllerOrThrow()),
                    ViewTransition.NAVIGATION_PUSH);
        }
    };

    /** ヘルプボタン押下 */
    private CommonHeaderPanelView.OnClickListener mHelpButtonClickListener = new CommonHeaderPanelView.OnClickListener()
    {
        public void onClick(View view)
        {
            changeScreenCallback();
            dissmissPresentedModal();
            presentModalViewController(new HelpDialog(null),
                    ViewTransition.NAVIGATION_PUSH);
        }
    };

    /** 設定ボタン押下 */
    private CommonHeaderPanelView.OnClickListener mSettingsButtonClickListener = new CommonHeaderPanelView.OnClickListener()
    {
        public void onClick(View view)
        {
            changeScreenCallback();
            // The navigation controller is looked up before the modals are closed, and the same
            // instance is handed to the dialog.
            NavigationController naviCon = getNavigationControllerOrThrow();
            dissmissPresentedModal();
            presentModalViewController(
                    new SettingsDialog(mSettingChangeListener, naviCon),
                    ViewTransition.NAVIGATION_PUSH);
        }
    };

    /**
     * コンストラクタ
     */
    public BaseHeaderViewController()
    {
        // These calls change the global default appearance, so they affect every Button and Label
        // created afterwards, not only those on this screen.
        Button.defaultAppearance().setTitleColorForState(Color.OPAQUE_BLACK,
                EnumSet.of(ControlState.NORMAL));

        Label.getLabelAppearance().setTextColor(Color.OPAQUE_BLACK);
        Label.getLabelAppearance().setFontSize(UIConstants.FONT_SIZE_MEDIUM);
    }

    /**
     * 表示イベント
     */
    @Override
    public void viewWillAppear(boolean animated)
    {
        // super runs first so that BaseViewController resets its disappearing flag before any
        // modal may be presented during the rebuild.
        super.viewWillAppear(animated);

        // ビュー要素を全クリア
        getView().removeAllSubviews();
        // viewWillAppear runs on every appearance, so the old tree is removed first; otherwise
        // each return to the screen would stack another copy.
        getView().setBackgroundColor(UIConstants.COLOR_SCREEN_BACKGROUND);

        // 全体表示
        Rect fullAreaRect = Rect.create(0.0f, 0.0f,
                getView().getFrame().width(), getView().getFrame().height());
        View fullAreaView = new View(fullAreaRect);
        // 幅・高さ追従
        fullAreaView.setAutoresizingMask(18);

        // 上部パネル
        Rect headerPanelRect = Rect.create(0.0f, 0.0f, fullAreaRect.width(),
                HEADER_AREA_HEIGHT);
        // A new panel is built each time, and the button listeners below are attached to it afresh
        // according to the current hook results.
        mHeaderPanelView = new CommonHeaderPanelView(headerPanelRect);
        // 幅追従
        mHeaderPanelView.setAutoresizingMask(2);

        fullAreaView.addSubview(mHeaderPanelView);

        // 戻るボタン表示
        if (isShowBackButton())
        {
            mHeaderPanelView.setBackButton(mBackButtonClickListener);
        }
        // デモボタン表示
        if (isShowDemoButton())
        {
            mHeaderPanelView.setDemoButton(mDemoButtonClickListener);
        }
        // 再生ボタン表示
        if (isShowPlayBackButton())
        {
            mHeaderPanelView.setPlayBackButton(mPlayBackButtonClickListener);
        }
        // ヘルプボタン表示
        if (isShowHelpButton())
        {
            mHeaderPanelView.setHelpButton(mHelpButtonClickListener);
        }
        // 設定ボタン表示
        if (isShowSettingsButton())
        {
            mHeaderPanelView.setSettingsButton(mSettingsButtonClickListener);
        }

        // The content area fills whatever is below the header. For example, a 320×480 view gives
        // an internal rect at y=60 with a height of 420.
        Rect internalRect = Rect.create(0.0f, HEADER_AREA_HEIGHT,
                fullAreaRect.width(), fullAreaRect.height() - HEADER_AREA_HEIGHT);
        mInternalView = new View(internalRect);
        mInternalView.setAutoresizingMask(18);

        fullAreaView.addSubview(mInternalView);

        // The subclass builds its content while fullAreaView is not yet attached to this
        // controller's view; it is added on the next line.
        updateDisplayInternal(mInternalView);

        getView().addSubview(fullAreaView);
    }

    /**
     * 消滅時イベント
     */
    @Override
    public void viewDidDisappear(boolean animated)
    {
        super.viewDidDisappear(animated);

        // The root view is also detached from its superview, and the next viewWillAppear rebuilds
        // everything from scratch.
        getView().removeAllSubviews();
        getView().removeFromSuperview();
    }

    /**
     * 戻るボタンを表示するかどうか
     */
    protected abstract boolean isShowBackButton();

    /**
     * デモボタンを表示するかどうか
     */
    protected abstract boolean isShowDemoButton();

    /**
     * 再生ボタンを表示するかどうか
     */
    protected abstract boolean isShowPlayBackButton();

    /**
     * ヘルプボタンを表示するかどうか
     */
    protected abstract boolean isShowHelpButton();

    /**
     * 設定ボタンを表示するかどうか
     */
    protected abstract boolean isShowSettingsButton();

    public View getInternalView()
    {
        return mInternalView;
    }

    protected abstract void updateDisplayInternal(View view);

    protected abstract void changeScreenCallback();

    protected abstract void closeScreenCallback();

    /**
     * Does nothing before the first appearance. The title is not stored, so a subclass must set it
     * again after each rebuild.
     */
    protected void setHeaderTitle(String title)
    {
        if (mHeaderPanelView != null)
        {
            mHeaderPanelView.setTitle(title);
        }
    }

    protected void setSettingChangeListener(
            SettingsDialog.SettingChangeListener listener)
    {
        mSettingChangeListener = listener;
    }

    /**
     * The image is sized to the whole view, but only the header panel is drawn into it, at the
     * panel's own frame position. The caller owns the returned image.
     */
    public Image snapshot()
    {
        // 指定したサイズで指定した内容のイメージを作成
        Image image = new Image(getView().getFrame().width(), getView()
                .getFrame().height(), 1.0f, false);

        // ２Ｄコンテキストの生成
        Context2D context = image.getContext2D();

        // 画像の取得（ヘッダ）
        Image headerImage = mHeaderPanelView.snapshot();

        context.drawImage(headerImage, mHeaderPanelView.getFrame().x(),
                mHeaderPanelView.getFrame().y());

        // The header image has already been drawn into the context, so it is released here.
        headerImage.dispose();

        return image;
    }

}
