/*
 * Three window modes, each paired with a fixed integer code from 0 to 2 that getValue returns.
 */
package com.belrazo.binder.ui.meet.video;

public enum E_AVVideoWindowMode {
	kAVVideoWindowModeNormal(0),
	kAVVideoWindowModePresenting(1),
	kAVVideoWindowModeThumbs(2);
	private int value;
	private E_AVVideoWindowMode(int value) {
		this.value = value;
	}
	public int getValue() { return value; }
}
