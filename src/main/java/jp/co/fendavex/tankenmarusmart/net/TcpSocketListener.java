/*
 * Callbacks that TcpSocket raises; onReceiveComplete returns how many leading buffered bytes the
 * listener consumed.
 */
package jp.co.fendavex.tankenmarusmart.net;

public interface TcpSocketListener {
    void onConnectComplete();
    void onSendComplete(final int length);
    int onReceiveComplete(final byte[] tcpParseBuffer, final int length);
    void onError(final Throwable t);
    void onClose();
}
