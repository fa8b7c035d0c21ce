/*
 * Opening screen: it plays a timed splash sequence and then moves to the connect screen. When the
 * view will appear, it adds three transparent image views: a full-size background and two centred
 * logos. It then schedules three UI tasks at delay arguments 0.0, 3.0 and 7.0. The first sets the
 * brightness and fades in logo 1, the second swaps logo 1 for logo 2 and the background, and the
 * third hands navigation to ConnectViewController. The views are created on each viewWillAppear
 * call.
 */
package jp.co.fendavex.tankenmarusmart.view.screen;

import appfront.executor.Executor;
import appfront.layer.Gravity;
import appfront.math.Rect;
import appfront.ui.ImageView;
import appfront.ui.ViewController;

import java.util.Arrays;

import jp.co.fendavex.tankenmarusmart.util.BrightnessUtil;
import jp.co.fendavex.tankenmarusmart.util.PlatformExecutorImpl;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;

/**
 *
 * オープニング画面のViewController
 *
 */
public class OpeningViewController extends ViewController {

    @Override
    public void viewWillAppear(boolean animated) {
        super.viewWillAppear(animated);

        // 背景画像
        Rect backgroundImageRect =
                Rect.create(0, 0, getView().getFrame().width(), getView().getFrame().height());

        final ImageView backgroundImageView =
                new ImageView(backgroundImageRect, ResourceManager.IMAGE.OPENING_BACKGROUND.getImage());
        // Each image view starts at alpha 0, so nothing shows until the scheduled fades run.
        backgroundImageView.setAlpha(0.0f);
        // 幅・高さともに可変
        backgroundImageView.setAutoresizingMask(26);
        // The background is added first, so the logos added after it are layered above it.
        getView().addSubview(backgroundImageView);

        // OpeningLogo1
        Rect logo1ImageRect =
                Rect.create((getView().getFrame().width() / 4), 0, (getView().getFrame().width() / 2), getView().getFrame().height());

        // Logo 1 is half the view width and is centred. For example, a width of 1000 gives x = 250
        // and width 500.
        final ImageView logo1ImageView =
                new ImageView(logo1ImageRect, ResourceManager.IMAGE.OPENING_LOGO_1.getImage());
        logo1ImageView.setContentMode(Gravity.CONTAIN);
        logo1ImageView.setAutoresizingMask(26);
        logo1ImageView.setAlpha(0.0f);
        // The view is declared final because the anonymous Runnables below use it.
        getView().addSubview(logo1ImageView);

        // OpeningLogo2
        Rect logo2ImageRect =
                Rect.create((getView().getFrame().width() - ((getView().getFrame().width() / 2) * 1.1f)) / 2, 0,
                        ((getView().getFrame().width() / 2) * 1.1f), getView().getFrame().height());

        // Logo 2 is 1.1 times logo 1's width and is still centred. For width 1000, the width is
        // 0.55 × 1000 = 550 and x = (1000 − 550) / 2 = 225.
        final ImageView logo2ImageView =
                new ImageView(logo2ImageRect, ResourceManager.IMAGE.OPENING_LOGO_2.getImage());
        logo2ImageView.setContentMode(Gravity.CONTAIN);
        logo2ImageView.setAlpha(0.0f);
        logo2ImageView.setAutoresizingMask(26);
        getView().addSubview(logo2ImageView);

        // OpeningLogo1のアニメーション
        PlatformExecutorImpl.getInstance().scheduleUiTask(new Runnable() {
            @Override
            public void run() {
                // The brightness is set inside the first task, together with the first fade,
                // rather than directly in viewWillAppear.
                BrightnessUtil.setBrightness();
                logo1ImageView.setAlpha(1.0f).withAnimation(1.0);
            }
        }, 0.0d);

        // Logo1アウト、Logo2インのアニメーション
        Executor.uiExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Logo 1 fades out while logo 2 and the background fade in. Both fades take 2.0,
                // and the fade-ins also receive an extra 1.0 argument.
                logo1ImageView.setAlpha(0.0f).withAnimation(2.0);
                logo2ImageView.setAlpha(1.0f).withAnimation(2.0, 1.0);
                backgroundImageView.setAlpha(1.0f).withAnimation(2.0, 1.0);
            }
        }, 3.0d);

        // ConnectViewControllerに遷移
        Executor.uiExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ConnectViewController vc = new ConnectViewController();
                // A one-element list is passed as the new controller list, so the connect screen
                // is set as the navigator's controller list instead of being added on top.
                getNavigationController().setViewControllers(
                        Arrays.asList((ViewController) vc), true);
            }
        }, 7.0d);
    }
}
