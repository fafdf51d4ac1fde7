/*
 * Builds a motion-sensor control popup, anchored at the bottom, that reports user actions to a
 * KkOnClicklistener as (value, type) pairs. Two seek bars scale their progress into a value and
 * report it once a drag ends. A three-way radio group sends a state code and sets which bars are
 * editable: both when on, none when off, and only detection in the text state. Callers push the
 * current state in through setRadioButton and the setSeekBar_ methods, and restoring keeps those
 * pushes from being reported back. The detection flag given at construction decides whether the
 * detection row is shown.
 */
package calvotra.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import gartevan.com.insraHome.R;

import calvotra.widget.NumSeekBar;

public class PopuControlPirWindow extends PopupWindow {
    /**
     * Type codes for the second argument of onItemClick; state reports and CANCEL always carry a
     * value of 0.
     */
    public final static int MOTION_LEVELE = 1;
    public final static int DETECTION_LEVELE = 2;
    public final static int STATE_ON = 4;
    public final static int STATE_OFF = 5;
    public final static int STATE_TEXT = 6;
    public final static int CANCEL = -1;
    private Activity activity;
    private View contentView;
    private KkOnClicklistener listener;
    private ImageButton cancelButton;
    private LinearLayout detectionLayout;
    private TextView motionText, detectionText;
    private RadioGroup stateGroup;
    private RadioButton onButton, offButton, textButton;
    private NumSeekBar motionSeekBar, detectionSeekBar;

    public interface KkOnClicklistener {
        /**
         * type 1 : MOTION_LEVELE 2 : DETECTION_LEVELE
         * <p>
         * 4 STATE_ON 5 STATE_OFF 6 STATE_TEXT
         * <p>
         * -1 CANCEL
         */
        void onItemClick(int progress, int type);
    }

