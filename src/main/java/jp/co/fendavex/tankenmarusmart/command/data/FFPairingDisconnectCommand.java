/*
 * Builds a pairing-disconnect request holding only its command number 0x1210, written
 * little-endian as the bytes 10 12.
 */
package jp.co.fendavex.tankenmarusmart.command.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FFPairingDisconnectCommand  extends CommandBase {

    /** CommandNo */
    public static final short COMMAND_NO = 0x1210;

    /**
     * make command frame.
     *
     * @return commandFrame
     */
    @Override
    public byte[] makeCommandFrame(){
        ByteBuffer buf = ByteBuffer.allocate(2);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort(COMMAND_NO);
        return buf.array();
    }
}
