/*
 * Plain holder filled by the caller; the setters take any value without checks, and time and week
 * are kept as text.
 */
package com.valletor.simplifiediot.bean;

/**
 * One timed task of an output, as decode_d0_data reads it. enable is 1 or 0; option 1 OFF,
 * 2 ON, 3 reverse.
 */
public class Clock {

	private int index;
	private int enable;
	private String time;
	private int option;
	private String week;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getEnable() {
		return enable;
	}

	public void setEnable(int enable) {
		this.enable = enable;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getOption() {
		return option;
	}

	public void setOption(int option) {
		this.option = option;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}
}
