/*
 * Holds the result of a pairing-connect attempt from a received 0x920D frame; the four constants
 * name the status values 0 to 3.
 */
package jp.co.fendavex.tankenmarusmart.command.data;

public class FFPairingConnectResponseCommand  extends CommandBase {
    /** CommandNo */
    public static final short COMMAND_NO = (short)0x920D;
    
    /** Unregist */
    public static final byte STATUS_UNREGIST            = 0x00;
    /** Match */    
    public static final byte STATUS_MATCH               = 0x01;
    /** Mismatch */    
    public static final byte STATUS_MISMATCH            = 0x02;
    /** Match Other User */
    public static final byte STATUS_MATCH_OTHER_USER    = 0x03;

    /** Status */
    private byte mStatus;

    /**
     * parse command frame.
     */
    @Override
    public void parseCommandFrame(){
        // Taken from byte 2, right after the two leading bytes; setPacket runs this as soon as the
        // packet is stored.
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
