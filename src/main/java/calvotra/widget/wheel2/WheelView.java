/*
 * Subclasses the base wheel only to offer a listener whose callback receives this subclass type.
 */
package calvotra.widget.wheel2;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wheel of the timer pickers: the same wheel as calvotra.widget.wheel.WheelView, with its
 * own listener type.
 */
public class WheelView extends calvotra.widget.wheel.WheelView {

    public interface OnWheelChangedListener {
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addChangingListener(final OnWheelChangedListener listener) {
        // Each call wraps the listener in a new base-type listener that passes WheelView.this
        // instead of the base wheel; there is no matching remove here.
        super.addChangingListener(new calvotra.widget.wheel.OnWheelChangedListener() {
            @Override
            public void onChanged(calvotra.widget.wheel.WheelView wheel, int oldValue, int newValue) {
                listener.onChanged(WheelView.this, oldValue, newValue);
            }
        });
    }
}
