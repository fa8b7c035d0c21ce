package jp.co.fendavex.tankenmarusmart.command.data;

public class FFAutoStatusCommand  extends CommandBase {
    /** CommandNo */
    public static final short COMMAND_NO = (short)0x9204;
    
    /** Function Manual */
    public static final byte FUNCTION_MANUAL    = 0x00;
    /** Function Auto */
    public static final byte FUNCTION_AUTO      = 0x01;
    
    /** Function */
    private byte mFunction;
    
    /**
     * parse command frame.
     */
    @Override
    public void parseCommandFrame(){
        // Function byte at offset 2, after the two command-number bytes. It is stored as received,
        // even if it is neither MANUAL nor AUTO.
        mFunction = mPacket.commandFrame[2];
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
