package jp.co.fendavex.tankenmarusmart.command.data;

import jp.co.fendavex.tankenmarusmart.util.ParseUtil;

public class FFScaleStatusCommand  extends CommandBase {
    /** CommandNo */
    public static final short COMMAND_NO = (short)0x9208;

    /** Function Manual */
    public static final byte FUNCTION_MANUAL    = 0x00;
    /** Function Auto */
    public static final byte FUNCTION_AUTO      = 0x01;
    
    /** Function */
    private byte mFunction;
    /** Scale */
    private short mScale;

    /**
     * parse command frame.
     */
    @Override
    public void parseCommandFrame(){
        // Same layout as FFScaleSettingCommand: function at offset 2, scale at offsets 3 and 4.
        mFunction = mPacket.commandFrame[2];
        // Held in a short, so a value above 32767 cannot come back as a positive number.
        mScale = ParseUtil.getShort(mPacket.commandFrame,3);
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
