/*
 * Source entry whose type code is set to 4 when constructed.
 */
package com.valletor.simplifiediot.bean;

public class SourceInflrared extends SourceBase {
	public SourceInflrared() {
		super();
		setType(4);
	}
}
