/*
 * Empty implementation of every callback, so a subclass overrides only the events it needs.
 */
package jp.co.fendavex.tankenmarusmart.net;

import java.net.DatagramPacket;

public class UdpSocketListenerDefaultImpl implements UdpSocketListener {
	public void onError(Throwable t) {}
	public void onSendComplete(int sendSize) {}
	public void onReceiveComplete(DatagramPacket recvPacket) {}
}
