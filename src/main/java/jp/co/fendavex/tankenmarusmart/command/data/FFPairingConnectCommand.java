/*
 * Builds the pairing-connect request: command number 0x120D followed by the key from setKey,
 * encoded as UTF-8 in a fixed 32-byte field.
 */
package jp.co.fendavex.tankenmarusmart.command.data;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import jp.co.fendavex.tankenmarusmart.util.LOG;

public class FFPairingConnectCommand  extends CommandBase {
    /** CommandNo */
    public static final short COMMAND_NO = 0x120D;

    /** Key */
    private String mKey;

    /**
     * make command frame.
     *
     * @return commandFrame
     */
    @Override
    public byte[] makeCommandFrame(){
        ByteBuffer buf = ByteBuffer.allocate(34);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort(COMMAND_NO);

        try {
            // copyOf pads a short key with zeros ("abc" becomes 61 62 63 and 29 zero bytes) and
            // cuts a longer one to 32 bytes. A null key throws here, so setKey must be called
            // first.
            byte[] key = Arrays.copyOf(mKey.getBytes("UTF-8"), 32);
            buf.put(key);
        } catch (UnsupportedEncodingException e) {
            // ignore.
            LOG.w("UnsupportedEncodingException:",e);
        }

        return buf.array();
    }

    /**
     * @return key
     */
    public String getKey() {
        return mKey;
    }

    /**
     * @param key セットする key
     */
    public void setKey(String key) {
        mKey = key;
    }

}
