/*
 * Owns the TCP link and the UDP receiver, splits the bytes either one delivers into framed
 * packets, and fans each valid packet out to the registered command listeners. TcpSocket and
 * UdpSocket call back into the anonymous listeners here, which feed parse. parse checks header,
 * marker, checksum and the echo sequence number, builds a command through CommandMap and calls
 * onCommandReceive on a snapshot of the listeners. The class also stores the connection status,
 * the connected SSID and a keep-connect flag, which it only records and reports.
 */
package jp.co.fendavex.tankenmarusmart.net;

import java.net.DatagramPacket;
import java.util.ArrayList;

import jp.co.fendavex.tankenmarusmart.Constants;
import jp.co.fendavex.tankenmarusmart.command.data.CommandBase;
import jp.co.fendavex.tankenmarusmart.command.data.CommandMap;
import jp.co.fendavex.tankenmarusmart.command.data.Packet;
import jp.co.fendavex.tankenmarusmart.command.manager.CommandReceiveListenerBase;
import jp.co.fendavex.tankenmarusmart.util.LOG;

public class RemoteConnection {

    public static enum ConnectStatus {
        NONE,
        BASE_UNIT_NO_AF, // FFベースユニット接続済・AF無効
        BASE_UNIT_AF, // FFベースユニット接続済・AF有効
        FF_PAIRING_CONNECT, // ペアリング接続済
        FF_LINK_CONNECT // 通常接続済
    }

    /**
     * Set by connectTcp, closeTcp(boolean) and setKeepConnect; this class does nothing with it
     * beyond returning it from isKeepConnect.
     */
    private boolean keepConnect = false;
    private final ArrayList<CommandReceiveListenerBase> commandListenerList = new ArrayList<>();
    private ConnectStatus mConnectStatus = ConnectStatus.NONE;
    private String mConnectedSSID; // 接続しているアクセスポイントのSSID

    private TcpSocketListener tcpListener = new TcpSocketListener() {

        @Override
        public void onSendComplete(final int length) {
        }

        @Override
        public int onReceiveComplete(final byte[] tcpParseBuffer, final int length) {
            // Returning the consumed count lets TcpSocket drop those bytes and keep any trailing
            // partial packet for the next read.
            final int consumed = parse(tcpParseBuffer, length, false);
            return consumed;
        }

        @Override
        public void onError(final Throwable t) {
            LOG.w("tcp error.", t);
            // Any TCP error closes the socket, which sets TcpSocket's closed flag and so ends its
            // read loop.
            closeTcp();
        }

        @Override
        public void onConnectComplete() {
            LOG.d("tcp onConnectComplete.");
            // Reading starts only after a successful connect, and this callback arrives on a
            // separate worker task.
            tcpSocket.receive();
        }

        @Override
        public void onClose() {
            LOG.d("tcp onClose.");
        }
    };

    private UdpSocketListener udpListener = new UdpSocketListener() {

        @Override
        public void onSendComplete(final int length) {
        }

        @Override
        public void onReceiveComplete(final DatagramPacket packet) {
            // The consumed count is ignored here, so bytes left after the last whole packet in a
            // datagram are dropped, not carried over.
            parse(packet.getData(), packet.getLength(), true);
        }

        @Override
        public void onError(final Throwable t) {
            LOG.e("udp error.", t);
        }
    };

    private final TcpSocket tcpSocket;
    private final UdpSocket udpSocket;

    public RemoteConnection() {
        tcpSocket = new TcpSocket();
        tcpSocket.addListener(tcpListener);
        udpSocket = new UdpSocket();
        udpSocket.addListener(udpListener);
    }

    public void connectTcp(final boolean keepConnect) {
        this.keepConnect = keepConnect;
        tcpSocket.connect(Constants.SERVER_ADDRESS, Constants.SERVER_TCP_PORT);
    }

    public void addTcpSocketListener(final TcpSocketListener listener) {
        tcpSocket.addListener(listener);
    }

    public void removeTcpSocketListener(final TcpSocketListener listener) {
        tcpSocket.removeListner(listener);
    }

    public boolean isTcpConnected() {
        return tcpSocket.isConnected();
    }

    public void closeTcp() {
        tcpSocket.close();
    }

    public void closeTcp(final boolean keepConnect) {
        this.keepConnect = keepConnect;
        closeTcp();
    }

    public void startUdpReceive() {
        LOG.d("startUdpReceive");
        // Called before bind, so the packet sequence state is reset before any datagram can
        // arrive.
        Packet.initSequenceNo();
        udpSocket.bind(Constants.MY_UDP_RECEIVE_PORT);
        udpSocket.receive();
    }

