package com.tutk.IOTC;

/**
 * Events of a video monitor view.
 */
public interface MediaCodecListener {
	/** The decoder of the monitor cannot be used. */
	void Unavailable();

	/** The picture was zoomed by a pinch; scale is the new zoom factor. */
	void zoomSurface(float scale);

	/** The first picture is on screen. */
	void monitorIsReady();
}
