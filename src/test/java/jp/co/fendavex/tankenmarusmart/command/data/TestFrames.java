package jp.co.fendavex.tankenmarusmart.command.data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Builds device frames (notes/app.md §2.2, §2.4) for the tests.
 */
public final class TestFrames {

    private TestFrames() {
    }

    /**
     * Command part of an echo notification (0x0001): 20 m range, 0.1 m per dot, water 68 °F.
     */
    public static byte[] echo(int productType, String shipName, long depthDm, byte... samples) {
        ByteBuffer buf = ByteBuffer.allocate(115 + samples.length).order(ByteOrder.LITTLE_ENDIAN);
        buf.putShort(EchoNotifyCommand.COMMAND_NO).put((byte) productType).put((byte) 0);
        buf.put(Arrays.copyOf(shipName.getBytes(StandardCharsets.UTF_8), 64));
        buf.putShort((short) 20).putShort((short) 0).putInt(0x00200000).putInt((int) depthDm);
        buf.put((byte) 68);
        buf.position(113);
        buf.putShort((short) samples.length).put(samples);
        return buf.array();
    }

    /**
     * A whole packet with the given marker and sequence number.
     */
    public static byte[] packet(byte marker, int seq, byte[] commandFrame) {
        Packet packet = new Packet();
        packet.makePacket(marker, commandFrame);
        packet.setSequenceNumber((byte) seq);
        return packet.toByteArray();
    }
}
