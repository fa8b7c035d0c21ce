/*
 * Holds the outcome of a pairing disconnect from a received 0x9210 frame, where 0 means
 * unconnected and 1 means disconnected.
 */
package jp.co.fendavex.tankenmarusmart.command.data;

public class FFPairingDisconnectResponseCommand  extends CommandBase {
    /** CommandNo */
    public static final short COMMAND_NO = (short)0x9210;
    
    /** Unconnected */
    public static final byte STATUS_UNCONNECTED     = 0x00;
    /** Disconnected */
    public static final byte STATUS_DISCONNECTED    = 0x01;

    /** Status */
    private byte mStatus;

    /**
     * parse command frame.
     */
    @Override
    public void parseCommandFrame(){
        // One status byte follows the two leading bytes, and unknown values are kept unchanged.
        mStatus = mPacket.commandFrame[2];
    }

    /**
     * @return status
     */
    public byte getStatus() {
        return mStatus;
    }

    /**
     * @param status セットする status
     */
    public void setStatus(byte status) {
        mStatus = status;
    }

}
