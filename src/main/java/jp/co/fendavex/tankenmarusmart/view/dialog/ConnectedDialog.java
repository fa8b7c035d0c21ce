/*
 * Confirms a connection to a base unit or an FF peer, putting the ship name from an
 * EchoNotifyCommand into a message chosen by connect status. The full constructor keeps the
 * RemoteConnection and CommandManager so that cancelling can undo the connection. The shared
 * listener always dismisses. For the cancel button it also resets the status to NONE, after first
 * queuing an FF pairing disconnect on a worker thread when the status is FF_PAIRING_CONNECT. The
 * message-only constructor leaves those references null, so its button and back key only dismiss.
 */
package jp.co.fendavex.tankenmarusmart.view.dialog;

import appfront.event.Event;
import appfront.ui.Button;
import appfront.ui.Control;
import appfront.ui.ControlEvent;
import appfront.ui.ControlTarget;
import appfront.ui.ViewController;

import jp.co.fendavex.tankenmarusmart.command.data.EchoNotifyCommand;
import jp.co.fendavex.tankenmarusmart.command.manager.CommandManager;
import jp.co.fendavex.tankenmarusmart.net.RemoteConnection;
import jp.co.fendavex.tankenmarusmart.net.RemoteConnection.ConnectStatus;
import jp.co.fendavex.tankenmarusmart.util.PlatformExecutor;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager;
import jp.co.fendavex.tankenmarusmart.view.manager.ResourceManager.STRING;

public class ConnectedDialog extends MessageDialog  {
	
	/**
	 * This refines the message only when status is FF_LINK_CONNECT; it picks the "other user
	 * connected" text.
	 */
	public enum SubStatus {
		NO_SUB_SUTATUS,
		FF_LINK_CONNECT_OTHER_USER_CONNECT;
	}
	
	private ControlTarget listener = new ControlTarget() {
		@Override
		public void action(Control control, ControlEvent event, Event cause) {
			dismiss();
			// OK stops after the dismiss above; only cancel can change the connection state.
			if (control == cancelButton) {
				if (remoteConnection != null) {
					if (remoteConnection.getConnectStatus() 
							== ConnectStatus.FF_PAIRING_CONNECT) {
						// The disconnect is queued on a worker task and the status reset below
						// does not wait for it.
						PlatformExecutor.getInstance().executeWorkerTask(
								new Runnable() {
									@Override
									public void run() {
										commandManager.FFPairingDisconnect();
									}
								});
					}
					remoteConnection.setConnectStatus(ConnectStatus.NONE);
				}
			}
		}
	};
	private RemoteConnection remoteConnection;
	private CommandManager commandManager;
	private Button cancelButton;
	private Button okButton;
	
	/**
	 * This message-only variant shows the given string with a single OK button. cancelButton,
	 * remoteConnection and commandManager stay null.
	 */
	public ConnectedDialog(ViewController parent , STRING string) {
		super(parent);
		setMessage(string.getString());
		okButton = addButton(ResourceManager.STRING.DIALOG_BUTTON_OK.getString());
		okButton.addTarget(listener,ControlEvent.POINTER_UP_INSIDE);
	}
	
	public ConnectedDialog(ViewController parent, ConnectStatus status, SubStatus subStat ,
			EchoNotifyCommand echo, RemoteConnection rc, CommandManager cm) {
		super(parent);
		remoteConnection = rc;
		commandManager = cm;
		// For any status other than the four checked below, msg stays empty and the formatted
		// message is empty too.
		String msg = "";
		if (status == ConnectStatus.BASE_UNIT_AF || status == ConnectStatus.BASE_UNIT_NO_AF) {
			msg = ResourceManager.STRING.BASE_UNIT_CONNECTED_DIALOG_MESSAGE.getString();
		} else if (status == ConnectStatus.FF_PAIRING_CONNECT) {
			msg = ResourceManager.STRING.FF_CONNECTED_DIALOG_PAIRING_MESSAGE.getString();
		} else if (status == ConnectStatus.FF_LINK_CONNECT) {
			if (subStat == SubStatus.FF_LINK_CONNECT_OTHER_USER_CONNECT) { 
				msg = ResourceManager.STRING.FF_CONNECTED_DIALOG_OTHER_USER_CONNECTED_MESSAGE.getString();
			} else {
				msg = ResourceManager.STRING.FF_CONNECTED_DIALOG_LINK_MESSAGE.getString();
			}
		}
		// The chosen resource string is used as a format pattern, with the ship name as its
		// argument. echo is dereferenced here for every status.
		msg = String.format(msg, echo.getShipName());
		setMessage(msg);
		// Cancel is added before OK, and both share the same listener.
		cancelButton = addButton(ResourceManager.STRING.DIALOG_BUTTON_CANCEL.getString());
		cancelButton.addTarget(listener,ControlEvent.POINTER_UP_INSIDE);
		okButton = addButton(ResourceManager.STRING.DIALOG_BUTTON_OK.getString());
		okButton.addTarget(listener,ControlEvent.POINTER_UP_INSIDE);
	}
	
	@Override
	protected String getDialogTitle() {
		return ResourceManager.STRING.CONNECTED_DIALOG_TITLE.getString();
	}
	@Override
	public void onBackKey() {
		// The back key acts like cancel. With the message-only constructor cancelButton is null,
		// so the check still matches, but remoteConnection is null and only the dismiss happens.
		listener.action(cancelButton, null, null);
	}
	public Button getOkButton() {
		return okButton;
	}	
}
