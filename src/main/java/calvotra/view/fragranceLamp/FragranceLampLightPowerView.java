/*
 * A custom view that adds no drawing to View and turns a touch position into one of three levels
 * (low, medium or high), which it hands to a listener. onDraw records the measured size.
 * onTouchEvent compares each touch against the half-width and half-height from that record, so the
 * mapping always uses the size from the last draw.
 */
package calvotra.view.fragranceLamp;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FragranceLampLightPowerView extends View {

    public static final int VALUE_L = 0, VALUE_M = 1, VALUE_H = 2;
    public static final String TAG = FragranceLampLightPowerView.class.getSimpleName();

    public interface OnTouchActionListener {
        public void onValue(int value);
    }

    private int centerX = 120;
    private int viewWidth, viewHeight;
    private int indicatorSize = 35;
    private OnTouchActionListener touchActionListener = null;

    public FragranceLampLightPowerView(Context context) {
        super(context);
    }

    public FragranceLampLightPowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FragranceLampLightPowerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        centerX = getMeasuredWidth() / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean flag = true;
        if (touchActionListener != null) {
            final float x = event.getX();
            final float y = event.getY();
            // Every touch event (down, move or up alike) fires the listener; a point lying exactly
            // on either half-line matches no branch and fires nothing.
            if (x > viewWidth / 2 && y > viewHeight / 2) {
                // y and x are raw view coordinates, not offsets within the quadrant: in a 200 by
                // 200 view, (150, 180) gives high and (180, 150) gives medium.
                if (y > x)
                    touchActionListener.onValue(VALUE_H);
                else
                    touchActionListener.onValue(VALUE_M);
            }
            if (x > viewWidth / 2 && y < viewHeight / 2)
                touchActionListener.onValue(VALUE_M);
            if (x < viewWidth / 2 && y > viewHeight / 2) {
                if (y > x)
                    touchActionListener.onValue(VALUE_H);
                else
                    touchActionListener.onValue(VALUE_L);
            }
            if (x < viewWidth / 2 && y < viewHeight / 2)
                touchActionListener.onValue(VALUE_L);
            // Without a listener the event is consumed and true is returned without reaching
            // super; with a listener, super decides the result.
            flag = super.onTouchEvent(event);
        }
        return flag;
    }

    public void setOnTouchActionListener(OnTouchActionListener event) {
        touchActionListener = event;
    }
}
