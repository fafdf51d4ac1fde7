/*
 * Lays the bar across the view, inset by the pointer radius so the pointer circle fits at both
 * ends, and fills it with a gradient from white to uiColor. Touches map x across the bar to a
 * saturation clamped to 0-1 and redraw the pointer there. Only release reports to the listener.
 * The reported brightness comes from uiColor itself, not from the pointer position.
 */
package calvotra.widget.holocolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar from white (saturation 0) to the current hue (saturation 1). Dragging moves
 * the pointer; on release the listener gets the saturation as 0-100 and the brightness of the
 * bar colour as 0-100. setSaturation and setUiColor only change what is shown.
 */
public class SaturationBar extends View {

    public interface OnSaturationChangedListener {
        void onSaturationPointer(int saturation, int brightness);
    }

    private OnSaturationChangedListener listener;
    /**
     * Ranges from 0 to 1; the default of 1 puts the pointer at the right end.
     */
    private float saturation = 1f;
    private int uiColor = Color.RED;
    private boolean touching;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bar = new RectF();
    private float pointerRadius;

    public SaturationBar(Context context) {
        this(context, null);
    }

    public SaturationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp in pixels. It also sets the bar's inset, the bar's thickness (half this value) and
        // the view's preferred height.
        pointerRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setOnSaturationChangedListener(OnSaturationChangedListener listener) {
        this.listener = listener;
    }

    /** Saturation 0-1. */
    public void setSaturation(float saturation) {
        this.saturation = Math.max(0f, Math.min(1f, saturation));
        invalidate();
    }

    public float getSaturation() {
        return saturation;
    }

    /** The colour at the full-saturation end. */
    public void setUiColor(int color) {
        uiColor = color;
        updateShader();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // Prefers 240 dp wide and just tall enough for the pointer plus 4 dp. For example, at
        // density 2 the radius is 24, the height 48 + 8 = 56 px and the width 480 px.
        setMeasuredDimension(resolveSize((int) (240 * d), widthMeasureSpec),
                resolveSize((int) (2 * pointerRadius + 4 * d), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        float barHeight = pointerRadius / 2;
        // The bar is centred vertically and is half the pointer radius thick. For example, w 480,
        // h 56 and radius 24 give a bar from 24 to 456 across (432 px) and from 22 to 34 down.
        bar.set(pointerRadius, h / 2f - barHeight / 2, w - pointerRadius, h / 2f + barHeight / 2);
        updateShader();
    }

    private void updateShader() {
        // The gradient depends on the bar's ends, so it is rebuilt both on resize and when the
        // colour changes. Before the first layout the bar is empty, and this shader is replaced in
        // onSizeChanged.
        barPaint.setShader(new LinearGradient(bar.left, 0, bar.right, 0, Color.WHITE, uiColor, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(bar, bar.height() / 2, bar.height() / 2, barPaint);
        // Saturation 0 is the bar's left end and 1 its right end. For example, 0.5 on the 432 px
        // bar puts the pointer at 24 + 216 = 240.
        float x = bar.left + saturation * bar.width();
        pointerPaint.setColor(Color.GRAY);
        canvas.drawCircle(x, bar.centerY(), pointerRadius, pointerPaint);
        float[] hsv = new float[3];
        Color.colorToHSV(uiColor, hsv);
        // The pointer fill uses uiColor's hue and value with the current saturation.
        hsv[1] = saturation;
        pointerPaint.setColor(Color.HSVToColor(hsv));
        canvas.drawCircle(x, bar.centerY(), pointerRadius * 0.75f, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // bar.width() is zero before layout; this check avoids dividing by it below.
        if (!isEnabled() || bar.width() <= 0)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                // A press anywhere in the view counts, not only on the bar, and positions beyond
                // the ends are clamped. For example, x 10 with the bar starting at 24 gives a
                // negative value, which becomes saturation 0.
                setSaturation((event.getX() - bar.left) / bar.width());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touching)
                    setSaturation((event.getX() - bar.left) / bar.width());
                return true;
            case MotionEvent.ACTION_UP:
                if (touching) {
                    touching = false;
                    setSaturation((event.getX() - bar.left) / bar.width());
                    if (listener != null) {
                        float[] hsv = new float[3];
                        Color.colorToHSV(uiColor, hsv);
                        // Both values are rounded to whole percents. For example, saturation 0.456
                        // is sent as 46, and a uiColor with full value gives brightness 100.
                        listener.onSaturationPointer(Math.round(saturation * 100), Math.round(hsv[2] * 100));
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture reports nothing and leaves the pointer where it was last
                // dragged.
                touching = false;
                return true;
        }
        return false;
    }
}
