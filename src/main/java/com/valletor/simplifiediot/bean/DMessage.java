/*
 * Pairs a MAC string with a byte payload, and getData returns the stored array itself.
 */
package com.valletor.simplifiediot.bean;

public class DMessage {

	private String mac;

	private byte[] data;

	public DMessage(String mac, byte[] data) {
		super();
		this.mac = mac;
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	public String getMac() {
		return mac;
	}

}
