/*
 * Keeps one TCP connection to a device identified by mac and reports everything through a
 * ReceiveDataListener. connect() opens the socket, reports success, starts this thread as the read
 * loop plus a ConnectStateChecker that probes the link, then sends pasd followed by CRLF as the
 * first line. run() reads up to 1024 bytes at a time and passes a trimmed copy to onReceive until
 * close is set or isConnect() turns false. Failures and closes are reported through connectBreak
 * with a code string. The listener should be set before connect, since callbacks fire during it.
 */
package com.valletor.iotcommunication.bean;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class Connect extends Thread {

	private OutputStream os;

	private InputStream is;

	private Socket socket;

	private String host;

	private ReceiveDataListener rListener;

	private ConnectStateChecker stateChecker;

	private int port;

	private String mac;

	private String pasd;

	/**
	 * Volatile because closeConnect and connect write it from the caller's thread while run reads
	 * it on this thread.
	 */
	private volatile boolean close;

	public Connect(String host, String mac, String pasd, int port) {
		super();
		this.host = host;
		this.mac = mac;
		this.pasd = pasd;
		this.port = port;
	}

	/**
	 * Returns true without doing anything when already connected; timeOut, in milliseconds, bounds
	 * only the connect call, while reads use a fixed 5000 ms.
	 */
	public boolean connect(int timeOut) {
		boolean isConnected = true;
		if (!isConnect()) {

			socket = new Socket();

			SocketAddress sa = new InetSocketAddress(host, port);

			try {
				socket.setKeepAlive(true);
				// A read that waits 5 s throws SocketTimeoutException, an IOException that run
				// swallows, so an idle loop re-checks close and the link about every 5 s.
				socket.setSoTimeout(5000);
				socket.connect(sa, timeOut);
				os = socket.getOutputStream();
				is = socket.getInputStream();
				// Reset so the read loop runs even after an earlier closeConnect set it.
				close = false;
			} catch (IOException e1) {
				// Because socket is already non-null, closeConnect reports "Connect is closed"
				// first, so the listener gets two connectBreak calls, then error_001.
				closeConnect();
				if (rListener != null) {
					rListener.connectBreak("error_001",mac);
				}
				e1.printStackTrace();
				return isConnected = false;
			}

			if (rListener != null) {
				rListener.connectSuccess(mac);
			}

			stateChecker = new ConnectStateChecker(socket,mac);

			// Thread.start throws IllegalThreadStateException on a second call, so the reader can
			// be started only once per Connect object.
			start();
			stateChecker.start();

			try {
				 String cmdStr = pasd + "\r\n";
				 // The password line goes out after both threads run; if sending fails the socket
				 // is closed and the reader loop ends.
				 if (!send(cmdStr.getBytes("utf-8"))) {
					 closeConnect();
					 isConnected = false;
				 }

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				closeConnect();
				isConnected = false;
			}
		}
		return isConnected;
	}

	public interface ReceiveDataListener {
		void onReceive(byte[] data,String mac);

		void connectBreak(String error,String mac);
		
		void connectSuccess(String mac);
	}

	@Override
	public void run() {
		while (!close) {

			// Reached when the checker has flagged the link or closeConnect nulled the socket;
			// closing here first sets close, so the listener hears "Connect is closed" and then
			// error_002.
			if (!isConnect()) {
				close = true;
				closeConnect();				
				if (rListener != null) {
					rListener.connectBreak("error_002",mac);
				}
				break;
			}

			try {
				if (is != null) {
					byte[] data = new byte[1024];
					int temp = 0;
					try {
						temp = is.read(data, 0, data.length);
					} catch (NullPointerException e) {
						e.printStackTrace();
						break;
					}
					if (temp > 0) {
						// Copies only the bytes read, so a 37-byte read yields a 37-byte array
						// instead of the 1024-byte buffer.
						byte[] out = new byte[temp];
						System.arraycopy(data, 0, out, 0, temp);
						if (rListener != null) {
							rListener.onReceive(out,mac);
						}
					}

				} else {
					break;
				}

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean closeConnect() {
		boolean isClosed = true;
		if (socket != null) {
			try {
				// Set before closing so the reader exits on close instead of reporting error_002.
				close = true;
				socket.close();
				if (os != null) {
					os.close();
				}
				if (is != null) {
					is.close();
				}
				socket = null;
				os = null;
				is = null;
				if (rListener != null) {
					rListener.connectBreak("Connect is closed",mac);
				}
			} catch (IOException e) {
				if (rListener != null) {
					rListener.connectBreak("error_005",mac);
				}
				e.printStackTrace();
				isClosed = false;
				// On failure the fields keep their values and close is cleared, leaving the object
				// looking open.
				close = false;
			}
		}
		return isClosed;
	}

	/**
	 * Writes the whole array and flushes; returns false and reports error_006 when not connected,
	 * or error_007 when the write fails.
	 */
	public boolean send(byte[] d) {
		boolean isSend = true;

		if (!isConnect()) {
			if (rListener != null) {
				rListener.connectBreak("error_006",mac);
			}
			isSend = false;
		} else {
			try {
				os.write(d);
				os.flush();
			} catch (IOException e) {
				if (rListener != null) {
					rListener.connectBreak("error_007",mac);
				}
				e.printStackTrace();
				isSend = false;
			}
		}
		return isSend;
	}

	/**
	 * The checker's flag is tested first because Socket.isConnected stays true after the peer
	 * drops; any exception here also counts as disconnected.
	 */
	public boolean isConnect() {
		boolean connected = true;
		try {
			if (stateChecker != null && !stateChecker.isConnected()) {
				connected = false;
			} else if (socket == null) {
				connected = false;
			} else if (!socket.isConnected()) {
				connected = false;
			}
		} catch (Exception e) {
			connected = false;
		}

		return connected;
	}

	public String getMac() {
		return mac;
	}

	public void setrListener(ReceiveDataListener rListener) {
		this.rListener = rListener;
	}

}
