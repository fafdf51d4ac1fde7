/*
 * Hosts a native-backed SKWI_GLRenderer that draws only when requested, and turns bitmaps and
 * touch input into renderer calls. setBitmap derives a video region from the frame width and
 * offsets, and lets setResolution choose skipping, resetting or ratio-based native setup using
 * viewStarted and snapView. It then uploads the texture. Drag deltas, pinch scale and double-tap
 * zoom arrive through touchDown, touchMove, touchScale, onZoom and doubleClick, and each ends in
 * requestRender.
 */
package galmevel.com.tw.skwi_rendererlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class SKWI_GLView extends GLSurfaceView {
    boolean blockFling;
    float touchX, touchY;
    private ScaleGestureDetector scaleDetector;
    private SKWI_GLViewListener viewListener;

    private boolean touchActive = false;
    /**
     * Cumulative pinch scale; each onScale multiplies it, so two steps of 1.1 give 1.21.
     */
    private float zoomScale = 1.0f;
    private float maxZoomScale = 2;
    private float zoomOffset = 0;
    private Bitmap bitmap;
    private SKWI_GLRenderer renderer;
    private boolean zoomed;
    /**
     * Guards the setXY-then-requestRender pairs in doubleClick and touchMove.
     */
    public Object lock;

    private int offsetX = 0;
    private int offsetY = 0;
    private PointF lastTouch = new PointF();
    private int pendingX = 0;
    private int pendingY = 0;

    /**
     * True after the ratio path of setResolution ran for a non-snapshot frame; it lets later
     * frames of the same height skip resolution setup.
     */
    private boolean viewStarted = false;
    private boolean snapView = false;

    public SKWI_GLView(Context context) {
        super(context);
        init(context);
    }

    public SKWI_GLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        public boolean onDoubleTap(MotionEvent event) {
            doubleClick();
            return true;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            float mFling = 3000.0f;

            // Only vertical flings faster than 3000 px/s are consumed, and only while blockFling
            // is false.
            if (Math.abs(velocityY) > mFling && !blockFling) {
                return true;
            } else {
                return false;
            }
        }

        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (viewListener != null) {
                viewListener.OnClick();
            }

            return super.onSingleTapConfirmed(event);
        }

    };

    /**
     * Toggles zoom, re-sends the stored bitmap field with the current offsets, and flips the
     * native state. When entering zoom, it places the view at y = -280.5, the same y that
     * viewZoomPlace uses.
     */
    public void doubleClick(){
        zoomed = !zoomed;
        setBitmap(bitmap, offsetX, offsetY, false);
        renderer.switchState();
        if (zoomed){
            synchronized (lock) {
                renderer.setXY(0, -280.5f);
                SKWI_GLView.this.requestRender();
            }
        }

        SKWI_GLView.this.requestRender();
    }

    public void init(Context context) {
        zoomScale = 1;
        lock = new Object();
        // touchScale feeds this detector; each pinch step scales zoomScale and draws it.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomScale *= detector.getScaleFactor();
                onZoom(zoomScale);
                return true;
            }
        });
        renderer = new SKWI_GLRenderer();
        renderer.init();
        Log.e("skwi_debug","renderer.init();----");
        // GLSurfaceView requires the GLES 2 context version to be set before setRenderer and the
        // render mode to be set after it.
        setEGLContextClientVersion(2);

        setRenderer(renderer);
        // With RENDERMODE_WHEN_DIRTY, frames draw only after requestRender, so every state change
        // in this class calls it.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        requestRender();
    }

    public void onZoom(float scale) {
        renderer.setScale(scale);
        requestRender();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public synchronized void setBitmap(Bitmap bmp, int x, int y, boolean update) {

        if (null == bmp || bmp.isRecycled()) {
            return;
        }

        this.snapView = update;

        this.offsetX = x;
        this.offsetY = y;

        Log.d("skwi_debug","setBitmap X: " + offsetX + ",Y: " + offsetY + "mSnapView: " + snapView);

        // The base region depends only on bitmap width: 1280-wide frames use 625 by 720 and
        // subtract 340 from the height, others use 320 by 480 minus 222. For example, a 1280-wide
        // frame with offsets 100,50 gives 525 by 330.
        int mWidth =  bmp.getWidth() == 1280? 625: 320;
        int mHeight = bmp.getWidth() == 1280? 720: 480;
        int mVideoWidth = mWidth - offsetX;
        int mVideoHeight = mHeight - offsetY - (bmp.getWidth() == 1280? 340 : 222);

        Log.d("skwi_debug","mVideoWidth: " + mVideoWidth + ", mVideoHeight: " + mVideoHeight);

        setResolution(bmp, mVideoWidth, mVideoHeight);

        if (renderer != null) {
            Log.e("skwi_debug","updateTexture----");
            // The format code is 0 when the config name matches ARGB_8888, otherwise 1.
            renderer.updateTexture(bmp,bmp.getWidth(),bmp.getHeight(),bmp.getConfig().name() == Bitmap.Config.ARGB_8888.name()? 0: 1);
        }
    }

    public void setIsPortrait(boolean isPortrait) {
        renderer.setIsPortrait(isPortrait);
    }

    public void setResolution(Bitmap bmp, int avSrcWit,int avSrcHig) {
        if (renderer == null) return;

        int dbmpResolution = bmp.getHeight();
        Log.e("skwi_debug","setResolution----bmp.getWidth():" + bmp.getWidth());
        // Repeat frames of an already-set height skip native setup unless this is a snapshot
        // update.
        if (renderer.getResolution() == dbmpResolution && viewStarted && !snapView) {
            return;
        }

        // A started view whose height changed, or a snapshot update, resets native resolution with
        // zero ratios, zeroes the offsets and clears viewStarted, so the next frame takes the
        // ratio path.
        if (viewStarted) {
            renderer.setResolution(dbmpResolution,0,0 );
            offsetX = offsetY = 0;
            viewStarted = false;
            Log.d("skwi_debug","mViewStart");
        }
        else {
            // Ratios are region over bitmap size, e.g. 525 / 1280 ≈ 0.41 and 330 / 720 ≈ 0.46.
            float dRatioX = avSrcWit * 1.0f / (float)bmp.getWidth();
            float dRatioY = avSrcHig * 1.0f / (float)bmp.getHeight();
            Log.d("skwi_debug","setResolution X : " + dRatioX + " Y: " + dRatioY);

            // Frames wider than 1280 always get resolution 720 with fixed ratios and leave
            // viewStarted false.
            if (bmp.getWidth() > 1280) {
                Log.d("skwi_debug", "sbmp.getWidth()>1280");
                renderer.setResolution(720, -0.048f, -0.022f);
                viewStarted = false;
                return;
            }

            renderer.setResolution(dbmpResolution, dRatioX, dRatioY);
            if (!snapView) {
                Log.d("skwi_debug","mSnapView" + viewStarted);
                viewStarted = true;
            }
        }
    }

    public void setSKWI_GLViewListener(SKWI_GLViewListener viewListener) {
        this.viewListener = viewListener;
    }

    public void touchDown(float xPos, float yPos) {
        touchX = xPos;
        touchY = yPos;

        touchActive = true;
        lastTouch.set(touchX, touchY);
    }

    public void touchMove(float XPos, float YPos) {
        PointF tempPoint = new PointF();
        tempPoint.set(XPos, YPos);
        int dx = (int) tempPoint.x - (int) lastTouch.x;
        int dy = (int) tempPoint.y - (int) lastTouch.y;
        // touchActive clears once the finger is more than 20 px from the touch-down point on
        // either axis; lastTouch is only set in touchDown.
        if (Math.abs(dx) > 20 || Math.abs(dy) > 20) {
            touchActive = false;
        }

        // Only horizontal movement reaches the renderer, doubled and measured from the previous
        // move: moving from x 100 to 115 gives setXY(30, 0).
        float MoveX = (XPos - touchX) * 2;
        float MoveY = (YPos - touchY) * 2;
        Log.d("skwi_debug","touchMove MoveX: " + XPos + ", dx: " + MoveX);
        synchronized (lock) {
            renderer.setXY(MoveX, 0);
            SKWI_GLView.this.requestRender();
        }

        // Storing the position makes the next delta incremental.
        touchX = XPos;
        touchY = YPos;

        Log.d("skwi_debug","touchMove preX: " + touchX);
    }

    public void touchScale(MotionEvent arg0) {
        scaleDetector.onTouchEvent(arg0);
    }

    public void viewPlace(float width){
        renderer.setXY(width, 0);
        SKWI_GLView.this.requestRender();
    }

    public void viewZoomPlace(float width){
        renderer.setXY(width,-280.5f);
        SKWI_GLView.this.requestRender();
    }
}
