/*
 * Sends device commands over a RemoteConnection and blocks the caller until the matching reply
 * arrives or the wait time ends. Each public command method builds one command, names the command
 * number of the expected reply and passes both to callCommandWaitResult, which registers a
 * one-shot listener, sends the packet over TCP and waits on a latch. requestMap tracks one pending
 * listener per reply number, and resultMap hands the reply from the listener's thread to the
 * waiting one.
 */
package jp.co.fendavex.tankenmarusmart.command.manager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.fendavex.tankenmarusmart.command.data.CommandBase;
import jp.co.fendavex.tankenmarusmart.command.data.FFAutoSettingCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFAutoStatusCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFInterferenceCancellationSettingCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFInterferenceCancellationStatusCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFOscillatorOutputVoltageSettingCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFOscillatorOutputVoltageStatusCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFPairingCheckCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFPairingCheckResponseCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFPairingConnectCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFPairingConnectResponseCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFPairingDisconnectCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFPairingDisconnectResponseCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFPublishSettingCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFPublishStatusCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFScaleSettingCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFScaleStatusCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFSensitivitySettingCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFSensitivityStatusCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFSettingBulkRequestCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFSettingBulkResponseCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFShiftSettingCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFShiftStatusCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFShotFrequencySettingCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFShotFrequencyStatusCommand;
import jp.co.fendavex.tankenmarusmart.net.RemoteConnection;
import jp.co.fendavex.tankenmarusmart.util.LOG;

public class CommandManager {
	/**
	 * Upper bound in seconds that each command method blocks its calling thread.
	 */
	private static final int RESULT_COMMAND_WAIT_TIME_SECOND = 10;

	private RemoteConnection connection;
	/**
	 * Holds a reply under the listener that received it until the waiting call removes it.
	 */
	private Map<CommandReceiveListenerBase, CommandBase> resultMap = Collections
			.synchronizedMap(new HashMap<CommandReceiveListenerBase, CommandBase>());
	/**
	 * At most one pending listener per expected reply number; a new request for the same number
	 * displaces the old one.
	 */
	private Map<Short, CommandReceiveListenerBase> requestMap = Collections
			.synchronizedMap(new HashMap<Short, CommandReceiveListenerBase>());

	public CommandManager(RemoteConnection connection) {
		this.connection = connection;
	}

	/**
	 * Like every command method here, returns null when no reply arrives in time, so callers must
	 * check before use.
	 */
	public FFSettingBulkResponseCommand FFSettingBulkRequest() {
		LOG.d("FFSettingBulkRequest");
		FFSettingBulkRequestCommand command = new FFSettingBulkRequestCommand();
		return (FFSettingBulkResponseCommand) callCommandWaitResult(command,
				FFSettingBulkResponseCommand.COMMAND_NO);
	}

	/**
	 * Where named constants exist, reply and request differ only in bit 15, e.g. 0x1205 answered
	 * by 0x9205.
	 */
	public FFAutoStatusCommand FFAutoSetting(byte function) {
		FFAutoSettingCommand command = new FFAutoSettingCommand();
		command.setFunction(function);
		return (FFAutoStatusCommand) callCommandWaitResult(command,
				(short) 0x9204);
	}

	public FFSensitivityStatusCommand FFSensitivitySetting(byte level) {
		FFSensitivitySettingCommand command = new FFSensitivitySettingCommand();
		command.setLevel((byte) level);
		return (FFSensitivityStatusCommand) callCommandWaitResult(command,
				FFSensitivityStatusCommand.COMMAND_NO);
	}

	public FFInterferenceCancellationStatusCommand FFInterferenceCancellationSetting(byte level) {
		FFInterferenceCancellationSettingCommand command = new FFInterferenceCancellationSettingCommand();
		command.setLevel((byte) level);
		return (FFInterferenceCancellationStatusCommand) callCommandWaitResult(command,
				(short) 0x9206);
	}

	public FFShotFrequencyStatusCommand FFShotFrequencySetting(byte level) {
		FFShotFrequencySettingCommand command = new FFShotFrequencySettingCommand();
		command.setLevel((byte) level);
		return (FFShotFrequencyStatusCommand) callCommandWaitResult(command,
				FFShotFrequencyStatusCommand.COMMAND_NO);
	}

	public FFScaleStatusCommand FFScaleSetting(byte function, short scale) {
		FFScaleSettingCommand command = new FFScaleSettingCommand();
		command.setFunction(function);
		command.setScale(scale);
		return (FFScaleStatusCommand) callCommandWaitResult(command,
				(short) 0x9208);
	}

