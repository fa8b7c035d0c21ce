/*
 * Asks the user to confirm clearing the counter. OK clears it through PreferencesManager and then
 * tells an optional SettingChangeListener. Cancel does nothing extra. Both buttons close the
 * dialog with dismissModalViewController(true), not dismiss().
 */
package jp.co.fendavex.tankenmarusmart.view.dialog;

import appfront.event.Event;
import appfront.ui.Button;
import appfront.ui.Control;
import appfront.ui.ControlEvent;
import appfront.ui.ControlTarget;
import appfront.ui.ViewController;

import java.util.prefs.BackingStoreException;

import jp.co.fendavex.tankenmarusmart.util.LOG;
import jp.co.fendavex.tankenmarusmart.view.manager.PreferencesManager;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;

/**
 *　カウンタークリアダイアログ
 */
public class CounterClearDialog extends MessageDialog {
	
	/**
	 * This is optional: when it is null the counter is still cleared, but nobody is notified.
	 */
	SettingsDialog.SettingChangeListener mSettingChangeListener;
	ControlTarget listener = new ControlTarget() {
		@Override
		public void action(Control control, ControlEvent event, Event cause) {
			if (control == okButton) {
				try {
					// If clearCounter throws BackingStoreException, the listener is skipped and
					// the error is only logged, yet the dialog still closes below.
					PreferencesManager.getInstance().clearCounter();
					if (mSettingChangeListener != null) {
						mSettingChangeListener.onClearCounter();
					}
				} catch (BackingStoreException e) {
					LOG.e("preferences error ...", e);				
				}
			}
			// This runs for both buttons, so cancel just closes the dialog.
			dismissModalViewController(true);
		}
	};
	
	public CounterClearDialog(ViewController parent) {
		super(parent);
		setMessage(ResourceManager.STRING.COUNTERCLEAR_DIALOG_MESSAGE.getString());
		
		cancelButton=addButton(ResourceManager.STRING.DIALOG_BUTTON_CANCEL.getString());
		okButton = addButton(ResourceManager.STRING.DIALOG_BUTTON_OK.getString());
		okButton.addTarget(listener, ControlEvent.POINTER_UP_INSIDE);
		cancelButton.addTarget(listener, ControlEvent.POINTER_UP_INSIDE);
	}

	Button cancelButton;
	Button okButton;

	@Override
	protected String getDialogTitle() {
		return ResourceManager.STRING.COUNTERCLEAR_DIALOG_TITLE.getString();
	}

	public SettingsDialog.SettingChangeListener getSettingChangeListener() {
		return mSettingChangeListener;
	}

	public void setSettingChangeListener(SettingsDialog.SettingChangeListener settingChangeListener) {
		mSettingChangeListener = settingChangeListener;
	}

}
