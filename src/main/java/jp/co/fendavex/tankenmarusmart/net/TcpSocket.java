/*
 * Wraps one blocking client socket; connect, the read loop and each send run as worker tasks and
 * report their outcome to the registered TcpSocketListeners. receive is only useful after connect
 * succeeds, and RemoteConnection starts it from onConnectComplete. Received bytes are appended to
 * a parse buffer that listeners read in place, and the count reported by the first consuming
 * listener is cut from its front. The closed flag and the current socket reference together decide
 * when the read loop stops and whether errors are reported.
 */
package jp.co.fendavex.tankenmarusmart.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.fendavex.tankenmarusmart.Constants;
import jp.co.fendavex.tankenmarusmart.util.LOG;
import jp.co.fendavex.tankenmarusmart.util.PlatformExecutor;

class TcpSocket {

    private Socket socket;
    private boolean closed;
    private final List<TcpSocketListener> listenerList = new ArrayList<>();
    /**
     * Count of bytes at the start of tcpParseBuffer that no listener has consumed yet. connect
     * resets it, so leftovers from an earlier link are not joined to new data.
     */
    int tcpParseRemaining = 0;
    /**
     * Each read takes at most 36 bytes, so a larger packet is put together over several reads.
     */
    private byte[] tcpReceiveBuffer = new byte[36];
    private byte[] tcpParseBuffer = new byte[36];

    public TcpSocket() {}

