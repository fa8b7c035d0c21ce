/*
 * Binds a UDP socket and delivers incoming datagrams to registered listeners through two threads.
 * The first thread waits on the socket, and the second runs the listener callbacks. receive()
 * starts both threads, and they hand each packet across a SynchronousQueue. send() runs on the
 * shared worker pool. All three paths share the closed flag, the socket field and the listener
 * list. Call bind before receive or send. close stops the threads and releases the socket.
 * Failures are passed to listeners' onError instead of being thrown.
 */
package jp.co.fendavex.tankenmarusmart.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;

import jp.co.fendavex.tankenmarusmart.util.LOG;
import jp.co.fendavex.tankenmarusmart.util.PlatformExecutor;

/**
 * UDPソケットのクラスです。
 */
class UdpSocket {

	/**
	 * Every read and change of the list is guarded by the list's own lock, and callbacks run while
	 * that lock is held. A listener must not add or remove listeners from inside a callback,
	 * because the same thread re-enters the lock and would change the list mid-iteration.
	 */
	private List<UdpSocketListener> listenerList = new ArrayList<UdpSocketListener>();
	
	/** ソケットのクローズを示すフラグ */
	private boolean closed;
	
	/** 受信処理のスレッド */
	private Thread receiveThread;
	
	/** 受信後処理のスレッド */
	private Thread performThread;
	
	/** 受信データのキュー */
	private final BlockingQueue<DatagramPacket> receivedQueue = new SynchronousQueue<DatagramPacket>();
	
	/**
	 * Null until bind, and null again after close. send and receive capture the value current at
	 * call time.
	 */
	private DatagramSocket socket;
	
	/**
	 * コンストラクタ
	 */
	public UdpSocket() {
	}
	
	/**
	 * UDPソケットをバインドします。
	 * @param port ポート
	 */
	public void bind(int port) {
		
		try {
			// Created unbound so that address reuse can be enabled before binding; the option has
			// no effect once the socket is bound.
			this.socket = new DatagramSocket(null);
			this.socket.setReuseAddress(true);
			this.socket.bind(new InetSocketAddress(port));
			// Cleared so that threads started by a later receive() loop. If binding fails,
			// listeners get onError, nothing is thrown, and the flag keeps its old value.
			this.closed = false;
		} catch (IOException e) {
			synchronized (this.listenerList) {
				for (UdpSocketListener listener : this.listenerList) {
					listener.onError(e);
				}
			}
		}
		
	}
	
	/**
	 * ソケットのクローズを行います。
	 */
	public void close() {
		
		// Set first so that both loops, and the receive error handler, see the shutdown before the
		// socket close below wakes the blocked receive.
		this.closed = true;
		
		if (this.receiveThread != null) {
			// Interrupting only unblocks put/take on the queue. A thread blocked in socket.receive
			// is released by closing the socket, and it then exits quietly because closed is
			// already true.
			this.receiveThread.interrupt();
			this.receiveThread = null;
		}
		if (this.performThread != null) {
			this.performThread.interrupt();
			this.performThread = null;
		}
		
		try {
			if (this.socket != null) {
				this.socket.close();
				this.socket = null;
			}
		} catch (Exception e) {
			synchronized (this.listenerList) {
				for (UdpSocketListener listener : this.listenerList) {
					listener.onError(e);
				}
			}
		}
	}
	
	/**
	 * UDPソケットの受信を行います。
	 */
	public void receive() {
		
		// This session's socket: after close and a new bind, its threads no longer touch the new one.
		final DatagramSocket socket = this.socket;
		// 受信待ちスレッド作成
		this.receiveThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!closed) {
					try {
						// A fresh buffer for each datagram, because the packet object is handed to
						// the other thread and must not be overwritten by the next receive. Longer
						// datagrams are cut to this size.
						byte[] buf = new byte[1146];
						DatagramPacket packet = new DatagramPacket(buf, 0, buf.length);
						// 受信待ち
						socket.receive(packet);
						// The queue holds nothing, so this blocks until the perform thread takes
						// the packet. Receiving therefore pauses while the listeners run.
						receivedQueue.put(packet);
					} catch (IOException e) {
						// Errors are reported only while this session is live and still owns the
						// field. Errors caused by close, or by a newer bind, end the thread
						// silently.
						if (!closed && UdpSocket.this.socket == socket) {
							LOG.w("receive error.", e);
							synchronized(listenerList) {
								for (UdpSocketListener listener : listenerList) {
									listener.onError(e);
								}
							}
							// The first receive error of the current session stops both threads.
							close();
						}
						break;
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}, "Receiving UDP");
		
		// 受信処理実行スレッド作成
		this.performThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!closed) {
					try {
						DatagramPacket packet = receivedQueue.take();
						// Checked again because close may have run while take was waiting.
						if (!closed) {
							synchronized(listenerList) {
								for (UdpSocketListener listener : listenerList) {
									listener.onReceiveComplete(packet);
								}
							}
						}
					} catch (InterruptedException e) {
						break;
					}
				}
			}
		}, "Performing UDP");
		
		// 受信待ち開始
		this.receiveThread.start();
		// 受信処理実行開始
		this.performThread.start();
	}
	
	/**
	 * UDPソケットの送信を行います。ワーカースレッドで送信処理を行います。
	 * @param buf 送信するデータ
	 * @param offset 送信するオフセット
	 * @param length 送信する長さ
	 * @param address 送信先アドレス
	 * @param port 送信先ポート
	 * @see PlatformExecutor
	 */
	public void send(final byte[] buf, final int offset, final int length, final String address, final int port) {
		// Captured now. If it is null, the task reports an IOException through onError unless the
		// socket is closed.
		final DatagramSocket socket = this.socket;
		PlatformExecutor.getInstance().executeWorkerTask(new Runnable() {
			@Override
			public void run() {
				// The host name is resolved on the worker thread, not the caller's.
				InetSocketAddress add = new InetSocketAddress(address, port);
				// The caller's array is used directly, so its bytes must stay unchanged until the
				// task has sent them.
				DatagramPacket packet =	new DatagramPacket(buf, offset, length);
				packet.setAddress(add.getAddress());
				packet.setPort(port);
				try {
					if (socket == null) {
						throw new IOException("socket is not bound.");
					}
					socket.send(packet);
					if (!closed) {
						synchronized(listenerList) {
							for (UdpSocketListener listener : listenerList) {
								// Reports the requested length, not a count returned by the
								// socket.
								listener.onSendComplete(length);
							}
						}
					}
				} catch (IOException e) {
					if (!closed) {
						LOG.w("send error.", e);
						synchronized(listenerList) {
							for (UdpSocketListener listener : listenerList) {
								listener.onError(e);
							}
						}
					}
				}
			}
		});
	}
	
	/**
	 * Add UDP Socket Listner
	 * @param listener
	 */
	public void addListener(UdpSocketListener listener) {
		synchronized (listenerList) {
			listenerList.add(listener);
		}
	}

	/**
	 * Remove UDP Socket Listner
	 * @param listener
	 */
	public void removeListner(UdpSocketListener listener) {
		synchronized (listenerList) {
			listenerList.remove(listener);
		}
	}
}
