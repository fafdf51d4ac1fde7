/*
 * Draws a hue ring, a pointer on the ring at the current hue, and a centre disc filled with
 * resultColor (or with white and "AUTO" when automatic), rimmed in circleColor. onSizeChanged
 * computes the geometry that both drawing and touch tests use. onTouchEvent classifies a press as
 * ring or centre by its distance from the middle and records that in touching. moveTo turns the
 * finger angle into the hue and recolours resultColor. Commands go out only on release: the pure
 * hue at full saturation and value, or the new automatic state.
 */
package calvotra.widget.holocolorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A hue ring around a centre circle. Dragging on the ring moves the pointer; on release the
 * listener gets the touched hue as a full colour. A tap on the centre switches automatic colour
 * on or off and tells the listener. setHue, setResultColor and setAutomaticColor only change
 * what is shown.
 */
public class ColorPicker extends View {

    public interface OnColorChangedListener {
        void onAutomaticColorSendCmd(boolean isAuto);

        void onColorSendCmd(int color);
    }

    /**
     * Seven stops whose first and last entries are equal, spread evenly because the positions are
     * null, so the sweep closes without a seam at angle 0.
     */
    private static final int[] HUES = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF,
            0xFFFF00FF, 0xFFFF0000};

    private OnColorChangedListener listener;
    private float hue;
    /**
     * When the hue changes in moveTo, only the hue part of this colour is replaced; its saturation
     * and value are kept. With the default white (saturation 0), the centre therefore stays white.
     */
    private int resultColor = Color.WHITE;
    private int circleColor = Color.GRAY;
    private boolean automatic;
    /** 0 none, 1 dragging on the ring, 2 pressed in the centre. */
    private int touching;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float cx, cy, ringRadius, ringWidth, centerRadius;

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /** Hue in degrees, 0-360. */
    public void setHue(float hue) {
        // Wraps any angle into 0 to just under 360. For example, -90 gives ((-90 % 360) + 360) %
        // 360 = 270, and 725 gives 5.
        this.hue = ((hue % 360) + 360) % 360;
        invalidate();
    }

    public float getHue() {
        return hue;
    }

    /** The colour shown in the centre. */
    public void setResultColor(int color) {
        resultColor = color;
        invalidate();
    }

    /** The colour of the rim around the centre (the power state). */
    public void setCircleColor(int color) {
        circleColor = color;
        invalidate();
    }

    public void setAutomaticColor(boolean automatic) {
        this.automatic = automatic;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers a 240 dp square; resolveSize honours exact or smaller limits from the parent.
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        cx = w / 2f;
        cy = h / 2f;
        // All sizes scale from half the smaller side. For example, a 480 px square gives outer
        // 240, ring width 38.4, ring radius 201.6 and centre radius about 110.9.
        float outer = Math.min(w, h) / 2f;
        ringWidth = outer * 0.16f;
        ringRadius = outer - ringWidth;
        centerRadius = ringRadius * 0.55f;
        // The gradient is centred on cx and cy, so it has to be rebuilt here whenever the size
        // changes.
        Shader shader = new SweepGradient(cx, cy, HUES, null);
        ringPaint.setShader(shader);
        ringPaint.setStrokeWidth(ringWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(cx, cy, ringRadius, ringPaint);

        double rad = Math.toRadians(hue);
        // Uses the same angle convention as moveTo: 0 at the right, increasing clockwise on screen
        // because y grows downward. For example, hue 90 puts the pointer straight below the
        // centre.
        float px = cx + (float) (ringRadius * Math.cos(rad));
        float py = cy + (float) (ringRadius * Math.sin(rad));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        // Draws a white disc and then a smaller disc of the pure hue, which gives the pointer a
        // white rim.
        canvas.drawCircle(px, py, ringWidth * 0.7f, paint);
        paint.setColor(hueColor(hue));
        canvas.drawCircle(px, py, ringWidth * 0.5f, paint);

        // In automatic mode the centre is drawn white regardless of resultColor.
        paint.setColor(automatic ? Color.WHITE : resultColor);
        canvas.drawCircle(cx, cy, centerRadius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth * 0.25f);
        paint.setColor(circleColor);
        canvas.drawCircle(cx, cy, centerRadius, paint);
        if (automatic) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circleColor);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(centerRadius * 0.5f);
            canvas.drawText("AUTO", cx, cy + centerRadius * 0.18f, paint);
        }
    }

    private static int hueColor(float hue) {
        return Color.HSVToColor(new float[]{hue, 1f, 1f});
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        float dx = event.getX() - cx;
        float dy = event.getY() - cy;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press counts as the ring within one ring width either side of its radius,
                // twice the drawn stroke's half-width. With the example sizes, distances 163.2 to
                // 240 hit the ring and up to 110.9 hit the centre; the gap between is ignored.
                if (Math.abs(distance - ringRadius) <= ringWidth) {
                    touching = 1;
                    moveTo(dx, dy);
                } else if (distance <= centerRadius) {
                    touching = 2;
                } else {
                    touching = 0;
                    // Returning false on the press means this view receives no further events of
                    // that gesture.
                    return false;
                }
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touching == 1)
                    moveTo(dx, dy);
                // Moves during a centre press or after an ignored press change nothing, but they
                // are still consumed.
                return true;
            case MotionEvent.ACTION_UP:
                if (touching == 1) {
                    moveTo(dx, dy);
                    if (listener != null)
                        listener.onColorSendCmd(hueColor(hue));
                } else if (touching == 2 && distance <= centerRadius) {
                    setAutomaticColor(!automatic);
                    if (listener != null)
                        listener.onAutomaticColorSendCmd(automatic);
                }
                touching = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                touching = 0;
                return true;
        }
        return false;
    }

    /** Hue is the clockwise angle from the right-hand side, as the sweep gradient is drawn. */
    private void moveTo(float dx, float dy) {
        // atan2 gives -180 to 180, and setHue wraps negative values. For example, a touch straight
        // above the centre (dx 0, dy < 0) gives -90, which becomes hue 270.
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        setHue(angle);
        float[] hsv = new float[3];
        Color.colorToHSV(resultColor, hsv);
        hsv[0] = hue;
        setResultColor(Color.HSVToColor(hsv));
    }
}
