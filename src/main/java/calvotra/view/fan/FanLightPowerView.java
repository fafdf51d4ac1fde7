/*
 * Maps a touch inside the view to one of three levels, VALUE_L, VALUE_M or VALUE_H, and passes it
 * to an OnTouchActionListener. The view width and height used for the mapping are recorded in
 * onDraw.
 */
package calvotra.view.fan;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class FanLightPowerView extends View {
	public static final String TAG = FanLightPowerView.class.getSimpleName();

	private int centerX = 120;
	private int radius = 35;

	public static final int VALUE_L = 0;
	public static final int VALUE_M = 1;
	public static final int VALUE_H = 2;

	private int viewWidth;
	private int viewHeight;
	
	private OnTouchActionListener touchListener = null;

	public FanLightPowerView(Context context) {
		super(context);
	}

	public FanLightPowerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FanLightPowerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface OnTouchActionListener {
		void onValue(int number);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Until the first draw these stay 0, so every touch at positive coordinates falls in the
		// lower right quadrant.
		viewWidth = getMeasuredWidth();
		viewHeight = getMeasuredHeight();
		centerX = getMeasuredWidth() / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	/**
	 * Every event reports a level, not only the press, and a point exactly on a midline matches no
	 * quadrant. Without a listener the event is consumed and super is not called.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean isTouch = true;
		if (touchListener != null) {
			float x_point = event.getX();
			float y_point = event.getY();
			if(x_point > (viewWidth / 2) && y_point > (viewHeight / 2) ){
			
				// The lower quadrants split on the y = x line: in a 200 by 200 view, (150,180)
				// gives VALUE_H and (180,150) gives VALUE_M.
				if(y_point > x_point){
					touchListener.onValue(VALUE_H);
				}else{
					touchListener.onValue(VALUE_M);
				}
			}
			if(x_point > (viewWidth / 2) && y_point < (viewHeight / 2) ){
				touchListener.onValue(VALUE_M);
			}

			if(x_point < (viewWidth / 2) && y_point > (viewHeight / 2) ){
				if(y_point > x_point){
					touchListener.onValue(VALUE_H);
				}else{
					touchListener.onValue(VALUE_L);
				}
			}
			
			if(x_point < (viewWidth / 2) && y_point < (viewHeight / 2) ){
				touchListener.onValue(VALUE_L);
			}
			isTouch = super.onTouchEvent(event);
		}
		return isTouch;
	}

	public void setOnTouchActionListener(OnTouchActionListener listener) {
		this.touchListener = listener;
	}
}
