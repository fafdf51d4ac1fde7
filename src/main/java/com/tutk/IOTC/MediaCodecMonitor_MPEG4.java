/*
 * Shows one camera channel's video on a SurfaceView. attachCamera registers the view as the
 * camera's listener. Each MPEG-4 frame for the attached camera and channel is appended to a static
 * queue that all instances share, and startRender then launches a VideoRenderThread on the
 * holder's surface once the surface exists. Bitmap frames are drawn straight onto the holder's
 * canvas only while no render thread is running. surfaceDestroyed, deattachCamera and stopRender
 * tear rendering down and empty the shared queue. startRender, stopRender and the surface
 * callbacks all lock on this view, so startRender cannot launch a thread after surfaceDestroyed
 * has cleared surfaceReady.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Video view for MPEG-4 cameras: codec 76 frames are queued for VideoRenderThread, which decodes
 * them onto this surface. Decoded pictures delivered by the camera (MJPEG) are drawn directly
 * while no render thread owns the surface.
 */
public class MediaCodecMonitor_MPEG4 extends SurfaceView implements IMonitor, IRegisterIOTCListener, SurfaceHolder.Callback {

	/**
	 * Static, so it is shared by every instance: stopRender or cleanFrameQueue on any monitor
	 * empties it for all of them.
	 */
	static final Queue<AVFrame> VideoFrameQueue = new ConcurrentLinkedQueue<AVFrame>();
	static int drawFPS;
	static int keepFPS;
	static int mDecodeCount_temp;

	Camera camera;
	/**
	 * -1 until attachCamera and again after deattachCamera; incoming frames are accepted only from
	 * the attached camera on this channel.
	 */
	int avChannel = -1;
	byte[] codecConfig;
	AVFrame currentFrame;
	boolean retryFrame = false;
	MediaCodecListener availabilityListener;
	long lastFpsTime;
	int decodeCount;
	int outputWidth;
	int outputHeight;
	boolean stopAfterDelay = false;
	/**
	 * stopRender clears the thread's running flag and then waits on this object for at most 1000
	 * ms; the wait ends sooner only if another thread calls notify on it.
	 */
	final Object renderLock = new Object();

	private VideoRenderThread renderThread;
	private boolean surfaceReady = false;
	private int backgroundColor = Color.BLACK;
	private float maxZoom = 1.0f;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private MonitorClickListener clickListener;
	private final GestureDetector gestureDetector;

	public MediaCodecMonitor_MPEG4(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		// onTouchEvent passes every event here, including ACTION_DOWN, which the detector needs
		// before it can report a single tap.
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (clickListener != null) {
					clickListener.OnClick();
				}
				return true;
			}
		});
	}

	/**
	 * Copies data into a new heap buffer and flips it, so position is 0 and limit is the array
	 * length: a 20-byte array gives position 0 and limit 20, and an empty array gives a buffer
	 * with nothing to read. A null array is reported as an IOException.
	 */
	static ByteBuffer toByteBuffer(byte[] data) throws IOException {
		if (data == null) {
			throw new IOException("no codec config");
		}
		ByteBuffer buffer = ByteBuffer.allocate(data.length);
		buffer.put(data);
		buffer.flip();
		return buffer;
	}

	/** Accessor kept for VideoRenderThread: sets whether the next rendered frame arms the stop timer. */
	static void access$400(MediaCodecMonitor_MPEG4 monitor, boolean stopAfterDelay) {
		monitor.stopAfterDelay = stopAfterDelay;
	}

	@Override
	public void attachCamera(Camera camera, int avChannel) {
		// Fields are set before registering, so a frame delivered as soon as the listener is added
		// already passes the camera and channel filter.
		this.camera = camera;
		this.avChannel = avChannel;
		camera.registerIOTCListener(this);
	}

	@Override
	public void deattachCamera() {
		if (camera != null) {
			camera.unregisterIOTCListener(this);
		}
		// With camera null and avChannel -1, frames that still arrive from a camera fail the
		// filters and are dropped; stopRender then ends any render thread.
		camera = null;
		avChannel = -1;
		stopRender();
	}

	/**
	 * Called for every accepted MPEG-4 frame. It does nothing while a thread exists or before
	 * surfaceCreated, so frames queue up and the first frame after the surface appears starts
	 * rendering.
	 */
	private synchronized void startRender() {
		if (renderThread == null && surfaceReady) {
			renderThread = new VideoRenderThread(this, getHolder().getSurface());
			renderThread.start();
		}
	}

	private synchronized void stopRender() {
		if (renderThread != null) {
			// running is cleared while renderLock is held, so a notify on renderLock can only come
			// after this thread is already waiting. This view's own lock stays held during the
			// wait, so frame callbacks can block for up to one second.
			synchronized (renderLock) {
				renderThread.running = false;
				try {
					renderLock.wait(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			renderThread = null;
		}
		// Cleared even when no thread was running, so frames queued while the surface was missing
		// are dropped as well.
		VideoFrameQueue.clear();
		currentFrame = null;
		retryFrame = false;
	}

	@Override
	public void SetOnMonitorClickListener(MonitorClickListener listener) {
		clickListener = listener;
	}

	@Override
	public void setMediaCodecListener(MediaCodecListener listener) {
		availabilityListener = listener;
	}

	@Override
	public void enableDither(boolean dither) {
		paint.setDither(dither);
	}

	@Override
	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	@Override
	public void cleanFrameQueue() {
		VideoFrameQueue.clear();
	}

	@Override
	public void setMonitorBackgroundColor(int color) {
		backgroundColor = color;
	}

	@Override
	public boolean HorizontalScrollTouch(View view, MotionEvent event) {
		return onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo, byte[] frameInfo, boolean isIFrame, int codecId) {
		if (camera != this.camera || avChannel != this.avChannel || codecId != AVFrame.MEDIA_CODEC_VIDEO_MPEG4) {
			return;
		}
		VideoFrameQueue.add(new AVFrame(frameNo, frameInfo, buf, length));
		startRender();
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		if (camera != this.camera || avChannel != this.avChannel || bmp == null) {
			return;
		}
		// The render-thread check and the canvas drawing share the view's lock with startRender,
		// so a render thread cannot start while this canvas is locked.
		synchronized (this) {
			if (renderThread != null || !surfaceReady) {
				return;
			}
			Canvas canvas = getHolder().lockCanvas();
			// lockCanvas returns null when the surface cannot be drawn on; the frame is then
			// skipped.
			if (canvas == null) {
				return;
			}
			canvas.drawColor(backgroundColor);
			// Fits the bitmap inside the canvas without cropping and centres it. For a 1080x1920
			// canvas and a 640x480 bitmap, scale = min(1.6875, 4.0) = 1.6875, giving 1080x810 at
			// left 0 and top 555, with the background colour filling the bands above and below.
			float scale = Math.min((float) canvas.getWidth() / bmp.getWidth(), (float) canvas.getHeight() / bmp.getHeight());
			int w = (int) (bmp.getWidth() * scale);
			int h = (int) (bmp.getHeight() * scale);
			int left = (canvas.getWidth() - w) / 2;
			int top = (canvas.getHeight() - h) / 2;
			canvas.drawBitmap(bmp, null, new Rect(left, top, left + w, top + h), paint);
			getHolder().unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNum, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}

	@Override
	public synchronized void surfaceCreated(SurfaceHolder holder) {
		surfaceReady = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized (this) {
			// Cleared first under the lock so no new render thread can start, then stopRender ends
			// the current one.
			surfaceReady = false;
		}
		stopRender();
	}
}
