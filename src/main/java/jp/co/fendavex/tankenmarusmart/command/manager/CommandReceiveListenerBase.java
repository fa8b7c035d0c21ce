/*
 * Routes each received command to a typed callback chosen by its 16-bit command number, then
 * passes every command, typed or not, to a catch-all hook. RemoteConnection.parse calls
 * onCommandReceive once per valid packet for each registered listener. Subclasses override only
 * the callbacks they need, since every hook defaults to doing nothing. The dispatch method is
 * final, so a subclass cannot change the order: typed callback first, onCommandReceiveBase second.
 */
package jp.co.fendavex.tankenmarusmart.command.manager;

import jp.co.fendavex.tankenmarusmart.command.data.CommandBase;
import jp.co.fendavex.tankenmarusmart.command.data.EchoNotifyCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFAutoStatusCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFInterferenceCancellationStatusCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFOscillatorOutputVoltageStatusCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFPairingCheckResponseCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFPairingConnectResponseCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFPairingDisconnectResponseCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFPublishStatusCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFScaleStatusCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFSensitivityStatusCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFSettingBulkResponseCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFShiftStatusCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFShotFrequencyStatusCommand;

public abstract class CommandReceiveListenerBase {

    /**
     * Each cast assumes CommandMap built the matching command class for that number. A mismatched
     * instance throws ClassCastException before onCommandReceiveBase runs, and
     * RemoteConnection.parse catches and logs it per listener.
     */
    public final void onCommandReceive(final short commandNo, final CommandBase command) {
        // There is no default branch, so a number with no case here, such as 0x920C, gets no typed
        // callback but still reaches onCommandReceiveBase below.
        switch(commandNo) {
            case (short)0x0001: // Echo
                onReceiveEchoNotifyCommand((EchoNotifyCommand)command);
                break;
            case (short)0x9203:
                onReceiveFFSettingBulkResponseCommand((FFSettingBulkResponseCommand)command);
                break;
            case (short)0x9204:
                onReceiveFFAutoStatusCommand((FFAutoStatusCommand)command);
                break;
            case (short)0x9205:
                onReceiveFFSensitivityStatusCommand((FFSensitivityStatusCommand)command);
                break;
            case (short)0x9206:
                onReceiveFFInterferenceCancellationStatusCommand((FFInterferenceCancellationStatusCommand)command);
                break;
            case (short)0x9207:
                onReceiveFFShotFrequencyStatusCommand((FFShotFrequencyStatusCommand)command);
                break;
            case (short)0x9208:
                onReceiveFFScaleStatusCommand((FFScaleStatusCommand)command);
                break;
            case (short)0x9209:
                onReceiveFFOscillatorOutputVoltageStatusCommand((FFOscillatorOutputVoltageStatusCommand)command);
                break;
            case (short)0x920A:
                onReceiveFFShiftStatusCommand((FFShiftStatusCommand)command);
                break;
            case (short)0x920B:
                onReceiveFFPublishStatusCommand((FFPublishStatusCommand)command);
                break;
            case (short)0x920D:
                onReceiveFFPairingConnectResponseCommand((FFPairingConnectResponseCommand)command);
                break;
            case (short)0x9210:
                onReceiveFFPairingDisconnectResponseCommand((FFPairingDisconnectResponseCommand)command);
                break;
            case (short)0x9211:
                onReceiveFFPairingCheckResponseCommand((FFPairingCheckResponseCommand)command);
                break;
        }

        // Runs after the typed callback for every command number, so an override here sees echo
        // and FF commands alike, plus any number the switch does not list.
        onCommandReceiveBase(commandNo, command);
    }

    /**
     * Empty catch-all hook; override it to handle or log commands generically without touching the
     * typed callbacks.
     */
    public void onCommandReceiveBase(final short commandNo, final CommandBase command) {}

    /**
     * The typed hooks below are empty by default and are called only from onCommandReceive, on
     * whichever thread parsed the packet.
     */
    public void onReceiveEchoNotifyCommand(final EchoNotifyCommand command) {}

    public void onReceiveFFSettingBulkResponseCommand(final FFSettingBulkResponseCommand command) {}

    public void onReceiveFFAutoStatusCommand(final FFAutoStatusCommand command) {}

    public void onReceiveFFSensitivityStatusCommand(final FFSensitivityStatusCommand command) {}

    public void onReceiveFFInterferenceCancellationStatusCommand(final FFInterferenceCancellationStatusCommand command) {}

    public void onReceiveFFShotFrequencyStatusCommand(final FFShotFrequencyStatusCommand command) {}

    public void onReceiveFFScaleStatusCommand(final FFScaleStatusCommand command) {}

    public void onReceiveFFOscillatorOutputVoltageStatusCommand(final FFOscillatorOutputVoltageStatusCommand command) {}

    public void onReceiveFFShiftStatusCommand(final FFShiftStatusCommand command) {}

    public void onReceiveFFPairingConnectResponseCommand(final FFPairingConnectResponseCommand command) {}

    /**
     * Publish status (0x920B) is declared here between the pairing hooks, but the switch above
     * decides dispatch, not declaration order.
     */
    public void onReceiveFFPublishStatusCommand(final FFPublishStatusCommand command) {}

    public void onReceiveFFPairingDisconnectResponseCommand(final FFPairingDisconnectResponseCommand command) {}

    public void onReceiveFFPairingCheckResponseCommand(final FFPairingCheckResponseCommand command) {}
}
