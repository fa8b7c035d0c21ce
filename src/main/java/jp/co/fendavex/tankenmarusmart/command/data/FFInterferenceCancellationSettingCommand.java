/*
 * Builds the outgoing interference-cancellation frame: command number 0x1206 in little-endian
 * order, then the level byte set by setLevel.
 */
package jp.co.fendavex.tankenmarusmart.command.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FFInterferenceCancellationSettingCommand  extends CommandBase {

    /** CommandNo */
    public static final short COMMAND_NO = 0x1206;

    /** Level */
    private byte mLevel;

    /**
     * make command frame.
     *
     * @return commandFrame
     */
    @Override
    public byte[] makeCommandFrame(){
        ByteBuffer buf = ByteBuffer.allocate(3);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort(COMMAND_NO);
        // The level is sent as given, with no range check; if it was never set it stays 0, giving
        // 06 12 00.
        buf.put(mLevel);
        return buf.array();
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
