/*
 * Playback screen: a fish-finder screen in PLAY mode for a file chosen from the data folder. The
 * file name given to the constructor selects a file in the echo folder under the application data
 * directory. It shows only a back button, skips the network check and deletes its image when it
 * disappears.
 */
package jp.co.fendavex.tankenmarusmart.view.screen;

import appfront.application.Application;

import java.io.File;
import java.net.URI;
import java.net.URLEncoder;

/**
 *
 * データフォルダから開いた画像を表示するViewController
 *
 */
public class PlayBackViewController extends FishFinderViewController {

    // 画面遷移時に渡されたファイル名称
    private String mFileName;

    public PlayBackViewController(String fileName) {
        // The name is stored as given and is used only when getLocalFilePath builds the URI.
        mFileName = fileName;
    }

    @Override
    public void viewDidDisappear(boolean animated) {
        // PlayBackの画面を抜ける際には、Imageは削除する
        deleteImage();
        super.viewDidDisappear(animated);
    }

    @Override
    protected MODE getMode() {
        return MODE.PLAY;
    }

    @Override
    protected URI getLocalFilePath() {
        // The name is URL-encoded so characters such as '/' (%2F) or a space (%20) cannot change
        // the URI path.
        URI uri = Application.getSharedApplication()
                .getApplicationDataDirectory().resolve("echo" + File.separatorChar + URLEncoder.encode(mFileName).replace("+", "%20"));
        return uri;
    }

    @Override
    protected boolean isShowMenu() {
        return false;
    }

    @Override
    protected boolean isShowTideGraph() {
        return false;
    }

    @Override
    protected boolean isNetworkCheck() {
        return false;
    }

    @Override
    protected boolean isShowBackButton() {
        return true;
    }

    @Override
    protected boolean isShowDemoButton() {
        return false;
    }

    @Override
    protected boolean isShowPlayBackButton() {
        return false;
    }

    @Override
    protected boolean isShowHelpButton() {
        return false;
    }

    @Override
    protected boolean isShowSettingsButton() {
        return false;
    }
}
