/*
 * Builds an echo notification from a test frame and wraps it, with a time and a speed, in a
 * ScreenEchoMessageInfo. It serializes the record with toByteArray and reads it back. Time, speed,
 * depth, ship name and the raw echo bytes must all come back unchanged.
 */
package jp.co.fendavex.tankenmarusmart.view.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import jp.co.fendavex.tankenmarusmart.command.data.CommandMap;
import jp.co.fendavex.tankenmarusmart.command.data.EchoNotifyCommand;
import jp.co.fendavex.tankenmarusmart.command.data.Packet;
import jp.co.fendavex.tankenmarusmart.command.data.TestFrames;

import org.junit.Test;

public class ScreenEchoMessageInfoTest {

    @Test
    public void recordReadsBackAsWritten() {
        byte[] bytes = TestFrames.packet(Packet.MARKER_N, 9, TestFrames.echo(3, "REC", 88, (byte) 3, (byte) 14));
        // The command object is created from CommandMap by its number, and then reads its fields
        // from the packet.
        EchoNotifyCommand echo = (EchoNotifyCommand) CommandMap.getNewInstance(EchoNotifyCommand.COMMAND_NO);
        echo.setPacket(new Packet(bytes, 0, bytes.length));
        ScreenEchoMessageInfo live = new ScreenEchoMessageInfo(1700000000123L, 2f, echo);

        ScreenEchoMessageInfo read = new ScreenEchoMessageInfo(live.toByteArray());

        assertEquals(1700000000123L, read.getTime());
        assertEquals(2f, read.getSpeed(), 0f);
        // The 88 written into the frame comes back as the record's depth of 88.0.
        assertEquals(88.0, read.getDepth(), 0.0);
        assertEquals("REC", read.getEcho().getShipName());
        assertArrayEquals(live.getEchoInfo(), read.getEchoInfo());
    }
}
