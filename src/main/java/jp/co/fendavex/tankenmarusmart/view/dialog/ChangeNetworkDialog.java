/*
 * Shows a network-change message with one OK button. Both the OK button and the back key dismiss
 * the dialog and then call the delegate's didFinishFishFinder.
 */
package jp.co.fendavex.tankenmarusmart.view.dialog;

import appfront.event.Event;
import appfront.event.KeyEvent;
import appfront.ui.Button;
import appfront.ui.Control;
import appfront.ui.ControlEvent;
import appfront.ui.ControlTarget;
import appfront.ui.ViewController;

import jp.co.fendavex.tankenmarusmart.util.PlatformExecutor;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;

public class ChangeNetworkDialog extends MessageDialog {
	
	public interface ChangeNetworkDialogDelegate {
		void didFinishFishFinder();
	}

	private final ControlTarget mButtonListener = new ControlTarget() {
		
		@Override
		public void action(final Control control, final ControlEvent controlEvent, final Event event) {
			// The OK path sends the dismissal and the callback through executeUiTask, while the
			// back key below performs them directly.
			PlatformExecutor.getInstance().executeUiTask(
				new Runnable() {
					@Override
					public void run() {
						dismissModalViewController(true);
						mDelegate.didFinishFishFinder();
					}
				});
		}
	};
	
	/**
	 * The delegate is called without a null check on both exit paths, so passing null makes either
	 * exit throw a NullPointerException.
	 */
	private ChangeNetworkDialogDelegate mDelegate;
	
	private final Button mOKButton;

	public ChangeNetworkDialog(final ViewController parent, final ChangeNetworkDialogDelegate delegate) {
		super(parent);
		mDelegate = delegate;
		setMessage(ResourceManager.STRING.CHANGE_NETWORK_DIALOG_MESSAGE.getString());

		mOKButton = addButton(ResourceManager.STRING.DIALOG_BUTTON_OK.getString(), mButtonListener);
	}
	
	@Override
	public void keyUp(final KeyEvent event) {
		switch (event.getCode()) {
		case BROWSER_BACK:
			dismissModalViewController(true);
			mDelegate.didFinishFishFinder();
			// Marks the back key as handled so that its default action does not also run.
			event.preventDefault();
			break;
			
		default:
			super.keyUp(event);
			break;
		}
	}

	@Override
	protected String getDialogTitle() {
		return ResourceManager.STRING.CHANGE_NETWORK_DIALOG_TITLE.getString();
	}
}
