/*
 * A monitor view calls this on a single tap, without passing any event details.
 */
package com.tutk.IOTC;

/**
 * A tap on a video monitor view.
 */
public interface MonitorClickListener {
	void OnClick();
}