    /**
     * listener may be null, since each report checks it; detection only sets whether the detection
     * row is visible at first.
     */
    public PopuControlPirWindow(Activity activity, KkOnClicklistener listener,
                                boolean detection) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        initView(activity, detection);
    }

    private void initView(Activity activity, boolean detection) {
        contentView = ((LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.control_pir_layout_land, null);
        detectionLayout = contentView
                .findViewById(R.id.layout_detection);
        motionText = contentView.findViewById(R.id.text_motion);
        detectionText = contentView.findViewById(R.id.text_detection);
        stateGroup = contentView.findViewById(R.id.radio_state);
        // The listener is attached after inflation, so a checked state declared in the layout is
        // not reported.
        stateGroup.setOnCheckedChangeListener(checkListener);
        onButton = contentView.findViewById(R.id.radioButton_on);
        offButton = contentView.findViewById(R.id.radioButton_off);
        textButton = contentView.findViewById(R.id.radioButton_text);

        cancelButton = contentView.findViewById(R.id.btn_cancel);
        motionSeekBar = contentView.findViewById(R.id.seekBar_motion);
        detectionSeekBar = contentView.findViewById(R.id.seekBar_detection);
        detectionSeekBar.setTopType(4);
        motionSeekBar.setTopType(3);
        // Reports (int)(progress * 1.75) + 5, truncated toward zero. Progress 0 gives 5, progress
        // 40 gives 70 + 5 = 75, and progress 3 gives (int) 5.25 + 5 = 10. It is sent once per
        // drag, when tracking stops, and value stays 0 until the bar first reports a change.
        motionSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    int value = 0;

                    @Override
                    public void onStopTrackingTouch(SeekBar arg0) {
                        if (listener != null) {
                            listener.onItemClick(value,
                                    PopuControlPirWindow.MOTION_LEVELE);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar arg0) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar arg0, int arg1,
                                                  boolean arg2) {
                        value = ((int) (arg1 * 1.75)) + 5;
                    }
                });
        // Scaled as (int)(progress * 0.65) + 5: progress 40 gives 26 + 5 = 31, and progress 3
        // gives (int) 1.95 = 1, so 6. Like the motion bar, it reports once per drag as
        // DETECTION_LEVELE.
        detectionSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    int value = 0;

                    @Override
                    public void onStopTrackingTouch(SeekBar arg0) {
                        if (listener != null) {
                            listener.onItemClick(value,
                                    PopuControlPirWindow.DETECTION_LEVELE);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar arg0) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar arg0, int arg1,
                                                  boolean arg2) {
                        value = ((int) (arg1 * 0.65)) + 5;
                    }
                });
        // Both bars start disabled until a state is chosen.
        setSeekBarsEnabled(false, false);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Closed before notifying, so the listener runs with the popup already gone.
                PopuControlPirWindow.this.dismiss();
                if (listener != null) {
                    listener.onItemClick(0, PopuControlPirWindow.CANCEL);
                }
            }
        });
        showLinearLayoutdetection(detection);
        // UNSPECIFIED measure specs make the measured size available before showing.
        contentView.measure(0, 0);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable();
    }

    /**
     * Two separate flags, because the text state leaves only the detection bar editable.
     */
    private void setSeekBarsEnabled(boolean motion, boolean detection) {
        motionSeekBar.setEnabled(motion);
        detectionSeekBar.setEnabled(detection);
    }

    protected void setBackgroundAlpha() {
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected void setBackgroundDrawable() {
        // ARGB color with alpha 0xb0 over black: a dimmed, partly see-through backdrop.
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    // set while setRadioButton restores the state, so its check changes are not reported
    private boolean restoring;
    private RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup arg0, int arg1) {
            // Changes made while setRadioButton restores the state are dropped, so the restored
            // state is not sent back as a command.
            if (restoring) {
                // programmatic restore, not a user action
            } else {
                // On enables both bars, off disables both, and text enables only detection; the
                // enable step runs after the listener call.
                switch (arg1) {
                    case R.id.radioButton_on:
                        if (null != listener) {
                            listener.onItemClick(0, STATE_ON);
                        }
                        setSeekBarsEnabled(true, true);
                        break;
                    case R.id.radioButton_off:
                        if (null != listener) {
                            listener.onItemClick(0, STATE_OFF);
                        }
                        setSeekBarsEnabled(false, false);
                        break;
                    case R.id.radioButton_text:
                        if (null != listener) {
                            listener.onItemClick(0, STATE_TEXT);
                        }
                        setSeekBarsEnabled(false, true);
                        break;
                }
            }
        }
    };

    /**
     * Restores a reported state without echoing it: setChecked calls the group listener
     * synchronously while restoring is true, so the same enable mapping is applied here. An index
     * other than the three state codes only toggles restoring.
     */
    public void setRadioButton(int index) {
        restoring = true;
        switch (index) {
            case PopuControlPirWindow.STATE_ON:
                setSeekBarsEnabled(true, true);
                onButton.setChecked(true);
                break;
            case PopuControlPirWindow.STATE_OFF:
                setSeekBarsEnabled(false, false);
                offButton.setChecked(true);
                break;
            case PopuControlPirWindow.STATE_TEXT:
                setSeekBarsEnabled(false, true);
                textButton.setChecked(true);
                break;
        }
        restoring = false;
    }

    /**
     * Goes through NumSeekBar's own setProgressD rather than setProgress, so how the number is
     * applied is up to that class; nothing is reported to the listener here.
     */
    public void setSeekBar_detection(int progress) {
        if (null != detectionSeekBar) {
            detectionSeekBar.setProgressD(progress);
        }
    }

    /**
     * Uses NumSeekBar's setProgressM; the null check covers a layout without this bar.
     */
    public void setSeekBar_motion(int progress) {
        if (null != motionSeekBar) {
            motionSeekBar.setProgressM(progress);
        }
    }

    /**
     * The anchor view only supplies the window; the popup sits bottom center in it.
     */
    public void show(View v) {
        showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void show(View v, int gravity, int x, int y) {
        showAtLocation(v, gravity, x, y);
    }

    /**
     * Changes only visibility; whether the detection bar is enabled still follows the radio state.
     */
    public void showLinearLayoutdetection(boolean isShow) {
        if (isShow) {
            detectionLayout.setVisibility(View.VISIBLE);
        } else {
            detectionLayout.setVisibility(View.GONE);
        }
    }
}
