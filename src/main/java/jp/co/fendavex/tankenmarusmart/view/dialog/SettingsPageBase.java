/*
 * Hosts a second-level settings page on top of a given base page. Each time it is about to appear,
 * it slides the base page's view in with a navigation push and becomes first responder so that key
 * events reach keyUp. The header back button and the browser-back key both pop that view and
 * dismiss this controller with a navigation pop; the header path first dismisses any presented
 * modal. With a null base page, push and pop do nothing.
 */
package jp.co.fendavex.tankenmarusmart.view.dialog;

import appfront.event.KeyCode;
import appfront.event.KeyEvent;
import appfront.ui.View;
import appfront.ui.ViewController;
import appfront.ui.ViewTransition;
import appfront.ui.ViewTransitionOptions;

import jp.co.fendavex.tankenmarusmart.view.base.BaseViewController;
import jp.co.fendavex.tankenmarusmart.view.part.CommonHeaderPanelView;

/**
 * 
 * Settings 2nd level page base screen
 * <p>
 * ベース画面を表示してから、第二階層のPageをそれに表示する
 * 
 */
public class SettingsPageBase extends BaseViewController {

	/**
	 * May be null; every use is guarded.
	 */
	ViewController mSettingBasePage = null;

	public SettingsPageBase(ViewController basePage) {
		mSettingBasePage = basePage;
	}

	protected CommonHeaderPanelView.OnClickListener mBackButtonClickListener = new CommonHeaderPanelView.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Order matters: the presented modal is closed first, then the base view is popped,
			// then this controller is dismissed.
			dissmissPresentedModal();
			popModal();
			dismiss();
		}

	};
	
	@Override
	public boolean canBecomeFirstResponder() {
		return true;
	}

	@Override
	public void keyUp(KeyEvent event) {
		KeyCode keyCode = event.getCode();
		switch (keyCode) {
		case BROWSER_BACK:
			popModal();
			dismiss();
			break;
		default:
			super.keyUp(event);
			break;
		}
	}
	
	@Override
	protected void viewWillAppear(boolean animated) {
		super.viewWillAppear(animated);
		pushModal();
		becomeFirstResponder();

	}

	/**
	 * Show Base Page
	 */
	public void pushModal() {
		if (mSettingBasePage != null) {
			ViewTransitionOptions options = new ViewTransitionOptions();
			ViewTransition.NAVIGATION_PUSH.execute(
					mSettingBasePage.getView(), null, options);
		}
	}

	/**
	 * Pop Base Page
	 */
	public void popModal() {

		if (mSettingBasePage != null) {
			ViewTransitionOptions options = new ViewTransitionOptions();
			ViewTransition.NAVIGATION_POP.execute(null,
					mSettingBasePage.getView(), options);
		}
	}

	/**
	 * Dismiss this ViewController
	 */
	public void dismiss() {

		if (mSettingBasePage == null) {
			dissmissPresentedModal();
		}

		// Without a base page, any presented modal is cleared first.
		dismissModalViewController(ViewTransition.NAVIGATION_POP);
	}
}
