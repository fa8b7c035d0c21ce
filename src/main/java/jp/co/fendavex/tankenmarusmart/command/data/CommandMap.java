/*
 * Maps command numbers to command classes in a static table that is filled when the class loads.
 * getNewInstance looks up a number and builds a new instance of the mapped class on every call.
 */
package jp.co.fendavex.tankenmarusmart.command.data;

import java.util.HashMap;

public class CommandMap {

    /**
     * Keys for the 0x92xx numbers are the short value sign-extended to int: (short)0x9203 becomes
     * 0x9203 - 0x10000 = -28157. Callers must pass that signed value, because the unsigned 37379
     * would not match.
     */
    private static HashMap<Integer, Class<?>> instance = new HashMap<Integer, Class<?>>();

    /**
     * command map create.
     */
    static {
        // Parent
        instance.put(0x0001, EchoNotifyCommand.class);
        
        // Fish Finder
        instance.put(-28157, FFSettingBulkResponseCommand.class);               // 0x9203
        instance.put(-28156, FFAutoStatusCommand.class);                        // 0x9204
        instance.put(-28155, FFSensitivityStatusCommand.class);                 // 0x9205
        instance.put(-28154, FFInterferenceCancellationStatusCommand.class);    // 0x9206
        instance.put(-28153, FFShotFrequencyStatusCommand.class);               // 0x9207
        instance.put(-28152, FFScaleStatusCommand.class);                       // 0x9208
        instance.put(-28151, FFOscillatorOutputVoltageStatusCommand.class);     // 0x9209
        instance.put(-28150, FFShiftStatusCommand.class);                       // 0x920A
        
        instance.put(-28147, FFPairingConnectResponseCommand.class);            // 0x920D
        instance.put(-28149, FFPublishStatusCommand.class);                     // 0x920B
        instance.put(-28144, FFPairingDisconnectResponseCommand.class);         // 0x9210
        instance.put(-28143, FFPairingCheckResponseCommand.class);              // 0x9211
    }

    /**
     * get command instance.
     * 
     * @param commandNo - command No.
     * @return command
     */
    public static CommandBase getNewInstance(int commandNo) {
        Class<?> clazz = instance.get(commandNo);
        if (clazz == null) {
            // An unknown number fails with the int shown in hex, so -28157 would print as
            // ffff9203.
            throw new RuntimeException("unknown command receive."
                    + "commandNo:" + Integer.toHexString(commandNo));
        }
        Object command;
        try {
            // The mapped class needs an accessible no-argument constructor, and any reflection
            // failure is rethrown as an unchecked exception.
            command = clazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return (CommandBase) command;
    }

}
