/*
 * Plain holder for one channel of a module. mac ties it to its Device, and subclasses fix type in
 * their constructor, as SourcePWM does with 2.
 */
package com.valletor.simplifiediot.bean;

/**
 * One source (channel) of a device: type 0 out, 1 in, 2 PWM, 3 register, 4 infrared.
 */
public class SourceBase {

	private String mac;
	private String name;
	private int sIcon;
	private int state;
	private int type;

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getsIcon() {
		return sIcon;
	}

	public void setsIcon(int sIcon) {
		this.sIcon = sIcon;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