	public FFOscillatorOutputVoltageStatusCommand FFOscillatorOutputVoltageSetting(byte level) {
		FFOscillatorOutputVoltageSettingCommand command = new FFOscillatorOutputVoltageSettingCommand();
		command.setLevel((byte) level);
		return (FFOscillatorOutputVoltageStatusCommand) callCommandWaitResult(command,
				(short) 0x9209);
	}

	public FFShiftStatusCommand FFShiftSetting(short shift) {
		FFShiftSettingCommand command = new FFShiftSettingCommand();
		command.setShift(shift);
		return (FFShiftStatusCommand) callCommandWaitResult(command,
				FFShiftStatusCommand.COMMAND_NO);
	}

	public FFPublishStatusCommand FFPublishSetting(byte mode) {
		FFPublishSettingCommand command = new FFPublishSettingCommand();
		command.setMode(mode);
		return (FFPublishStatusCommand) callCommandWaitResult(command,
				(short) 0x920B);
	}

	public FFPairingConnectResponseCommand FFPairingConnect(String key) {
		FFPairingConnectCommand command = new FFPairingConnectCommand();
		command.setKey(key);
		return (FFPairingConnectResponseCommand) callCommandWaitResult(command,
				(short) 0x920D);
	}

	public FFPairingDisconnectResponseCommand FFPairingDisconnect() {
		FFPairingDisconnectCommand command = new FFPairingDisconnectCommand();
		return (FFPairingDisconnectResponseCommand) callCommandWaitResult(command,
				(short) 0x9210);
	}

	public FFPairingCheckResponseCommand FFPairingCheck() {
		FFPairingCheckCommand command = new FFPairingCheckCommand();
		return (FFPairingCheckResponseCommand) callCommandWaitResult(command,
				(short) 0x9211);
	}

	private CommandBase callCommandWaitResult(CommandBase command, final short resultCommandNo) {
		// 同じ結果コマンドを待つ要求が残っている場合、null で通知して解除する。
		{
			CommandReceiveListenerBase alreadyRequestedCommand = requestMap
					.get(resultCommandNo);
			if (alreadyRequestedCommand != null) {
				// The older listener stores null under itself and counts its latch down, so that
				// caller wakes at once and returns null instead of waiting out its timeout.
				alreadyRequestedCommand.onCommandReceiveBase(resultCommandNo, null);
				requestMap.remove(resultCommandNo);
			}
		}

		// A count of one: the first matching reply or the timeout ends the wait.
		final CountDownLatch finish = new CountDownLatch(1);

		CommandReceiveListenerBase commandListener = new CommandReceiveListenerBase() {
			@Override
			public void onCommandReceiveBase(short commandNo, CommandBase command) {
				// Replies with other command numbers are ignored and cannot release this waiter.
				if (resultCommandNo == commandNo) {
					// A count of 0 means the caller has already stopped waiting, which the
					// countDown after await guarantees after a timeout, so a late reply is not
					// stored and cannot linger in resultMap.
					if (finish.getCount() > 0) {
						resultMap.put(this, command);
					}
					finish.countDown();
				}
			}
		};

		// Registered before the send so a reply that arrives right after sendTcp is not missed.
		requestMap.put(resultCommandNo, commandListener);
		connection.addCommandListener(commandListener);

		callMethod(command);

		// 結果を待つ
		try {
			// The await result is not checked: after a timeout the call continues and returns
			// whatever resultMap holds, normally null.
			finish.await(RESULT_COMMAND_WAIT_TIME_SECOND, TimeUnit.SECONDS);
			// Forces the count to 0 after a timeout, so a reply arriving later is dropped by the
			// listener.
			finish.countDown();
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the call then cleans up and returns as after a timeout.
			Thread.currentThread().interrupt();
		}

		connection.removeCommandListener(commandListener);
		// Locking the synchronized map makes check and remove one step, and the identity test
		// leaves a newer caller's listener for the same number in place.
		synchronized (requestMap) {
			if (requestMap.get(resultCommandNo) == commandListener) {
				requestMap.remove(resultCommandNo);
			}
		}

		// Removing instead of reading keeps resultMap from growing by one entry per call.
		return resultMap.remove(commandListener);
	}

	private void callMethod(CommandBase command) {
		LOG.d("callMethod:" + command.getClass().getSimpleName());
		command.makePacket();
		// toByteArray wraps the command frame with header and checksum before it goes out over
		// TCP.
		connection.sendTcp(command.getPacket().toByteArray());
	}
}
