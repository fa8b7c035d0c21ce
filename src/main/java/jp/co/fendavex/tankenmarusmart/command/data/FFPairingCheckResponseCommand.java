/*
 * Holds the pairing status from a received 0x9211 frame; the two constants name its known values.
 */
package jp.co.fendavex.tankenmarusmart.command.data;

public class FFPairingCheckResponseCommand  extends CommandBase {
    /** CommandNo */
    public static final short COMMAND_NO = (short)0x9211;

    /** Unpairing */
    public static final byte STATUS_UNPAIRING   = 0x00;
    /** Pairing */
    public static final byte STATUS_PAIRING     = 0x01;

    /** Status */
    private byte mStatus;

    /**
     * parse command frame.
     */
    @Override
    public void parseCommandFrame(){
        // The status byte follows the two leading bytes, and values other than 0 or 1 are stored
        // unchanged.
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
