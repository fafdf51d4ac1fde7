/*
 * Connects camera frames and touch input to an SKWI_GLView. For each frame, receiveBitmapData
 * picks 720p or 480p state by height and checks SharedPreferences for a known image centre. If
 * there is none, it runs native detection and persists the centre, then hands the frame and its
 * offsets to the view. Touch events passed to setOnTouchEvent drive the view's drag, zoom,
 * touch-down and double-click through a GestureHelper. A GestureDetector built in the constructor
 * tracks double taps in doubleTapZoomed, which initGLView replays when placing the view.
 */
package galmevel.com.tw.skwi_rendererlib.dewarp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tutk.module.libkalayimage.CamProfile;
import com.tutk.module.libkalayimage.KalayImage;

import galmevel.com.tw.skwi_rendererlib.GestureHelper;
import galmevel.com.tw.skwi_rendererlib.SKWI_GLView;
import galmevel.com.tw.skwi_rendererlib.SKWI_GLViewListener;

import gartevan.com.insraHome.R;

public class Dewarp {

    private Activity activity = null;
    private SKWI_GLViewListener glViewListener = null;
    private View.OnTouchListener touchListener = null;
    private SKWI_GLView glView;
    private String preferenceName;
    private GestureDetector gestureDetector = null;
    private SharedPreferences preferences = null;
    private GestureHelper gestureHelper;
    private boolean doubleTapZoomed;
    /**
     * corrected and lastHeight decide whether receiveBitmapData reruns centre detection;
     * lastHeight changes only when detection runs.
     */
    private boolean corrected = false;
    private int lastHeight = 0;

    /**
     * Stored or detected image centres per resolution, used as setBitmap offsets when mSnapView is
     * false.
     */
    public int mView720pX = 0;
    public int mView720pY = 0;
    public int mView480pX = 0;
    public int mView480pY = 0;
    /**
     * Offsets used instead of the centres while mSnapView is true.
     */
    public int mSnapView720pX = 0;
    public int mSnapView720pY = 0;
    public int mSnapView480pX = 0;
    public int mSnapView480pY = 0;
    /**
     * Set to force one detection run on the next frame; receiveBitmapData clears it.
     */
    public boolean mAutoCorr = false;

    private boolean initialized = true;
    public boolean mSnapView = false;
    public boolean mUpdateView = false;
    public boolean mManualCorring = false;
    public float mSetViewX = 0;

    public Dewarp(Activity activity, String name) {
        this.activity = activity;
        preferenceName = name;
        setupGestureDetector();
    }

    private void setupGestureDetector() {
        gestureDetector = new GestureDetector(this.activity.getApplicationContext(), gestureListener);
        gestureDetector.setOnDoubleTapListener(doubleTapListener);
        // Opens the preferences named at construction, where detected centres persist between
        // runs.
        preferences = this.activity.getSharedPreferences(preferenceName, Activity.MODE_MULTI_PROCESS);
    }

    public SKWI_GLView getGlview() {
        return glView;
    }

    /**
     * Needs the activity layout to contain R.id.glview. It waits 500 ms and places the view at
     * twice mSetViewX (40 gives 80), replaying the double-tap zoom first when doubleTapZoomed is
     * set. It blocks the calling thread for up to a second.
     */
    public void initGLView() {
        glView = (SKWI_GLView) activity.findViewById(R.id.glview);
        if (glView == null) return;
        glView.setIsPortrait(false);

        SystemClock.sleep(500);
        if (doubleTapZoomed) {
            glView.doubleClick();
            SystemClock.sleep(500);
            glView.viewZoomPlace(mSetViewX * 2);
        }
        else {
            glView.viewPlace(mSetViewX * 2);
        }
    }

