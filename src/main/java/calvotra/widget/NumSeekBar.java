/*
 * Draws a normal SeekBar, then one line of text whose x follows the progress and whose baseline
 * sits in extra top padding added at construction. valueText maps the raw progress through the
 * current type's formula, and setProgressD and setProgressM turn device values back into progress.
 * Types 1 and 2 have no constants here and fall to the default, which shows the progress
 * unchanged.
 */
package calvotra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar that writes its value above the thumb. The top type chooses the value shown:
 * 0 brightness (percent), 1 high, 2 low (the progress), 3 motion ((int)(p * 1.75) + 5) and
 * 4 detection ((int)(p * 0.65) + 5), the same mappings PopuControlPirWindow sends.
 */
public class NumSeekBar extends SeekBar {

    public static final int TYPE_BRIGHTNESS = 0;
    public static final int TYPE_MOTION = 3;
    public static final int TYPE_DETECTION = 4;

    private int topType = TYPE_BRIGHTNESS;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumSeekBar(Context context) {
        this(context, null);
    }

    public NumSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public NumSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textPaint.setColor(Color.GRAY);
        // 12 sp in pixels, so the text follows the user's font scale.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Room for the value line above the bar.
        setPadding(getPaddingLeft(), getPaddingTop() + (int) (textPaint.getTextSize() * 1.5f),
                getPaddingRight(), getPaddingBottom());
    }

    public void setTopType(int type) {
        topType = type;
        invalidate();
    }

    /** Sets the bar from a device detection value, the inverse of (int)(p * 0.65) + 5. */
    public void setProgressD(int value) {
        // Rounding makes exact values round-trip: progress 20 shows (int) 13.0 + 5 = 18, and 18
        // gives 13 / 0.65 = 20.
        setProgress(Math.round((value - 5) / 0.65f));
    }

    /** Sets the bar from a device motion value, the inverse of (int)(p * 1.75) + 5. */
    public void setProgressM(int value) {
        // Motion 75 gives 70 / 1.75 = 40, and progress 40 shows (int) 70.0 + 5 = 75 again.
        setProgress(Math.round((value - 5) / 1.75f));
    }

    private String valueText() {
        int p = getProgress();
        switch (topType) {
            case TYPE_BRIGHTNESS:
                return p + "%";
            case TYPE_MOTION:
                // The cast truncates, so p = 3 shows (int) 5.25 + 5 = 10.
                return String.valueOf(((int) (p * 1.75)) + 5);
            case TYPE_DETECTION:
                return String.valueOf(((int) (p * 0.65)) + 5);
            default:
                return String.valueOf(p);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int max = getMax();
        int track = getWidth() - getPaddingLeft() - getPaddingRight();
        // Places the text over the progress share of the track: width 300, paddings 20 and 20 and
        // progress 50 of 100 give x = 20 + 260 * 0.5 = 150. A max of 0 keeps it at the left
        // padding instead of dividing by zero.
        float x = getPaddingLeft() + (max > 0 ? track * getProgress() / (float) max : 0);
        String text = valueText();
        // The baseline sits 0.4 text heights above the top padding, inside the 1.5 heights added
        // in the constructor.
        canvas.drawText(text, x, getPaddingTop() - textPaint.getTextSize() * 0.4f, textPaint);
    }
}