    public void connect(final String server, final int servPort) {
        PlatformExecutor.getInstance().executeWorkerTask(new Runnable() {
            @Override
            public void run() {
                try {
                    LOG.d("connect:" + server + " " + servPort);

                    // Reconnecting closes the old socket first. That fires onClose and ends the
                    // old read loop, through the closed flag and the socket swap.
                    if (socket != null && !socket.isClosed()) {
                        close();
                    }
                    tcpParseRemaining = 0;
                    socket = new Socket();
                    socket.setTcpNoDelay(true);
                    socket.setPerformancePreferences(2, 1, 0); // (connectionTime, latency, bandwidth)

                    final SocketAddress sockAddr = new InetSocketAddress(server, servPort);
                    socket.connect(sockAddr, Constants.TCP_CONNECT_TIMEOUT);
                    // closed is cleared only after connect returns. A failed or timed-out connect
                    // leaves the flag unchanged and reports onError instead.
                    closed = false;

                    synchronized (listenerList) {
                        final List<TcpSocketListener> list = new ArrayList<>(listenerList);
                        for (final TcpSocketListener listener : list) {
                            try {
                                // Each onConnectComplete runs as its own worker task, so it may
                                // run after this task has finished.
                                PlatformExecutor.getInstance().executeWorkerTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onConnectComplete();
                                    }
                                });
                            } catch (Exception e) {
                                LOG.w("connect error.", e);
                            }
                        }
                    }
                } catch (Exception e) {
                    if (e instanceof SocketTimeoutException) {
                        LOG.w("connect timeout.");
                    } else {
                        LOG.w("connect error.", e);
                    }
                    synchronized (listenerList) {
                        final List<TcpSocketListener> list = new ArrayList<>(listenerList);
                        for (final TcpSocketListener listener : list) {
                            try {
                                listener.onError(e);
                            } catch (Exception e2) {
                                LOG.w("onError error.", e2);
                            }
                        }
                    }
                }
            }
        });
    }

    public void close() {
        // Set even when no socket is open, so the read loop stops either way. onClose fires only
        // if a socket was actually open, so a second close is silent.
        closed = true;
        try {
            if (socket != null && !socket.isClosed()) {
                socket.close();

                synchronized (listenerList) {
                    final List<TcpSocketListener> list = new ArrayList<>(listenerList);
                    for (final TcpSocketListener listener : list) {
                        try {
                            listener.onClose();
                        } catch (Exception e) {
                            LOG.w("onClose error.", e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOG.w("close error.", e);
        }
    }

    public void receive() {
        PlatformExecutor.getInstance().executeWorkerTask(new Runnable() {
            @Override
            public void run() {
                // Loops until close sets closed or a reconnect replaces the socket. End of stream
                // calls close, which also ends the loop.
                final Socket s = socket;
                while (!closed && s == socket) {
                    receiveInner();
                }
            }
        });
    }

    private void receiveInner() {
        final Socket s = socket;
        try {
            final InputStream is = s.getInputStream();
            final int b = is.read(tcpReceiveBuffer, 0, tcpReceiveBuffer.length);

            if (b < 0) {
                close();
            } else {
                // The array is resized to exactly the bytes held plus the new read whenever it has
                // fewer than 1024 spare bytes beyond them. For example, length 36 with 10 held and
                // 36 read gives a new length of 46.
                if (tcpParseBuffer.length < tcpParseRemaining + b + 1024) {
                    tcpParseBuffer = Arrays.copyOf(tcpParseBuffer, tcpParseRemaining + b);
                }
                System.arraycopy(tcpReceiveBuffer, 0, tcpParseBuffer, tcpParseRemaining, b);
                tcpParseRemaining += b;

                int consumed = 0;
                synchronized (listenerList) {
                    final List<TcpSocketListener> list = new ArrayList<>(listenerList);
                    for (final TcpSocketListener listener : list) {
                        // Every listener sees the same array and count, and only the first
                        // non-zero return counts. Listeners that return 0, such as
                        // TcpSocketListenerDefaultImpl, never affect consumption.
                        final int consume = listener.onReceiveComplete(tcpParseBuffer, tcpParseRemaining); // shared memory !!
                        if (consumed == 0 && consume != 0) {
                            consumed = consume;
                        }
                    }
                }
                // Moves the unconsumed tail to the front: with 30 held and 24 consumed, 6 bytes
                // move to index 0.
                if (consumed > 0) {
                    tcpParseRemaining -= consumed;
                    System.arraycopy(tcpParseBuffer, consumed, tcpParseBuffer, 0, tcpParseRemaining);
                }
            }
        } catch (Exception e) {
            if (!closed && s == socket) { // 自分からCloseする場合は正常なので無視
                // An error does not stop the loop in receive by itself; the loop ends when a
                // listener closes the socket, as RemoteConnection's onError does.
                LOG.w("receive error.", e);
                synchronized (listenerList) {
                    final List<TcpSocketListener> list = new ArrayList<>(listenerList);
                    for (final TcpSocketListener listener : list) {
                        try {
                            listener.onError(e);
                        } catch (Exception e2) {
                            LOG.w("onError error.", e2);
                        }
                    }
                }
            }
        }
    }

    /**
     * The write happens later on a worker task, so the caller's buffer must stay unchanged until
     * then. onSendComplete and onError are reported only while the socket is not closed.
     */
    public void send(final byte[] buffer, final int offset, final int length) {
        PlatformExecutor.getInstance().executeWorkerTask(new Runnable() {
            @Override
            public void run() {
                try {
                    final OutputStream out = socket.getOutputStream();
                    out.write(buffer, offset, length);
                    out.flush();
                    if (!closed) {
                        synchronized (listenerList) {
                            final List<TcpSocketListener> list = new ArrayList<>(listenerList);
                            for (TcpSocketListener listener : list) {
                                listener.onSendComplete(length);
                            }
                        }
                    }
                } catch (IOException e) {
                    if (!closed) {
                        LOG.w("send error.", e);
                        synchronized (listenerList) {
                            final List<TcpSocketListener> list = new ArrayList<>(listenerList);
                            for (final TcpSocketListener listener : list) {
                                listener.onError(e);
                            }
                        }
                    }
                }
            }
        });
    }

    public void addListener(final TcpSocketListener listener) {
        synchronized (listenerList) {
            // A duplicate registration is ignored, so each listener is notified once per event.
            if (!listenerList.contains(listener)) {
                listenerList.add(listener);
            }
        }
    }

    public void removeListner(final TcpSocketListener listener) {
        synchronized (listenerList) {
            listenerList.remove(listener);
        }
    }

    public boolean isConnected() {
        // Returns false before the first connect and after close, even if the underlying socket
        // still reports connected.
        return socket != null && !closed ? socket.isConnected() : false;
    }
}
