/*
 * Reports the horizontal scroll position as a value from 0 to 120 to a registered listener.
 * setImageWidth supplies the content width. onScrollChanged subtracts the view width from it to
 * get the largest offset, scales the current offset into that range and passes the result to the
 * MyOnScrollChanged listener, if one is set.
 */
package calvotra.view.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.tutk.Logger.Glog;

public class MyHorizontalScrollView extends HorizontalScrollView{
	int imageWidth = 0;
	int xWidth = 0;
	MyOnScrollChanged listener = null;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHorizontalScrollView(Context context) {
		super(context);

	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		Glog.E("MyHorizontalScrollView", "--------------------------");
		// This is the largest scroll offset; until setImageWidth is called it is negative, so any
		// positive offset reports 120.
		xWidth = imageWidth - this.getWidth();

		if(l==0){
			
			Glog.E("MyHorizontalScrollView", "l==0");
			if(listener!= null){
				listener.onScrollChanged(0);
			}
		}else if(l>=xWidth){
			Glog.E("MyHorizontalScrollView", "l>=xWidth");

			if(listener!= null){
				listener.onScrollChanged(120);
			}
		}else{
			// The offset scales linearly: image width 1000 and view width 400 give xWidth 600, so
			// offset 300 reports 60. A positive offset only reaches this branch when xWidth
			// exceeds it, so the divisor is positive.
			int a = (int) (((float)l/xWidth)*120);
			Glog.E("MyHorizontalScrollView", "---a:" + a);

			if(listener!= null){
				listener.onScrollChanged(a);
			}
		}
		
		Glog.E("MyHorizontalScrollView", "xWidth:" + xWidth);
		Glog.E("MyHorizontalScrollView", "x:" + l);
		Glog.E("MyHorizontalScrollView", "y:" + t);
		Glog.E("MyHorizontalScrollView", "this.getWidth():" + this.getWidth());
		Glog.E("MyHorizontalScrollView", "this.getHeight:" + this.getHeight());
		Glog.E("MyHorizontalScrollView", "this.getMeasuredWidth():" + this.getMeasuredWidth());
		Glog.E("MyHorizontalScrollView", "this.getMeasuredHeight:" + this.getMeasuredHeight());
		super.onScrollChanged(l, t, oldl, oldt);
	}

	public void setImageWidth(int width) {
		this.imageWidth = width;
		
		Glog.E("MyHorizontalScrollView", "-----imageWidth:-" + this.imageWidth);
		Glog.E("MyHorizontalScrollView", "-----getWidth():-" + this.getWidth());
	}

	public void setOnMyOnScrollChanged(MyOnScrollChanged listener_in) {
		listener = listener_in;
	}
}