    public void stopUdpReceive() {
        LOG.d("stopUdpReceive");
        udpSocket.close();
    }

    private int parse(final byte[] parseBuf, final int bufSize, final boolean isUdp) {

        int dataSize;
        int bytesProcessed = 0;
        int remaining = bufSize;
        int offset = 0;

        // While fewer than 7 bytes are left, the loop waits for more data and does not read a
        // packet size.
        while (remaining >= 7) {
            final Packet packet = new Packet(parseBuf, offset, remaining);
            dataSize = packet.getDataSize();
            // A non-positive size gives no way to step to the next packet, so everything left is
            // counted as processed and thrown away.
            if (dataSize <= 0) {
                LOG.v("DataSize data error... (actual: " + dataSize + ")");
                bytesProcessed += remaining;
                break;
            }
            // Partial packet: stop without consuming it. For TCP these bytes stay in TcpSocket's
            // buffer until more arrive.
            if (remaining < dataSize) {
                break;
            }

            boolean err = false;
            if (packet.getHeaderCode()[0] != Packet.HEADER_CODE[0]) {
                LOG.v("HEADER_CODE[0] data error...");
                err = true;
            } else if (packet.getHeaderCode()[1] != Packet.HEADER_CODE[1]) {
                LOG.v("HEADER_CODE[1] data error...");
                err = true;
            } else if ((packet.getMarker() != 78) && (packet.getMarker() != 90)) {
                LOG.v("Marker data error... (expected: 78 or 90, but actual: " + (packet.getMarker() & 0xFF) + ")");
                err = true;
            } else if (packet.getCheckSum() != packet.calcCheckSum()) {
                LOG.v("CheckSum data error..." + " (CommandNo:" + Integer.toHexString(packet.getCommandNo() & 0xFFFF) + " expected: " + (int) packet.calcCheckSum() + ", but actual: " + (int) packet.getCheckSum() + ")");
                err = true;
            } else {
                // Only echo packets (0x0001) are checked for a repeated sequence number, and a
                // repeat is skipped without a log line.
                if (packet.getCommandNo() == (short) 0x0001) {
                    if (packet.isDuplicateSequenceNumber()) {
                        err = true;
                    }
                }
            }

            // An invalid packet is still stepped over by its declared size below, so one bad frame
            // does not throw away the rest of the buffer.
            if (!err) {
                final CommandBase command = CommandMap.getNewInstance(packet.getCommandNo());
                command.setPacket(packet);

                // コールバック通知
                final ArrayList<CommandReceiveListenerBase> listnerList;
                // Copying under the lock lets listeners add or remove themselves during a callback
                // without a ConcurrentModificationException.
                synchronized (commandListenerList) {
                    listnerList = new ArrayList<>(commandListenerList);
                }
                for (final CommandReceiveListenerBase listener : listnerList) {
                    // Every listener gets the same command instance. An exception from one is
                    // logged, and the rest still run.
                    try {
                        listener.onCommandReceive(packet.getCommandNo(), command);
                    } catch (Exception e) {
                        LOG.e("callCommandListener error...", e);
                    }
                }
            }

            // Example: 30 bytes holding two 12-byte packets. After both, remaining is 6, which is
            // under 7, so the loop ends and 24 is returned.
            remaining -= dataSize;
            offset += dataSize;
            bytesProcessed += dataSize;
        }

        return bytesProcessed;
    }

    public void addCommandListener(final CommandReceiveListenerBase commandListener) {
        synchronized (commandListenerList) {
            if (!commandListenerList.contains(commandListener)) {
                commandListenerList.add(commandListener);
            }
        }
    }

    public void removeCommandListener(final CommandReceiveListenerBase commandListener) {
        synchronized (commandListenerList) {
            commandListenerList.remove(commandListener);
        }
    }

    public void sendTcp(final byte[] byteArray) {
        tcpSocket.send(byteArray, 0, byteArray.length);
    }

    public void setConnectStatus(ConnectStatus status) {
        mConnectStatus = status;
    }

    public ConnectStatus getConnectStatus() {
        return mConnectStatus;
    }

    /*-------------------------------------------------------
     * 接続しているアクセスポイントのSSIDを記録する。
     * mConnectedSSIDを利用することで常に最新状態を取得可能
     *-------------------------------------------------------*/
    public void setConnectedSSID(final String ssid) {
        mConnectedSSID = ssid;
    }

    public String getConnectedSSID() {
        return mConnectedSSID;
    }

    public boolean isKeepConnect() {
        return keepConnect;
    }

    public void setKeepConnect(boolean keepConnect) {
        this.keepConnect = keepConnect;
    }


}
