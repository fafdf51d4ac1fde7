/*
 * Implementations bind to one Camera channel at a time with attachCamera and release it with
 * deattachCamera; the other methods adjust display and touch handling.
 */
package com.tutk.IOTC;

import android.view.MotionEvent;
import android.view.View;

/**
 * A view that shows the video of one camera channel.
 */
public interface IMonitor {
	void attachCamera(Camera camera, int avChannel);

	void deattachCamera();

	void SetOnMonitorClickListener(MonitorClickListener listener);

	void setMediaCodecListener(MediaCodecListener listener);

	void enableDither(boolean dither);

	void setMaxZoom(float maxZoom);

	void cleanFrameQueue();

	void setMonitorBackgroundColor(int color);

	boolean HorizontalScrollTouch(View view, MotionEvent event);
}
