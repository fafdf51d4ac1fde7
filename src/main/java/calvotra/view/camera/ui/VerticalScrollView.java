/*
 * A ScrollView that declines to intercept touch gestures whose accumulated horizontal movement
 * exceeds their vertical movement, leaving those gestures to its child views.
 */
package calvotra.view.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {
	//记录上一次位置坐标
	private float lastX = 0;
	private float lastY = 0;
	//记录X、Y方向的累计移动距离
    private float totalDeltaX = 0;
    private float totalDeltaY = 0;

	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// This call lets ScrollView see every event, including moves that are declined below.
		super.onInterceptTouchEvent(ev);

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				totalDeltaY = 0;
				totalDeltaX = 0;
				lastX = ev.getX();
				lastY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float curX = ev.getX();
				float curY = ev.getY();
				totalDeltaX += Math.abs(curX - lastX);
				totalDeltaY += Math.abs(curY - lastY);
				lastX = curX;
				lastY = curY;
				// The sums use absolute steps: moves of (+10,+3) then (-8,-2) total 18 against 5,
				// so the gesture is left to the children.
				if(totalDeltaX > totalDeltaY) return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
