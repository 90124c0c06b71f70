/*
 * Source entry whose type code is set to 1 when constructed.
 */
package com.valletor.simplifiediot.bean;

public class SourceIn extends SourceBase {
	public SourceIn() {
		super();
		setType(1);
	}
}
