/*
 * Listener whose callbacks all do nothing, for subclasses that override only a few; returning 0
 * leaves byte consumption to other listeners.
 */
package jp.co.fendavex.tankenmarusmart.net;

public class TcpSocketListenerDefaultImpl implements TcpSocketListener {
    @Override
    public void onConnectComplete() {
    }

    @Override
    public void onSendComplete(final int length) {
    }

    @Override
    public int onReceiveComplete(final byte[] tcpParseBuffer, final int length) {
        return 0;
    }

    @Override
    public void onError(final Throwable t) {
    }

    @Override
    public void onClose() {
    }
}
