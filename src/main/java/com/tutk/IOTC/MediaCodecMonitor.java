/*
 * Draws Bitmaps delivered by an attached Camera onto a SurfaceView. receiveFrameData stores the
 * picture under drawLock and redraw paints it. The surface callbacks toggle surfaceReady, so
 * redraw only locks a canvas between surfaceCreated and surfaceDestroyed. Touches go to a pinch
 * detector that updates zoom and a tap detector that calls the click listener. The
 * MediaCodecListener hears of each zoom change and, once per attach, of the first picture that
 * actually reached the screen.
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
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

/**
 * Video view of one camera channel. Once attached it listens to the camera and draws every
 * decoded picture (MJPEG frames, software-decoded frames) scaled into the view, zoomed by pinch
 * up to the maximum zoom. Encoded frames that nothing here can decode (H.264) leave it blank.
 */
public class MediaCodecMonitor extends SurfaceView implements IMonitor, IRegisterIOTCListener, SurfaceHolder.Callback {

	Camera camera;
	/**
	 * Compared in every callback together with the camera reference, so frames of other channels
	 * never reach this view.
	 */
	int avChannel = -1;

	private final Object drawLock = new Object();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect dstRect = new Rect();
	private boolean surfaceReady = false;
	private boolean firstFrameShown = false;
	private int backgroundColor = Color.BLACK;
	private float maxZoom = 1.0f;
	private float zoom = 1.0f;
	private int videoWidth;
	private int videoHeight;
	private Bitmap lastBitmap;
	private MonitorClickListener clickListener;
	private MediaCodecListener mediaCodecListener;
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;

	public MediaCodecMonitor(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (clickListener != null) {
					clickListener.OnClick();
				}
				return true;
			}
		});
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The product with the gesture's factor is clamped to the range 1 to maxZoom, so
				// with maxZoom left at 1 the picture never zooms; zoom 1.5 with factor 2 and
				// maxZoom 2 gives 2.
				zoom = Math.max(1.0f, Math.min(maxZoom, zoom * detector.getScaleFactor()));
				if (mediaCodecListener != null) {
					mediaCodecListener.zoomSurface(zoom);
				}
				redraw();
				return true;
			}
		});
	}

	public int getVideoWidth() {
		return videoWidth;
	}

	public int getVideoHeight() {
		return videoHeight;
	}

	@Override
	public void attachCamera(Camera camera, int avChannel) {
		this.camera = camera;
		this.avChannel = avChannel;
		// Reset so that the first picture drawn after this attach fires monitorIsReady again.
		firstFrameShown = false;
		camera.registerIOTCListener(this);
	}

	@Override
	public void deattachCamera() {
		if (camera != null) {
			camera.unregisterIOTCListener(this);
		}
		camera = null;
		avChannel = -1;
	}

	@Override
	public void SetOnMonitorClickListener(MonitorClickListener listener) {
		clickListener = listener;
	}

	@Override
	public void setMediaCodecListener(MediaCodecListener listener) {
		mediaCodecListener = listener;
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
		synchronized (drawLock) {
			// Dropping the picture makes the following redraw paint only the background colour.
			lastBitmap = null;
		}
		redraw();
	}

	@Override
	public void setMonitorBackgroundColor(int color) {
		backgroundColor = color;
		redraw();
	}

	@Override
	public boolean HorizontalScrollTouch(View view, MotionEvent event) {
		return onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event, and returning true keeps the rest of the gesture coming
		// to this view.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	// ---------------------------------------------------------------- camera callbacks

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		// The camera is matched by reference, so callbacks from another Camera or another channel,
		// and null pictures, are ignored.
		if (camera != this.camera || avChannel != this.avChannel || bmp == null) {
			return;
		}
		synchronized (drawLock) {
			videoWidth = bmp.getWidth();
			videoHeight = bmp.getHeight();
			lastBitmap = bmp;
		}
		// monitorIsReady fires only when redraw really drew the picture; a frame that arrives
		// before the surface exists leaves firstFrameShown false, so a later frame tries again.
		if (redraw() && !firstFrameShown) {
			firstFrameShown = true;
			if (mediaCodecListener != null) {
				mediaCodecListener.monitorIsReady();
			}
		}
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo, byte[] frameInfo, boolean isIFrame, int codecId) {
		// MJPEG pictures arrive decoded through receiveFrameData; other codecs are not decoded here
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

	// ---------------------------------------------------------------- drawing

	/** Draws the last picture (or the background); false when there is no surface or picture. */
	boolean redraw() {
		// Holding the lock keeps lastBitmap and surfaceReady from changing while a canvas is
		// locked.
		synchronized (drawLock) {
			if (!surfaceReady) {
				return false;
			}
			SurfaceHolder holder = getHolder();
			Canvas canvas = holder.lockCanvas();
			if (canvas == null) {
				return false;
			}
			try {
				canvas.drawColor(backgroundColor);
				Bitmap bmp = lastBitmap;
				if (bmp == null || bmp.isRecycled()) {
					// The background is already drawn and the finally block still posts the
					// canvas, so a missing or recycled picture shows as an empty view and returns
					// false.
					return false;
				}
				int vw = canvas.getWidth();
				int vh = canvas.getHeight();
				// Fit-inside scale times zoom, centred: a 640x480 picture on a 1080x1920 canvas
				// gets min(1.6875, 4) = 1.6875, so 1080x810 drawn from top 555; at zoom 2 it is
				// 2160x1620 at left -540, and the canvas crops the overflow.
				float scale = Math.min((float) vw / bmp.getWidth(), (float) vh / bmp.getHeight()) * zoom;
				int w = (int) (bmp.getWidth() * scale);
				int h = (int) (bmp.getHeight() * scale);
				dstRect.set((vw - w) / 2, (vh - h) / 2, (vw - w) / 2 + w, (vh - h) / 2 + h);
				canvas.drawBitmap(bmp, null, dstRect, paint);
				return true;
			} finally {
				// Every canvas taken by lockCanvas is posted back, including on the early return
				// above.
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		synchronized (drawLock) {
			surfaceReady = true;
		}
		// Shows the last picture as soon as a new surface exists.
		redraw();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		redraw();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized (drawLock) {
			// No drawing here; redraw returns false until the surface is created again.
			surfaceReady = false;
		}
	}
}
