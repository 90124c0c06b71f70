/*
 * Probes a socket from its own thread by sending one urgent byte every 3 seconds. The first
 * exception, from a failed send or an interrupt, ends the thread and turns isConnected false for
 * good; Connect.isConnect reads that flag.
 */
package com.valletor.iotcommunication.bean;

import android.util.Log;

import java.net.Socket;

public class ConnectStateChecker extends Thread {

	private final String TAG = ConnectStateChecker.class.getSimpleName();

	private volatile boolean isConnected = true;

	private Socket socket;

	private String mac;

	public ConnectStateChecker(Socket s, String m) {
		socket = s;
		mac = m;
	}

	@Override
	public void run() {		
		try {
			while (true) {
				 socket.sendUrgentData(0xFF);
				Thread.sleep(3000);
			}
		} catch (Exception e) {
			Log.d(TAG, "------------>mac:" + mac + " connect has broken");
			isConnected = false;
			e.printStackTrace();
		}
	}

	public boolean isConnected() {
		return isConnected;
	}
}
