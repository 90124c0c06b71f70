/*
 * Source entry with type code 0 at construction and a locked flag that starts false.
 */
package com.valletor.simplifiediot.bean;

public class SourceOut extends SourceBase {
	public SourceOut() {
		super();
		setType(0);
	}

	private boolean isLocked;

	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}

	public boolean isLocked() {
		return isLocked;
	}
}
