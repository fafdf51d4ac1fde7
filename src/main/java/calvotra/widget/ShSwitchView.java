/*
 * Holds one boolean and draws from it alone: a pill-shaped track, green when on and grey when off,
 * with a white knob at the matching end. Taps arrive through the View click path enabled in the
 * constructor, which ends in performClick.
 */
package calvotra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. A tap flips it and tells the listener; setOn only changes what is shown.
 */
public class ShSwitchView extends View {

    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(boolean isOn);
    }

    private boolean on;
    private OnSwitchStateChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ShSwitchView(Context context) {
        this(context, null);
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this a plain View ignores taps and performClick is never reached.
        setClickable(true);
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
        invalidate();
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The super call keeps a plain click listener and accessibility events working; the state
        // flips before the listener is told, so isOn already returns the new value.
        super.performClick();
        setOn(!on);
        if (listener != null)
            listener.onSwitchStateChange(on);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // 52 x 32 dp when the parent leaves the size open; an exact or smaller parent size wins
        // through resolveSize.
        setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec),
                resolveSize((int) (32 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float r = h / 2;
        paint.setColor(on ? 0xFF4CD964 : 0xFFCCCCCC);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // The knob is inset by h / 16: at a height of 64 px, r is 32 and the knob radius 28,
        // leaving 4 px of track around it.
        float knob = r - h / 16;
        canvas.drawCircle(on ? w - r : r, r, knob, paint);
    }
}
