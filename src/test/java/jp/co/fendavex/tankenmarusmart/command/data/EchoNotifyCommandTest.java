/*
 * Checks that EchoNotifyCommand reads an echo notification built by TestFrames.echo and wrapped in
 * an N-marker packet. It covers each field at its offset, the dot count clamped to the samples
 * actually present, and no water temperature for product type 1.
 */
package jp.co.fendavex.tankenmarusmart.command.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class EchoNotifyCommandTest {

    /**
     * Gets the command through CommandMap by COMMAND_NO, so a number that maps to another class
     * fails here with a ClassCastException.
     */
    private static EchoNotifyCommand parse(byte[] commandFrame) {
        byte[] bytes = TestFrames.packet(Packet.MARKER_N, 1, commandFrame);
        EchoNotifyCommand echo = (EchoNotifyCommand) CommandMap.getNewInstance(EchoNotifyCommand.COMMAND_NO);
        echo.setPacket(new Packet(bytes, 0, bytes.length));
        return echo;
    }

    @Test
    public void fieldsAreReadFromTheirOffsets() {
        EchoNotifyCommand echo = parse(TestFrames.echo(3, "DEMO", 123, (byte) 0, (byte) 7, (byte) 15));

        assertEquals(3, echo.getProductType());
        assertEquals("DEMO", echo.getShipName());
        assertEquals(20, echo.getScale());
        assertEquals(1.0, echo.getPerDotLength(), 1e-9);
        assertEquals(123, echo.getDepth());
        // The 68 written by TestFrames.echo reads back as 20 degrees.
        assertEquals(20.0, echo.getWaterTemp(), 1e-9);
        assertArrayEquals(new byte[] {0, 7, 15}, echo.getEcho());
    }

    @Test
    public void dotCountIsClampedToTheSamplesPresentAndBaseUnitHasNoTemperature() {
        byte[] frame = TestFrames.echo(1, "BASE", 50, (byte) 0, (byte) 0);
        // Overwrites the low byte of the little-endian sample count at offset 113, claiming 100
        // dots while only 2 samples follow.
        frame[113] = 100;

        EchoNotifyCommand echo = parse(frame);

        assertEquals(2, echo.getNumberOfDots());
        assertNull(echo.getWaterTemp());
    }
}
