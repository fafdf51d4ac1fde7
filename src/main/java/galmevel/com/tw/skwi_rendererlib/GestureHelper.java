/*
 * Turns raw MotionEvents into touch-down, one-finger drag, two-finger zoom and double-tap
 * callbacks on a GestureHelperListener. onTouchEvent keeps state across calls: mode picks drag or
 * zoom, lastSpacing holds the previous finger distance, and tapCandidate plus lastClickTime decide
 * whether an ACTION_UP completes a double tap. Every event of a gesture must be fed in order,
 * starting with ACTION_DOWN.
 */
package galmevel.com.tw.skwi_rendererlib;

import android.graphics.PointF;
import android.view.MotionEvent;

public class GestureHelper {

    private final int modeNone = 0;
    private final int modeDrag = 1;
    private final int modeZoom = 2;

    private long lastZoomTime;
    private long lastClickTime;
    private PointF touchPoint = new PointF();
    private PointF downPoint = new PointF();
    private int mode = 0;
    private float lastSpacing = 0;
    private boolean tapCandidate = false;
    private GestureHelperListener listener;

    public GestureHelper(GestureHelperListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the distance between pointers 0 and 1; if reading pointer 1 throws
     * IllegalArgumentException, the components stay 0 and the result is 0.
     */
    private float spacing(MotionEvent event) {
        float x = 0;
        float y = 0;
        try {
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return (float) Math.sqrt(x * x + y * y);
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean eventConsumed = true;

        // Masking drops the pointer index bits, so a secondary finger going down or up matches the
        // POINTER cases whichever finger it is.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN:
                tapCandidate = true;
                downPoint.set(event.getX(), event.getY());
                touchPoint.set(event.getX(), event.getY());
                mode = modeDrag;
                listener.touchDown(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_POINTER_DOWN: {
                float spacing = spacing(event);
                tapCandidate = true;

                // Zoom starts only when the two fingers are more than 10 px apart; otherwise mode
                // stays as it was.
                if (spacing > 10) {
                    mode = modeZoom;
                    lastSpacing = spacing;
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any extra finger ends both drag and zoom, so the remaining finger's
                // moves are ignored until the next ACTION_DOWN.
                mode = modeNone;
                break;

            case MotionEvent.ACTION_UP:
                if (tapCandidate) {
                    // Two tap-ups less than 500 ms apart report a double click; lastClickTime is
                    // reset to 0 so a third tap starts a new pair.
                    if (System.currentTimeMillis() - lastClickTime < 500) {
                        lastClickTime = 0;
                        float scale = spacing(event) / lastSpacing;
                        listener.onDoubleClick(scale);
                        break;
                    } else {
                        lastClickTime = System.currentTimeMillis();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                PointF tempPoint = new PointF();
                tempPoint.set(event.getX(), event.getY());
                int dx = (int) tempPoint.x - (int) downPoint.x;
                int dy = (int) tempPoint.y - (int) downPoint.y;
                // Moving more than 20 px on either axis from the down point means the gesture is
                // no longer a tap.
                if (Math.abs(dx) > 20 || Math.abs(dy) > 20) {
                    tapCandidate = false;
                }
                if (mode == modeDrag) {
                    float x = event.getX();
                    float y = event.getY();
                    listener.onMove(x, y);
                } else if (mode == modeZoom) {
                    long currentTime = System.currentTimeMillis();
                   // Zoom updates are throttled to at most one per 33 ms, and moves with a single
                   // pointer are skipped.
                   if (currentTime - lastZoomTime < 33) {
                       break;
                   }

                    if (event.getPointerCount() == 1)
                        break;

                    float spacing = spacing(event);
                    // The scale is relative to the previous step: spacing 100 then 120 gives 1.2,
                    // and lastSpacing becomes 120 for the next ratio.
                    float scale = spacing / lastSpacing;
                    lastSpacing = spacing;
                    listener.onZoom(scale);

                    lastZoomTime = System.currentTimeMillis();
                }
                break;

            default:
                eventConsumed = false;
                break;
        }

        return eventConsumed;
    }

    /**
     * Receives the touch-down, drag, zoom and double-click gestures recognized by GestureHelper.
     */
    public interface GestureHelperListener {
        void onDoubleClick(float scale);
        void onMove(float x, float y);
        void onZoom(float scale);
        void touchDown(float xPos, float yPos);

    }
}
