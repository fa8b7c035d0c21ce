/*
 * Sends hand-built datagrams over loopback to a RemoteConnection and records, in a blocking queue,
 * which commands reach its listener. The queue carries the receive thread's callbacks to the test
 * thread in arrival order. The test expects these drops: a frame whose last byte was changed, a
 * second echo numbered 2 after one numbered 2 was delivered, and a frame with MARKER_S. A pairing
 * response numbered 2 still passes, and a good frame behind a bad one in the same datagram is
 * still read.
 */
package jp.co.fendavex.tankenmarusmart.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import jp.co.fendavex.tankenmarusmart.Constants;
import jp.co.fendavex.tankenmarusmart.command.data.EchoNotifyCommand;
import jp.co.fendavex.tankenmarusmart.command.data.FFPairingConnectResponseCommand;
import jp.co.fendavex.tankenmarusmart.command.data.Packet;
import jp.co.fendavex.tankenmarusmart.command.data.TestFrames;
import jp.co.fendavex.tankenmarusmart.command.manager.CommandReceiveListenerBase;
import jp.co.fendavex.tankenmarusmart.util.PlatformLog;
import jp.co.fendavex.tankenmarusmart.util.PlatformLogImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConnectionTest {

    @Test
    public void onlyValidNewPacketsReachTheListeners() throws Exception {
        // Sets the log instance that the code under test writes through, as the app does when it
        // starts.
        PlatformLog.setInstance(new PlatformLogImpl());
        final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
        RemoteConnection connection = new RemoteConnection();
        connection.addCommandListener(new CommandReceiveListenerBase() {
            @Override
            public void onReceiveEchoNotifyCommand(EchoNotifyCommand command) {
                received.add("echo " + command.getShipName());
            }

            @Override
            public void onReceiveFFPairingConnectResponseCommand(FFPairingConnectResponseCommand command) {
                received.add("pairing " + command.getStatus());
            }
        });
        DatagramSocket sender = new DatagramSocket();
        try {
            // Binding port 0 makes the system pick a free port; the socket is closed again so that
            // the connection can bind the same number.
            DatagramSocket free = new DatagramSocket(0);
            Constants.MY_UDP_RECEIVE_PORT = free.getLocalPort();
            free.close();
            connection.startUdpReceive();

            byte[] badSum = TestFrames.packet(Packet.MARKER_N, 1, TestFrames.echo(3, "bad sum", 10));
            // Raising the last byte by one breaks the frame's check while leaving its length and
            // layout as they were.
            badSum[badSum.length - 1]++;
            byte[] first = TestFrames.packet(Packet.MARKER_N, 2, TestFrames.echo(3, "first", 10));
            // Both frames share one datagram, so the receiver has to skip the bad frame and still
            // parse the one after it.
            byte[] both = new byte[badSum.length + first.length];
            System.arraycopy(badSum, 0, both, 0, badSum.length);
            System.arraycopy(first, 0, both, badSum.length, first.length);
            send(sender, both);
            // The assertions expect this three-byte payload to arrive as a pairing response with
            // status 1.
            send(sender, TestFrames.packet(Packet.MARKER_N, 2, new byte[] {0x0D, (byte) 0x92, 0x01}));
            send(sender, TestFrames.packet(Packet.MARKER_N, 2, TestFrames.echo(3, "repeated", 10)));
            send(sender, TestFrames.packet(Packet.MARKER_S, 3, TestFrames.echo(3, "marker S", 10)));
            send(sender, TestFrames.packet(Packet.MARKER_N, 4, TestFrames.echo(3, "next", 10)));

            // Each poll waits up to five seconds; the last poll, of 100 ms, checks that nothing
            // more arrived.
            assertEquals("echo first", received.poll(5, TimeUnit.SECONDS));
            assertEquals("pairing 1", received.poll(5, TimeUnit.SECONDS));
            assertEquals("echo next", received.poll(5, TimeUnit.SECONDS));
            assertNull(received.poll(100, TimeUnit.MILLISECONDS));
        } finally {
            sender.close();
            connection.stopUdpReceive();
        }
    }

    private static void send(DatagramSocket sender, byte[] bytes) throws Exception {
        sender.send(new DatagramPacket(bytes, bytes.length, InetAddress.getLoopbackAddress(), Constants.MY_UDP_RECEIVE_PORT));
        // The 20 ms pause gives the receiver time to take each datagram before the next one is
        // sent.
        Thread.sleep(20);
    }
}
