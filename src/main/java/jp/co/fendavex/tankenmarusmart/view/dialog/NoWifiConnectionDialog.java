/*
 * Error dialog that tells the user there is no Wi-Fi connection and has a single OK button that
 * closes it. The title and message both come from string resources. showDialog builds and shows
 * the dialog inside a task handed to PlatformExecutor's executeUiTask.
 */
package jp.co.fendavex.tankenmarusmart.view.dialog;

import appfront.event.Event;
import appfront.ui.Button;
import appfront.ui.Control;
import appfront.ui.ControlEvent;
import appfront.ui.ControlTarget;
import appfront.ui.ViewController;

import jp.co.fendavex.tankenmarusmart.util.PlatformExecutor;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;

/**
 * WiFi接続先なし エラー画面ダイアログ
 */
public class NoWifiConnectionDialog extends MessageDialog {

	/**
	 * Closes this dialog with dismiss() when the OK button is released inside it.
	 */
	ControlTarget listener = new ControlTarget() {
		
		@Override
		public void action(Control target, ControlEvent event, Event cause) {
			dismiss();
		}
	};
	
	Button okButton;

	public NoWifiConnectionDialog(ViewController parent) {
		super(parent);
		setMessage(ResourceManager.STRING.NO_WIFICONNECTION_DIALOG_MESSAGE.getString());
		okButton = addButton(ResourceManager.STRING.DIALOG_BUTTON_OK.getString());
		okButton.addTarget(listener, ControlEvent.POINTER_UP_INSIDE);
	}

	/**
	 * Overrides MessageDialog so the title always comes from the resource string, whatever
	 * setTitle has stored.
	 */
	@Override
	protected String getDialogTitle() {
		return ResourceManager.STRING.NO_WIFICONNECTION_DIALOG_TITLE.getString();
	}
	
	public static void showDialog(final ViewController viewController) {
		// Both construction and show happen inside the runnable passed to executeUiTask.
		PlatformExecutor.getInstance().executeUiTask(new Runnable() {
			
			@Override
			public void run() {
				NoWifiConnectionDialog errDialog = new NoWifiConnectionDialog(viewController);
				errDialog.show();
			}
		});
	}
}
