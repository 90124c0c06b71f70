/*
 * Holds one module's address, name, type, password and link state; decode fills it from a search
 * answer and marks it local. Equality and hash use only mac, so sets and lists find a device by
 * MAC alone.
 */
package com.valletor.simplifiediot.bean;

import com.valletor.simplifiediot.util.StringUtil;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

/**
 * A module, equal to another by MAC. States: 0 offline, 1 online, 2 wrong password.
 */
public class Device implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mac;
	private String ip;
	private int port;
	private String name;
	private int type;
	/**
	 * pasd starts with a default value until setPasd replaces it.
	 */
	private String pasd = "admin";
	private int state;
	private boolean local;
	private String iconNPath;

	/**
	 * Reads the 36-byte search answer: MAC[6], IPv4[4], TCP port[2] big-endian, type[1],
	 * name[16] UTF-8 NUL-padded.
	 */
	public void decode(byte[] data) {
		byte[] macBytes = new byte[6];
		System.arraycopy(data, 0, macBytes, 0, 6);
		// Example: 0A 1B 2C 3D 4E 5F becomes 0A1B2C3D4E5F.
		mac = StringUtil.bytesToHexString(macBytes);
		// & 0xFF keeps octets above 127 positive, so byte -64 prints as 192.
		ip = (data[6] & 0xFF) + "." + (data[7] & 0xFF) + "." + (data[8] & 0xFF) + "." + (data[9] & 0xFF);
		// Example: 1F 90 gives 8080.
		port = StringUtil.byteArray2int(new byte[] { data[10], data[11] });
		type = data[12] & 0xFF;
		try {
			// trim drops the NUL padding, since it removes every char up to the space.
			name = new String(data, 13, 16, "utf-8").trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		local = true;
	}

	@Override
	public boolean equals(Object o) {
		// With a null mac a device equals nothing, not even itself, and hashCode then gives 0.
		return o instanceof Device && mac != null && mac.equals(((Device) o).mac);
	}

	@Override
	public int hashCode() {
		return mac == null ? 0 : mac.hashCode();
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPasd() {
		return pasd;
	}

	public void setPasd(String pasd) {
		this.pasd = pasd;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public String getIconNPath() {
		return iconNPath;
	}

	public void setIconNPath(String iconNPath) {
		this.iconNPath = iconNPath;
	}
}
