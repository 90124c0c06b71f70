/*
 * Source entry with type code 3 at construction and a float register value starting at 0.
 */
package com.valletor.simplifiediot.bean;

public class SourceReg extends SourceBase {

	public SourceReg() {
		super();
		setType(3);
	}

	private float regValue;

	public float getRegValue() {
		return regValue;
	}

	public void setRegValue(float regValue) {
		this.regValue = regValue;
	}

}
