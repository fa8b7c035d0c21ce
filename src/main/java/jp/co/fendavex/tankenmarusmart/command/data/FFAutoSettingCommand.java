/*
 * Builds the outgoing auto/manual setting frame. It holds the two-byte command number 0x1204,
 * followed by one function byte taken from setFunction.
 */
package jp.co.fendavex.tankenmarusmart.command.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FFAutoSettingCommand  extends CommandBase {
    /** CommandNo */
    public static final short COMMAND_NO = 0x1204;

    /** Function Manual */
    public static final byte FUNCTION_MANUAL    = 0x00;
    /** Function Auto */
    public static final byte FUNCTION_AUTO      = 0x01;
    
    /** Function */
    private byte mFunction;

    /**
     * make command frame.
     *
     * @return commandFrame
     */
    @Override
    public byte[] makeCommandFrame(){
        ByteBuffer buf = ByteBuffer.allocate(3);
        // Little-endian order puts 0x1204 on the wire as 04 12, so with FUNCTION_AUTO the frame is
        // 04 12 01.
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort(COMMAND_NO);
        // The function stays FUNCTION_MANUAL (0) if setFunction was never called.
        buf.put(mFunction);
        return buf.array();
    }

    /**
     * @return function
     */
    public byte getFunction() {
        return mFunction;
    }

    /**
     * @param function セットする function
     */
    public void setFunction(byte function) {
        mFunction = function;
    }

}
