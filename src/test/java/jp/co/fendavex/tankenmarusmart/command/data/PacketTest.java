/*
 * Checks the device packet format from both ends. A framed command round-trips through Packet's
 * parsing constructor, and two pairing commands must give exact byte sequences: header,
 * zero-padded payload and checksum.
 */
package jp.co.fendavex.tankenmarusmart.command.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketTest {

    @Test
    public void framedCommandParsesBackWithZeroChecksumSum() {
        Packet.initSequenceNo();
        Packet sent = new Packet();
        sent.makePacket(Packet.MARKER_S, new FFPairingCheckCommand().makeCommandFrame());
        byte[] bytes = sent.toByteArray();

        assertEquals(sent.getDataSize(), bytes.length);
        // From index 2 on, the header, payload and checksum byte add up to 0 modulo 256; the first
        // two bytes are left out of the sum.
        int sum = 0;
        for (int i = 2; i < bytes.length; i++) {
            sum += bytes[i];
        }
        assertEquals(0, sum & 0xFF);

        Packet received = new Packet(bytes, 0, bytes.length);
        assertEquals(FFPairingCheckCommand.COMMAND_NO, received.getCommandNo());
        assertEquals(Packet.MARKER_S, received.getMarker());
        assertArrayEquals(sent.getCommandFrame(), received.getCommandFrame());
        assertEquals(sent.calcCheckSum(), received.getCheckSum());
    }

    @Test
    public void commandsMatchTheWireFormat() {
        FFPairingConnectCommand connect = new FFPairingConnectCommand();
        connect.setKey("ABCD");
        byte[] key = new byte[32];
        key[0] = 0x41; key[1] = 0x42; key[2] = 0x43; key[3] = 0x44;
        // Eight header bytes: the sequence number at index 3, the little-endian length 0x0022 = 34
        // at 4 and 5, then the command's two bytes. They are followed by the key "ABCD"
        // zero-padded to 32 bytes, and the checksum last.
        byte[] expected = new byte[41];
        System.arraycopy(new byte[] {0x2A, (byte) 0xFF, 0x5A, 0x00, 0x22, 0x00, 0x0D, 0x12}, 0, expected, 0, 8);
        System.arraycopy(key, 0, expected, 8, 32);
        expected[40] = 0x5B;
        assertArrayEquals(expected, TestFrames.packet(Packet.MARKER_Z, 0, connect.makeCommandFrame()));

        // A 2-byte frame with sequence 5: 0x5A+0x05+0x02+0x11+0x12 = 0x84, and the checksum 0x7C
        // brings the sum to 0x100.
        assertArrayEquals(new byte[] {0x2A, (byte) 0xFF, 0x5A, 0x05, 0x02, 0x00, 0x11, 0x12, 0x7C},
                TestFrames.packet(Packet.MARKER_Z, 5, new FFPairingCheckCommand().makeCommandFrame()));
    }
}
