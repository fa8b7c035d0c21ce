/*
 * Builds the frame that switches between private and publish mode: command number 0x120B in
 * little-endian order, then the mode byte from setMode.
 */
package jp.co.fendavex.tankenmarusmart.command.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FFPublishSettingCommand  extends CommandBase {
    /** CommandNo */
    public static final short COMMAND_NO = 0x120B;

    /** Private */
    public static final byte MODE_PRIVATE   = 0x00;
    /** Publish */
    public static final byte MODE_PUBLISH   = 0x01;

    /** Mode */
    private byte mMode;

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
        // With MODE_PUBLISH the frame is 0B 12 01; a mode that was never set sends 00, which is
        // MODE_PRIVATE.
        buf.put(mMode);
        return buf.array();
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
