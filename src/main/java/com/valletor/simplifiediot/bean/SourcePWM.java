/*
 * type is set to 2 at construction, but setType can still change it; zkb and frequency are stored
 * without range checks.
 */
package com.valletor.simplifiediot.bean;

/**
 * Source with type 2: a duty (zkb) and a frequency.
 */
public class SourcePWM extends SourceBase {
	public SourcePWM() {
		super();
		setType(2);
	}

	private int zkb;
	private int frequency;

	public int getZkb() {
		return zkb;
	}

	public void setZkb(int zkb) {
		this.zkb = zkb;
	}

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}
}
