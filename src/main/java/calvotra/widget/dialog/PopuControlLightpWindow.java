/*
 * Builds a light control popup, anchored at the bottom, that reports user actions to a single
 * KkOnClicklistener as (progress, type) pairs, where type is one of the constants below. initView
 * inflates the layout and wires four seek bars, each of which reports only when a drag ends. It
 * also wires a radio group, whose state choice sends a state code and sets which bars are
 * editable. The caller pushes the device's current state in through setRadioButton and the
 * setSeekBar_ methods, and the restoring flag keeps those pushes from being reported back as
 * commands. colorMode is fixed at construction and decides which pair of bars is shown and whether
 * the on state enables them.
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

public class PopuControlLightpWindow extends PopupWindow {
    /**
     * Type codes passed as the second argument of onItemClick; the radio state codes and CANCEL
     * always carry a progress of 0, while bar codes carry the raw bar progress.
     */
    public final static int HIGHT_LEVELE=1;
    public final static int LOW_LEVELE=2;
    public final static int COLOR_TEMP=3;
    public final static int STATE_ON=4;
    public final static int STATE_OFF=5;
    public final static int STATE_BRIGHTNESS=6;
    public final static int COLOR_BRIGHTNESS=7;
    public final static int CANCEL=-1;
    private Activity activity;
    private View contentView;
    private KkOnClicklistener listener;
    private ImageButton cancelButton;
    private LinearLayout lowLayout,highLayout,brightnessLayout;

    private LinearLayout colorLayout;
    private TextView heightText,lowText;
    private RadioGroup stateGroup;
    private RadioButton onButton,offButton,brightnessButton;
    private NumSeekBar heightSeekBar,lowSeekBar,brightnessSeekBar;
    private SeekBar colorTempSeekBar;
    /**
     * Copied from the constructor; the check listener and setRadioButton read it to decide whether
     * the on state makes the bars editable, and showLinearLayoutColorBar does not change it.
     */
    boolean colorMode=false;
    boolean colorBarShown=false;
    //禁止 修改 状态后 数据 修改
    private boolean restoring;


    /**
     * Called from view callbacks on the UI thread, so an implementation that blocks will stall the
     * popup.
     */
    public interface KkOnClicklistener {
        /**type
         *  1  HIGHT_LEVELE
         *  2  LOW_LEVELE
         *  3  COLOR_TEMP
         *  4  STATE_ON
         *  5  STATE_OFF
         *  6  STATE_BRIGHTNESS
         *  7  COLOR_BRIGHTNESS
         *  -1 CANCEL
         */
        public void onItemClick(int progress,int type);
    };
    /*
     * colorMode   开启 色温 那么 则显示 色温 操作条
     */
    public PopuControlLightpWindow(Activity activity,KkOnClicklistener listener,boolean colorMode) {
        // The listener may be null, since every report checks it first; initView gets colorMode as
        // an argument, while the field copy is what the state buttons read later.
        super(activity);
        this.activity=activity;
        this.listener=listener;
        this.colorMode=colorMode;
        initView(activity,colorMode);
    }
    private void initView(Activity activity,boolean colorMode) {
        // Inflated without a parent, so the layout root's own layout params are not applied; the
        // popup's width and height set at the end govern its size.
        contentView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.control_light_layout_land, null);
        lowLayout=(LinearLayout) contentView.findViewById(R.id.linearLayout_low);
        highLayout=(LinearLayout) contentView.findViewById(R.id.linearLayout_hight);
        brightnessLayout=(LinearLayout) contentView.findViewById(R.id.linearLayout_brightness);
        colorLayout=(LinearLayout) contentView.findViewById(R.id.layout_color);
        colorLayout.setVisibility(View.GONE);
        heightText=(TextView) contentView.findViewById(R.id.text_hight);
        lowText=(TextView) contentView.findViewById(R.id.text_low);
        stateGroup=(RadioGroup) contentView.findViewById(R.id.radio_state);
        // The listener is attached after inflation, so any checked state the layout declares was
        // applied before it existed and never reaches the KkOnClicklistener.
        stateGroup.setOnCheckedChangeListener(checkListener);
        onButton=(RadioButton) contentView.findViewById(R.id.radioButton_on);
        offButton=(RadioButton) contentView.findViewById(R.id.radioButton_off);
        brightnessButton=(RadioButton) contentView.findViewById(R.id.radioButton_brightness);

        cancelButton=(ImageButton) contentView.findViewById(R.id.btn_cancel);
        heightSeekBar=(NumSeekBar) contentView.findViewById(R.id.seekBar_hight);
        lowSeekBar=(NumSeekBar) contentView.findViewById(R.id.seekBar_low);
        heightSeekBar.setTopType(1);
        lowSeekBar.setTopType(2);

        colorTempSeekBar=(SeekBar) contentView.findViewById(R.id.seekBar_color_temperature);
        brightnessSeekBar=(NumSeekBar) contentView.findViewById(R.id.seekBar_color_brightness);
        brightnessSeekBar.setTopType(0);

        // Each bar listener caches the last progress in value and reports it only in
        // onStopTrackingTouch, so a drag from 10 to 60 sends one command with 60, not fifty.
        // setProgress from setSeekBar_hight also updates value without reporting, and value is 0
        // before any change.
        heightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int value=0;
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                if(listener!=null){
                    listener.onItemClick(value,PopuControlLightpWindow.HIGHT_LEVELE);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }
            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                value=arg1;
            }
        });
        // Same pattern as the high bar, reported with LOW_LEVELE.
        lowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int value=0;
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                if(listener!=null){
                    listener.onItemClick(value,PopuControlLightpWindow.LOW_LEVELE);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }
            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                value=arg1;
            }
        });
        // Reported as COLOR_BRIGHTNESS, which is distinct from STATE_BRIGHTNESS, the code sent by
        // the brightness radio button.
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int value=0;
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                if(listener!=null){
                    listener.onItemClick(value,PopuControlLightpWindow.COLOR_BRIGHTNESS);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }
            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                value=arg1;
            }
        });
        // Raw progress goes out as COLOR_TEMP with no scaling.
        colorTempSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int value=0;
            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                if(listener!=null){
                    listener.onItemClick(value,PopuControlLightpWindow.COLOR_TEMP);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
            }
            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                value=arg1;
            }
        });
        // All bars start disabled; only a state choice, by the user or through setRadioButton,
        // enables them.
        setSeekBarsEnabled(false);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Dismissed before notifying, so the popup is already closed when the listener
                // receives CANCEL.
                PopuControlLightpWindow.this.dismiss();
                if(listener!=null){
                    listener.onItemClick(0,PopuControlLightpWindow.CANCEL);
                }
            }
        });
        // Sets the initial row visibility; in color mode this makes colorLayout visible again
        // after it was hidden above.
        showLinearLayoutColorBar(colorMode);
        // measure(0, 0) passes UNSPECIFIED specs, so measured width and height are available
        // before the popup is shown.
        contentView.measure(0, 0);
        this.setContentView(contentView);
        // Full width and content height; FILL_PARENT is the older name of MATCH_PARENT.
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // Applies the translucent backdrop by default; a subclass can call setBackgroundAlpha to
        // switch to a fully transparent one.
        this.setBackgroundDrawable();
    }
    /**
     * One flag for all four bars, including the two rows hidden by showLinearLayoutColorBar.
     */
    private void setSeekBarsEnabled(boolean enableds){
        heightSeekBar.setEnabled(enableds);
        lowSeekBar.setEnabled(enableds);
        colorTempSeekBar.setEnabled(enableds);
        brightnessSeekBar.setEnabled(enableds);
    }

    protected void setBackgroundAlpha() {
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    protected void setBackgroundDrawable() {
        // ARGB color with alpha 0xb0 over black, giving a dimmed, partly see-through backdrop.
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    /**
     * Check changes made while setRadioButton restores the state are swallowed, so that state is
     * not echoed back as a user command. Other changes notify the listener first and then update
     * which bars are enabled.
     */
    private RadioGroup.OnCheckedChangeListener checkListener=new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup arg0, int arg1) {
            if (restoring) {
            } else {
                switch (arg1) {
                    case R.id.radioButton_on:
                        if(null!=listener){
                            listener.onItemClick(0, STATE_ON);
                        }
                        // In the on state the bars are editable only in color mode; outside color
                        // mode only the brightness state enables them.
                        if(!colorMode){
                            setSeekBarsEnabled(false);
                        }else{
                            setSeekBarsEnabled(true);
                        }
                        break;
                    case R.id.radioButton_off:
                        if(null!=listener){
                            listener.onItemClick(0, STATE_OFF);
                        }
                        setSeekBarsEnabled(false);
                        break;
                    case R.id.radioButton_brightness:
                        if(null!=listener){
                            listener.onItemClick(0, STATE_BRIGHTNESS);
                        }
                        // The brightness state enables every bar whatever colorMode is.
                        setSeekBarsEnabled(true);
                        break;
                }
            }
        }
    };
    /**
     * restoring is set first because setChecked calls the group's listener synchronously, and that
     * listener then returns early. The enable flags must therefore be applied here directly, using
     * the same mapping as the listener. An index other than STATE_ON, STATE_OFF or
     * STATE_BRIGHTNESS changes nothing.
     */
    public void setRadioButton(int index){
        restoring=true;
        switch (index) {
            case PopuControlLightpWindow.STATE_ON:
                onButton.setChecked(true);
                if(!colorMode){
                    setSeekBarsEnabled(false);
                }else{
                    setSeekBarsEnabled(true);
                }
                break;
            case PopuControlLightpWindow.STATE_OFF:
                setSeekBarsEnabled(false);
                offButton.setChecked(true);
                break;
            case PopuControlLightpWindow.STATE_BRIGHTNESS:
                setSeekBarsEnabled(true);
                brightnessButton.setChecked(true);;
                break;
        }
        // Cleared so later taps by the user reach the listener again.
        restoring=false;
    }
    /**
     * Only moves the bar; its change callback updates the cached value, and nothing is reported
     * until a touch on the bar ends.
     */
    public void setSeekBar_brightness(int progress){
        if(null!=brightnessSeekBar){
            brightnessSeekBar.setProgress(progress);
        }
    }
    public void setSeekBar_color_temperature(int progress){
        if(null!=colorTempSeekBar){
            colorTempSeekBar.setProgress(progress);
        }
    }
    /**
     * As with the other setters, the null check covers a layout that lacks this bar, and no
     * command is sent.
     */
    public void setSeekBar_hight(int progress){
        if(null!=heightSeekBar){
            heightSeekBar.setProgress(progress);
        }
    }
    public void setSeekBar_low(int progress){
        if(null!=lowSeekBar){
            lowSeekBar.setProgress(progress);
        }
    }
    /**
     * The anchor view only supplies the window; the popup sits at the bottom of that window,
     * centered horizontally.
     */
    public void show(View v){
        showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    public void show(View v,int gravity, int x, int y){
        showAtLocation(v, gravity, x, y);
    }
    /**
     * true shows the brightness and color-temperature rows and hides the high and low rows, and
     * false does the reverse; the enabled state of the bars is left as it was.
     */
    public void showLinearLayoutColorBar(boolean isColor){
        if(!isColor){
            colorBarShown=false;
            highLayout.setVisibility(View.VISIBLE);
            lowLayout.setVisibility(View.VISIBLE);
            brightnessLayout.setVisibility(View.GONE);
            colorLayout.setVisibility(View.GONE);
        }else{
            colorBarShown=false;
            highLayout.setVisibility(View.GONE);
            lowLayout.setVisibility(View.GONE);
            brightnessLayout.setVisibility(View.VISIBLE);
            colorLayout.setVisibility(View.VISIBLE);
        }
    }
}