    public void receiveBitmapData(Bitmap bitmap){
        // Zero-sized frames are dropped before any preference or detection work.
        if (bitmap.getWidth() == 0 || bitmap.getHeight() == 0) return;

        Log.d("skwi_debug", "bmp.getWidth(): " + bitmap.getWidth());

        if (bitmap.getHeight() == 720) {

            boolean first720P = preferences.getBoolean("First720P", false);
            int tmpX = preferences.getInt("Center720pViewX", 0);
            int tmpY = preferences.getInt("Center720pViewY", 0);
            mView720pX = tmpX;
            mView720pY = tmpY;
            Log.d("skwi_debug","first720p: " + first720P + ", center720pViewX" + tmpX + "center720pViewY"+ tmpY );
            // With the first-detection flag set, detection is skipped when the height matches the
            // last detected one or a non-zero centre is stored; 0,0 counts as no centre.
            if (first720P) {

                if (lastHeight != bitmap.getHeight()){
                    if (tmpX == 0 && tmpY == 0) {
                        corrected = false;
                    }
                    else {
                        corrected = true;
                    }
                }
                else {
                    corrected = true;
                }
            }
            else {
                corrected = false;
            }

            // mAutoCorr forces detection for this one frame and is then cleared.
            if (mAutoCorr) {
                mAutoCorr = false;
                corrected = false;
            }
        }
        else {
            // Any height other than 720 uses the 480p keys and fields.
            boolean first480P = preferences.getBoolean("First480P", false);
            int tmpX = preferences.getInt("Center480pViewX", 0);
            int tmpY = preferences.getInt("Center480pViewY", 0);
            mView480pX = tmpX;
            mView480pY = tmpY;
            Log.d("skwi_debug","first480p: " + first480P + ", center480pViewX" + tmpX + "center480pViewY"+ tmpY );
            if (first480P) {

                if (lastHeight != bitmap.getHeight()){
                    if (tmpX == 0 && tmpY == 0) {
                        corrected = false;
                    }
                    else {
                        corrected = true;
                    }
                }
                else {
                    corrected = true;
                }
            }
            else {
                corrected = false;
            }

            if (mAutoCorr) {
                mAutoCorr = false;
                corrected = false;
            }

        }

        // For example, the first 720-high frame after the preferences are empty runs detection,
        // stores the centre, and sets lastHeight to 720, so following 720 frames skip it.
        if (!corrected) {
            lastHeight = bitmap.getHeight();
            corrected = true;

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            // getPixels copies the whole frame as packed ints with a stride equal to width; after
            // the native adjust call, profile's X0 and Y0 are taken as the centre.
            int[] pixels = new int[height * width];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            CamProfile profile = new CamProfile();
            KalayImage.nativeAdjust(pixels, width, height, profile);

            Log.i("skwi_debug","x0 = " + profile.X0 + "  y0 = " + profile.Y0 + "r = "+ profile.Radius);

            if (height == 720) {
                mView720pX = profile.X0;
                mView720pY = profile.Y0;
                // The flag and both coordinates are committed separately, in that order, so the
                // flag is written before the centre.
                preferences.edit().putBoolean("First720P", true).commit();
                preferences.edit().putInt("Center720pViewX", mView720pX).commit();
                preferences.edit().putInt("Center720pViewY", mView720pY).commit();
            }
            else {
                mView480pX = profile.X0;
                mView480pY = profile.Y0;
                preferences.edit().putBoolean("First480P", true).commit();
                preferences.edit().putInt("Center480pViewX", mView480pX).commit();
                preferences.edit().putInt("Center480pViewY", mView480pY).commit();
            }
        }

        if (bitmap.isRecycled() || glView == null) {
            return;
        }

        // mUpdateView becomes setBitmap's update flag, which lets setResolution redo native setup
        // even for an unchanged height.
        if (mSnapView) {
            if (bitmap.getHeight() == 720){
                glView.setBitmap(bitmap, mSnapView720pX, mSnapView720pY, mUpdateView);
            }
            else {
                glView.setBitmap(bitmap, mSnapView480pX, mSnapView480pY, mUpdateView);
            }

        }
        else {
            if (bitmap.getHeight() == 720){
                glView.setBitmap(bitmap, mView720pX, mView720pY, mUpdateView);
            }
            else {
                glView.setBitmap(bitmap, mView480pX, mView480pY, mUpdateView);
            }
        }

        glView.requestRender();
    }

    public void setGlview(SKWI_GLView glview) {
        this.glView = glview;
    }

    private GestureHelper.GestureHelperListener gestureHelperListener = new GestureHelper.GestureHelperListener() {

        @Override
        public void onMove(float x, float y) {
            if (glView != null) {
                glView.touchMove(x, y);
            }
        }

        @Override
        public void onZoom(float scale) {
            if (glView != null) {
                glView.onZoom(scale);
            }
        }

        @Override
        public void onDoubleClick(float scale) {
            if (glView != null) {
                glView.doubleClick();
            }
        }

        @Override
        public void touchDown(float xPos, float yPos) {
            if (glView != null) {
                glView.touchDown(xPos,yPos);
            }
        }
    };

    /**
     * The GestureHelper is created on the first event and then reused, so its drag, zoom and tap
     * state carries across events; its consumed result is dropped.
     */
    public void setOnTouchEvent(MotionEvent event) {

        if (gestureHelper != null) {
            gestureHelper.onTouchEvent(event);
        } else {
            gestureHelper = new GestureHelper(gestureHelperListener);
            gestureHelper.onTouchEvent(event);
        }
    }

    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent arg0) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
                               float arg3) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent arg0) {

        }

        @Override
        public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                                float arg3) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent arg0) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent arg0) {
            return false;
        }
    };

    private GestureDetector.OnDoubleTapListener doubleTapListener = new GestureDetector.OnDoubleTapListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent arg0) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent arg0) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent arg0) {
            // doubleTapZoomed flips on every double tap, but the view only toggles zoom when no
            // manual correction is in progress.
            if (!doubleTapZoomed) {
                doubleTapZoomed = true;
            } else {
                doubleTapZoomed = false;
            }

            if (!mManualCorring) {
                glView.doubleClick();
            }
            return true;
        }
    };
    /**
     * If glView is not set yet, the listener is only stored.
     */
    public void setSKWI_GLViewListener(SKWI_GLViewListener glViewListener) {
        this.glViewListener =  glViewListener;
        if (glView != null) {
            glView.setSKWI_GLViewListener(this.glViewListener);
        }
    }

    /**
     * Writing a key such as Center720pViewX here changes the centre that receiveBitmapData reads
     * on the next frame.
     */
    public void setSpCenter(String strKey,int nCenter) {
        if (preferences != null) {
            preferences.edit().putInt(strKey, nCenter).commit();
        }
    }

    public void setTouchClick(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
        if (glView != null) {
            glView.setOnTouchListener(this.touchListener);
        }
    }

    /**
     * Requires glView to have been set by initGLView or setGlview.
     */
    public void setVisibilityGLView(boolean isShow) {
        if (isShow) {
            glView.setVisibility(View.VISIBLE);
        }
        else {
            glView.setVisibility(View.GONE);
        }
    }
}
