/*
 * Holds the private or publish mode reported in a received 0x920B frame, using the same mode
 * values as the matching setting command.
 */
package jp.co.fendavex.tankenmarusmart.command.data;

public class FFPublishStatusCommand  extends CommandBase {
    /** CommandNo */
    public static final short COMMAND_NO = (short)0x920B;
    
    /** Private */
    public static final byte MODE_PRIVATE   = 0x00;
    /** Publish */
    public static final byte MODE_PUBLISH   = 0x01;
    
    /** Mode */
    private byte mMode;

    /**
     * parse command frame.
     */
    @Override
    public void parseCommandFrame(){
        // The mode is the byte after the two leading bytes.
        mMode = mPacket.commandFrame[2];
    }

    /**
     * @return mode
     */
    public byte getMode() {
        return mMode;
    }

    /**
     * @param mode セットする mode
     */
    public void setMode(byte mode) {
        mMode = mode;
    }

}
