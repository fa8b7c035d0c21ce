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
}
