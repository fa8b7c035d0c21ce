package jp.co.fendavex.tankenmarusmart.command.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FFScaleSettingCommand  extends CommandBase {
    /** CommandNo */
    public static final short COMMAND_NO = 0x1208;

    /** Function Manual */
    public static final byte FUNCTION_MANUAL    = 0x00;
    /** Function Auto */
    public static final byte FUNCTION_AUTO      = 0x01;
    
    /** Function */
    private byte mFunction;
    /** Scale */
    private short mScale;

    /**
     * make command frame.
     *
     * @return commandFrame
     */
    @Override
    public byte[] makeCommandFrame(){
        // Five-byte frame: 2-byte command number, 1 function byte, then the scale as a 2-byte
        // little-endian short.
        ByteBuffer buf = ByteBuffer.allocate(5);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort(COMMAND_NO);
        buf.put(mFunction);
        // Little-endian order puts the low byte first: a scale of 300 (0x012C) is sent as 2C 01.
        // Values above 32767 must be passed as their wrapped short.
        buf.putShort(mScale);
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

    /**
     * @return scale
     */
    public short getScale() {
        return mScale;
    }

    /**
     * @param scale セットする scale
     */
    public void setScale(short scale) {
        mScale = scale;
    }

}
