/*
 * Callbacks UdpSocket invokes for errors, finished sends and each received datagram.
 */
package jp.co.fendavex.tankenmarusmart.net;

import java.net.DatagramPacket;

interface UdpSocketListener {
	public void onError(Throwable t);
	public void onSendComplete(int sendSize);
	public void onReceiveComplete(DatagramPacket recvPacket);
}
