/*
 * Holds the interference-cancellation level reported by a received 0x9206 frame, which is read
 * when setPacket parses it.
 */
package jp.co.fendavex.tankenmarusmart.command.data;

public class FFInterferenceCancellationStatusCommand  extends CommandBase {
    /** CommandNo */
    public static final short COMMAND_NO = (short)0x9206;

    /** Level */
    private byte mLevel;

    /**
     * parse command frame.
     */
    @Override
    public void parseCommandFrame(){
        // The level is the byte right after the frame's two leading bytes.
        mLevel = mPacket.commandFrame[2];
    }

    /**
     * @return level
     */
    public byte getLevel() {
        return mLevel;
    }

    /**
     * @param level セットする level
     */
    public void setLevel(byte level) {
        mLevel = level;
    }

}
