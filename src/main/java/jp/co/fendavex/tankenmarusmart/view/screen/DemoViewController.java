/*
 * Demo screen: a fish-finder screen in DEMO mode that reads demo/demo.dat under the resource base
 * URI, shows the demo title, offers only a back button, skips the network check and deletes its
 * image when it disappears.
 */
package jp.co.fendavex.tankenmarusmart.view.screen;

import appfront.io.ResourceRequest;

import java.io.File;
import java.net.URI;

import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;

/**
 *
 * デモ用画面のViewController
 *
 */
public class DemoViewController extends FishFinderViewController {

    @Override
    public void viewDidDisappear(boolean animated) {
        // デモ画面を抜ける際には、Imageは削除する
        deleteImage();

        super.viewDidDisappear(animated);
    }

    @Override
    protected MODE getMode() {
        return MODE.DEMO;
    }

    @Override
    protected URI getLocalFilePath() {
        // The file is resolved against the base URI returned by ResourceRequest, not against the
        // application data directory that playback uses.
        URI uri = ResourceRequest.getBaseUri().resolve("demo" + File.separatorChar + "demo.dat");
        return uri;
    }

    @Override
    protected void setHeaderTitle() {
        setHeaderTitle(ResourceManager.STRING.DEMO_TITLE.getString());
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
