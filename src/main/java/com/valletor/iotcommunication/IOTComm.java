/*
 * Finds modules by broadcasting a fixed command on UDP 9000 and keeps at most one TCP Connect per
 * MAC. Every Connect reports back through the ReceiveDataListener methods here, which forward to
 * the single delegate; received reads are first split into frames. searchDevicesWithTimeout also
 * records the MACs it saw, so clearAllLocalConnect can later close just those links. The static
 * helpers udpExchange and wifiAddress are shared with the WiFi configuration screens.
 */
package com.valletor.iotcommunication;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.valletor.iotcommunication.bean.Connect;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * Finds modules on the LAN (UDP 9000) and keeps one TCP link (Connect) a MAC, handing all it
 * hears to the delegate, a frame at a time.
 */
public class IOTComm implements Connect.ReceiveDataListener {

	public static final int SEARCH_PORT = 9000;
	public static final int CONFIG_PORT = 9001;
	private static final byte[] SEARCH_CMD = new byte[] { (byte) 0xFF, 0x01, 0x01, 0x02 };

	private static IOTComm instance;
	private IOTCommDelegate delegate;
	/**
	 * A concurrent map lets clearAllConnect remove entries while iterating keySet without a
	 * ConcurrentModificationException.
	 */
	private Map<String, Connect> connects = new ConcurrentHashMap<String, Connect>();
	private Set<String> localMacs = ConcurrentHashMap.newKeySet();

	public static synchronized IOTComm getIOTCommInstance(Context context) {
		if (instance == null) {
			instance = new IOTComm();
		}
		return instance;
	}

	public void setDelegate(IOTCommDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * The WiFi's broadcast address (ip & mask | ~mask), or its DHCP gateway; null without an
	 * address.
	 */
	public static InetAddress wifiAddress(Context context, boolean gateway) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo info = wm == null ? null : wm.getDhcpInfo();
		// An ipAddress of 0 means WiFi has no address yet.
		if (info == null || info.ipAddress == 0) {
			return null;
		}
		int addr = gateway ? info.gateway : (info.ipAddress & info.netmask) | ~info.netmask;
		try {
			// The int's low byte becomes the first octet and its high byte the last.
			return InetAddress.getByAddress(new byte[] { (byte) addr, (byte) (addr >> 8), (byte) (addr >> 16),
					(byte) (addr >> 24) });
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Sends data to UDP port of address and hands each answer to each until timeOut ms pass, or
	 * after the first one when firstOnly. Returns the number of answers.
	 */
	public static int udpExchange(InetAddress address, int port, byte[] data, int timeOut, boolean firstOnly,
			Consumer<byte[]> each) {
		int answers = 0;
		if (address == null) {
			return answers;
		}
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			// Broadcast must be enabled to send to an address such as 192.168.1.255.
			socket.setBroadcast(true);
			socket.send(new DatagramPacket(data, data.length, address, port));
			long end = System.currentTimeMillis() + timeOut;
			byte[] buf = new byte[256];
			while (System.currentTimeMillis() < end && !(firstOnly && answers > 0)) {
				// Waits only for the rest of timeOut; the floor of 1 matters because a timeout of
				// 0 would block with no limit.
				socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					break;
				}
				// buf is reused for every receive, so each answer is copied out at its own length
				// before being handed on.
				byte[] answer = new byte[packet.getLength()];
				System.arraycopy(buf, 0, answer, 0, answer.length);
				answers++;
				each.accept(answer);
			}
		} catch (Exception e) {
			// Send and socket errors are swallowed; the count gathered so far is still returned.
			e.printStackTrace();
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		return answers;
	}

	/**
	 * Blocks for timeOut ms, handing each answer to the delegate, then calls searchFinish.
	 */
	public void searchDevicesWithTimeout(Context context, int timeOut) {
		// Cleared first, so afterwards localMacs holds only this search's answers.
		localMacs.clear();
		udpExchange(wifiAddress(context, false), SEARCH_PORT, SEARCH_CMD, timeOut, false, answer -> {
			if (answer.length >= 6) {
				// The first six bytes become 12 upper-case hex digits, the same form Device.getMac
				// gives.
				localMacs.add(String.format("%02X%02X%02X%02X%02X%02X", answer[0], answer[1], answer[2], answer[3],
						answer[4], answer[5]));
			}
			if (delegate != null) {
				delegate.receivedSearchResultData(answer);
			}
		});
		if (delegate != null) {
			delegate.searchFinish();
		}
	}

	/**
	 * Opens a fresh link for mac, closing an older one; true when it opened.
	 */
	public boolean connectDeviceWithMAC(Context context, boolean renew, String mac, String pasd, String ip,
			int port, int timeOut) {
		// Removing the old link first means a MAC never has two open Connects.
		removeConnectWithMAC(mac);
		Connect connect = new Connect(ip, mac, pasd, port);
		connect.setrListener(this);
		// Stored before connecting, so the link is already in the map while connect runs.
		connects.put(mac, connect);
		boolean isConnect = connect.connect(timeOut);
		if (!isConnect) {
			// The two-argument remove drops only this Connect, so a newer one stored for the same
			// MAC in the meantime stays.
			connects.remove(mac, connect);
		}
		return isConnect;
	}

	public boolean sendData(String mac, byte[] data) {
		Connect connect = connects.get(mac);
		return connect != null && connect.send(data);
	}

	public void removeConnectWithMAC(String mac) {
		Connect connect = connects.remove(mac);
		if (connect != null) {
			connect.closeConnect();
		}
	}

	/**
	 * Closes the links of the modules that the last search found.
	 */
	public void clearAllLocalConnect() {
		for (String mac : localMacs) {
			removeConnectWithMAC(mac);
		}
	}

	public void clearAllConnect() {
		for (String mac : connects.keySet()) {
			removeConnectWithMAC(mac);
		}
	}

	public void exit() {
		clearAllConnect();
	}

	@Override
	public void onReceive(byte[] data, String mac) {
		if (delegate == null) {
			return;
		}
		// One read may hold several AA 55 LH LL ... frames: each goes on alone, cut by its length.
		int start = 0;
		while (data.length - start >= 4 && data[start] == (byte) 0xAA && data[start + 1] == 0x55) {
			// A frame spans 4 header bytes plus the big-endian length. Example: AA 55 00 03 01 02
			// 06 AA 55 00 02 05 07 gives end 7, then end 13; a length that runs past the read is
			// cut at its end.
			int end = Math.min(data.length, start + 4 + ((data[start + 2] & 0xFF) << 8 | (data[start + 3] & 0xFF)));
			delegate.tcpDidReceivedData(Arrays.copyOfRange(data, start, end), mac);
			start = end;
		}
		if (start < data.length) {
			// Bytes that don't start with AA 55 go on in one piece; a read with no frame at all is
			// passed on as is, without a copy.
			delegate.tcpDidReceivedData(start == 0 ? data : Arrays.copyOfRange(data, start, data.length), mac);
		}
	}

	@Override
	public void connectBreak(String error, String mac) {
		if (delegate != null) {
			delegate.iotCommunicateInfo(error, mac);
		}
	}

	@Override
	public void connectSuccess(String mac) {
		if (delegate != null) {
			delegate.tcpDidConnectSuccessWithMAC(mac);
		}
	}
}
