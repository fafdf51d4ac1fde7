/*
 * Forwards GLSurfaceView renderer callbacks and view commands to native methods in the "render"
 * library; the Java side holds no drawing state.
 */
package galmevel.com.tw.skwi_rendererlib;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SKWI_GLRenderer implements GLSurfaceView.Renderer {

    static {
        // Loaded in a static block so the native methods are bound before any instance is used.
        System.loadLibrary("render");
    }

    private final Object lock = new Object();

    public native void init();

    private native void onJniDrawFrame();

    private native void onJniSurfaceChanged(int width, int height);

    private native void onJniSurfaceCreated(float value);

    public native void setXY(float x, float y);

    public native void setScale(float scle);

    public native void updateTexture(Bitmap bmp,int w, int h, int format);

    public native void switchState();

    public native void setResolution(int resolution, float Xratio, float Yratio);

    public native int getResolution();

    public native void setIsPortrait(boolean isPortrait);

    @Override
    public void onSurfaceCreated(GL10 arg0, EGLConfig arg1) {
        onJniSurfaceCreated((float) 0.21);
    }

    @Override
    public void onSurfaceChanged(GL10 arg0, int arg1, int arg2) {
        onJniSurfaceChanged(arg1, arg2);

    }

    @Override
    public void onDrawFrame(GL10 arg0) {
        onJniDrawFrame();
    }

    /**
     * Runs the native frame draw on the caller's thread instead of through GLSurfaceView's render
     * thread.
     */
    public void draw(){
        onJniDrawFrame();
    }

}
