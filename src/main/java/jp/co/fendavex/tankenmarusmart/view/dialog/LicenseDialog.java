/*
 * Builds a settings page that shows a license HTML document in a web view below a header with a
 * back button. Each viewWillAppear clears the view, rebuilds the header and web view, picks the
 * asset base path by platform, and starts a timer that calls BrightnessUtil.cancelTimer at once
 * and then every 55 seconds. viewWillDisappear stops that timer and calls
 * BrightnessUtil.setBrightness.
 */
package jp.co.fendavex.tankenmarusmart.view.dialog;

import appfront.device.Device;
import appfront.device.SystemType;
import appfront.io.ResourceRequest;
import appfront.math.Color;
import appfront.math.Rect;
import appfront.ui.View;
import appfront.ui.ViewController;
import appfront.ui.WebView;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.fendavex.tankenmarusmart.util.BrightnessUtil;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;
import jp.co.fendavex.tankenmarusmart.view.part.CommonHeaderPanelView;

public class LicenseDialog extends SettingsPageBase {
	private static final float HEADER_AREA_HEIGHT = 60;

	protected static final float AREA_MARGIN = 20;

	protected static final float LINE_MARGIN = 10;

	protected static final float BUTTON_HEIGHT = 40;

	protected static final float BUTTON_WIDTH = 80;

	private Timer mTimer;
	/**
	 * コンストラクタ
	 */
	public LicenseDialog(ViewController basePage) {
		super(basePage);
	}

	@Override
	public void viewWillAppear(boolean animated) {
		super.viewWillAppear(animated);
		becomeFirstResponder();
		View dialogView = this.getView();
		// Subviews are cleared first so that appearing again does not stack a second header and
		// web view on top of the first ones.
		dialogView.removeAllSubviews();
		dialogView.setBackgroundColor(Color.createWhite(1.0f));
		
		Rect headerPanelRect = Rect.create(0, 0, this.getView().getSize().width(), HEADER_AREA_HEIGHT);
		CommonHeaderPanelView headerPanelView = new CommonHeaderPanelView(headerPanelRect);
		headerPanelView.setAutoresizingMask(2);
		headerPanelView.setTitle(ResourceManager.STRING.HELP_HEADER_LICENSE.getString());
		dialogView.addSubview(headerPanelView);
		headerPanelView.setBackButton(mBackButtonClickListener);
		
		
		// The web view fills the space below the 60-point header. For example, a view 480 high
		// gives a frame 420 high that starts at y = 60.
		Rect licenseWebRect = Rect.create(0, HEADER_AREA_HEIGHT, dialogView.getFrame().width(), dialogView.getFrame().height() - HEADER_AREA_HEIGHT);
		LicenseWebView licenseWebView = new LicenseWebView( licenseWebRect);
		dialogView.addSubview(licenseWebView);
		// Stays null on any system other than Android or iOS. In that case no page is loaded and
		// the web view stays empty.
		String localPath = null;
		if ( Device.currentDevice().getSystemType() == SystemType.ANDROID ) {
			localPath = ResourceRequest.getBaseUri().resolve("file:///android_asset/").toString();
		}else if ( Device.currentDevice().getSystemType() == SystemType.IOS ) {
			localPath = ResourceRequest.getBaseUri().resolve("").toString();
		}
		if ( localPath != null ) {
			// The same relative file name is appended to whichever base path was chosen above.
			licenseWebView.loadUrl(localPath + "values-jp/license.html");
		}
		// A new Timer is created on each appearance. The delay of 0 runs the task immediately, and
		// the period of 55000 ms repeats it until viewWillDisappear cancels it.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				//タイマー無効化
				BrightnessUtil.cancelTimer();
			}
		}, 0, 55000);
	}
	
	@Override
	protected void viewWillDisappear(boolean animated) {
		super.viewWillDisappear(animated);
		// The timer is cancelled before brightness is reset, so the repeating task does not keep
		// running after the page is gone.
		mTimer.cancel();
		//明るさ再設定
		BrightnessUtil.setBrightness();
    }

	
	/**
	 * Wraps a WebView sized to its own frame so that the dialog can place it and load a URL as a
	 * single view.
	 */
	private static class LicenseWebView extends View {
		private WebView mWebView;
		public LicenseWebView(Rect frame) {
			super(frame);
			Rect webRect = Rect.create(0, 0, frame.width(), frame.height());
			mWebView = new WebView( webRect );
			
			mWebView.setAutoresizingMask( 18 );
			
			addSubview(mWebView);
		}

		public void loadUrl(String string) {
			mWebView.loadRequest(string);
		}
		
	}
}
