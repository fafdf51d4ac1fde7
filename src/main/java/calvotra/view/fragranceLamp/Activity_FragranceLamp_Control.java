/*
 * Screen that controls one fragrance-lamp accessory behind a gateway: its light colour, its
 * fragrance level, and a countdown after which both switch off. Button presses and radio choices
 * become command calls on the Accessory. These calls run on ThreadPoolManager workers, except the
 * countdown pause/resume and fragrance-off, which run on the UI thread. A Handler polls the
 * gateway every 3 s for the full accessory list. The reply arrives through gatewayListener, which
 * swaps in the fresh Accessory and calls refreshUi. refreshUi re-reads light, fragrance and
 * countdown state into the radio groups and the timer panel. A local CountDownTimer animates the
 * remaining time between polls, and each poll corrects it when it drifts too far from the device's
 * value.
 */
package calvotra.view.fragranceLamp;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.util.ArrayList;

import gartevan.com.insraHome.R;
import calvotra.base.BaseActivity;
import calvotra.util.ThreadPoolManager;
import calvotra.view.Activity_Gateway_Sensor_Setting;
import calvotra.view.schedule.ScheduleSettingActivity;
import calvotra.widget.wheel2.WheelUtil;
import calvotra.widget.wheel2.WheelView;

/**
 * Activity to control the fragrance lamp
 */
public class Activity_FragranceLamp_Control extends BaseActivity {
    public final String TAG = Activity_FragranceLamp_Control.class.getSimpleName();
    private final int MODE_DEFAULT = 0;
    /**
     * Largest allowed gap, in ms (ten minutes), between the device's reported countdown and the
     * local remainingMillis before syncCountDownStatus rebuilds the timer view.
     */
    public final long TIMER_MAX_LIMITS = 600000L;
    private TUTK_Gateway gateway;
    private Accessory accessory;
    /**
     * Created during activity construction on the main thread, so pollRunnable and its reposts run
     * on the UI looper.
     */
    private Handler handler = new Handler();
    private ClassCode classCode = ClassCode.UNKNOWN;
    private String devUid;
    private AccessoryType accessoryType;
    /**
     * Accessory id read from the "accessoryAID" extra; it picks this lamp out of every accessory
     * list the gateway returns.
     */
    private int accessoryAid;

    private TextView titleText;
    private ImageButton settingButton;
    private RadioGroup lightRadioGroup;
    private RadioGroup fragranceRadioGroup;
    private RadioButton fragranceSwitchButton;
    private RadioButton fragrance1Button;
    private RadioButton fragrance2Button;
    private RadioButton fragrance3Button;
    private RadioButton lightSwitchButton;
    private RadioButton autoButton;
    private RadioButton redButton;
    private RadioButton greenButton;
    private RadioButton blueButton;
    private TextView timerText;
    private Button actionButton;
    private Button cancelButton;
    private ImageButton scheduleButton;

    private LinearLayout wheelLayout;
    private WheelView hourWheel;
    private WheelView minuteWheel;

    /**
     * Cached device state, re-derived from the accessory on each refresh; StartTimerTask refuses
     * to start a timer unless at least one of these two is true.
     */
    private boolean lightOn = false;
    private boolean fragranceOn = false;
    /**
     * True while the timer panel (text) is shown instead of the wheels; it decides whether the
     * cancel button cancels the timer or starts a new one.
     */
    private boolean timerMode = false;
    private boolean countingDown = false;
    /**
     * Set once the user scrolls either wheel, so later refreshes do not reset the wheels to 00:00
     * under the user.
     */
    private boolean timeChanged = false;
    /**
     * Forces the next syncCountDownStatus to rebuild the timer view; it starts true so the first
     * poll reply lays out the panel.
     */
    private boolean needsRefresh = true;

    private int countDownHour;
    private int countDownMinute;
    private int countDownSecond;

    /**
     * Last remaining time from the local timer tick; pause shows it and resume restarts from it.
     */
    private long remainingMillis;

    /**
     * These final ints initialised with literals are compile-time constants, which is what lets
     * refreshLightState and refreshFragranceState use them as case labels.
     */
    private final int lightStateOff = 0;
    private final int lightStateAuto = 1;
    private final int lightStateRed = 2;
    private final int lightStateGreen = 3;
    private final int lightStateBlue = 4;
    private final int fragranceRankOff = 0;
    private final int fragranceRank1 = 1;
    private final int fragranceRank2 = 2;
    private final int fragranceRank3 = 3;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // Dispatches the three timer and schedule buttons; every other click falls through to
            // default.
            switch (v.getId()) {
            case R.id.btn_action:
                // The local timer is always stopped first; resume below builds a new one from
                // remainingMillis rather than continuing the old object.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }

                // Pausing: the device is sent status 0 and the frozen remaining time is shown.
                // These calls run directly on the UI thread.
                if (countingDown) {
                    countingDown = false;
                    actionButton.setText(getString(R.string.start));
                    actionButton.setTextColor(getResources().getColor(R.color.main_blue));

                    try {
                        if (accessory != null) {
                            accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                            accessory.sendChangeFragranceCountDownStatus(boolToInt(false));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Show the remaining time after pause
                    timerText.setText(formatMillis(remainingMillis));
                } else {
                    // Resume countdown
                    countingDown = true;
                    actionButton.setText(getString(R.string.stop));
                    actionButton.setTextColor(getResources().getColor(R.color.main_gray));
                    // Start countdown from last known value
                    try {
                        if (accessory != null) {
                            accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                            accessory.sendChangeFragranceCountDownStatus(boolToInt(true));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    startCountDown(remainingMillis);
                }

                break;
            case R.id.btn_cancel:
                // The work runs on a pool thread; StartTimerTask itself chooses between cancelling
                // a running timer and starting a new one, based on timerMode.
                ThreadPoolManager.getInstance().execute(new StartTimerTask());
                break;
            case R.id.btn_schedule:
                Intent splashIntent = new Intent();
                Bundle targetDeviceInfo = Activity_FragranceLamp_Control.this.getIntent().getExtras();
                // The schedule screen receives the gateway uid, its class code and this lamp's id
                // under the key "AID"; its reply comes back through onActivityResult with request
                // code 0.
                TUTK_Gateway device = AllDeviceList.getGatewayByUID(devUid);
                Bundle extras = new Bundle();
                extras.putString("dev_uid", device.mstrUid);
                extras.putShort("dev_classcode", (short) device.musClassCode.getValue());
                extras.putInt("AID", accessoryAid);
                splashIntent.putExtras(extras);
                splashIntent.setClass(Activity_FragranceLamp_Control.this, ScheduleSettingActivity.class);
                startActivityForResult(splashIntent, 0);

                break;

            default:
                break;
            }

        }
    };

    /**
     * One listener serves both radio groups, so it is keyed on the checked button id. Light
     * buttons map to statuses 0 (off), 1 (auto) and 2 to 4 (red, green, blue). Fragrance buttons 1
     * to 3 map to ranks 0 to 2.
     */
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Glog.E("toco", "mOnCheckedChangeListener------");
            // RadioGroup also fires this when refreshLightState or refreshFragranceState check a
            // button in code. A device-reported change therefore dispatches the matching command
            // as well, whenever it moves the selection.
            switch (checkedId) {
            case R.id.btn_light_switch:
                Glog.E("toco", "mOnCheckedChangeListener------btn_light_switch");
                ThreadPoolManager.getInstance().execute(new LightColourTask(0));
                break;
            case R.id.btn_auto:
                Glog.E("toco", "mOnCheckedChangeListener------btn_auto");
                ThreadPoolManager.getInstance().execute(new LightColourTask(1));
                break;
            case R.id.btn_red:
                Glog.E("toco", "mOnCheckedChangeListener------btn_red");
                ThreadPoolManager.getInstance().execute(new LightColourTask(2));
                break;
            case R.id.btn_green:
                Glog.E("toco", "mOnCheckedChangeListener------btn_green");
                ThreadPoolManager.getInstance().execute(new LightColourTask(3));
                break;
            case R.id.btn_blue:
                Glog.E("toco", "mOnCheckedChangeListener------btn_blue");
                ThreadPoolManager.getInstance().execute(new LightColourTask(4));
                break;

            case R.id.btn_fragrance_switch:
                // Fragrance-off is sent directly on the UI thread, unlike the other choices, which
                // go through the thread pool.
                turnFragranceOff();
                break;
            case R.id.btn_fragrance_1:
                ThreadPoolManager.getInstance().execute(new FragranceVolumeTask(0));
                break;
            case R.id.btn_fragrance_2:
                ThreadPoolManager.getInstance().execute(new FragranceVolumeTask(1));
                break;
            case R.id.btn_fragrance_3:
                ThreadPoolManager.getInstance().execute(new FragranceVolumeTask(2));
                break;
            default:
                break;
            }

        }
    };
    private CountDownTimer countDownTimer;

    /**
     * Format hours, minutes and seconds to display
     *
     * @param hour
     * @param minute
     * @param second
     * @return
     */
    private String formatTime(int hour, int minute, int second) {
        // Joins the three padded fields with colons; for example 1, 2, 5 gives "01:02:05".
        StringBuffer time = new StringBuffer();
        time.append(padTwoDigits(hour));
        time.append(":");
        time.append(padTwoDigits(minute));
        time.append(":");
        time.append(padTwoDigits(second));
        return time.toString();
    }

    /**
     * Convert milliseconds to formated time string
     *
     * @param millis
     * @return
     */
    private String formatMillis(Long millis) {
        // Splits whole seconds into h:m:s with integer division. For example, 3,725,000 ms gives
        // s=3725, then m=62 and s=5, then h=1 and m=2, so the result is "01:02:05". Leftover
        // milliseconds are dropped.
        int s = millis.intValue() / 1000;
        int m = 0;
        int h = 0;

        if (s >= 60) {
            m = s / 60;
            s = s % 60;
        }
        if (m >= 60) {
            h = m / 60;
            m = m % 60;
        }

        return formatTime(h, m, s);
    }

    /**
     * Builds a one-second-tick CountDownTimer; its callbacks run on the UI thread because it is
     * always created there.
     */
    private void startCountDown(long millis) {
        // Reset if countdown is already running
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        countDownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerText.setText(formatMillis(millisUntilFinished));
                // Keeping remainingMillis current is what lets pause, resume and the drift check
                // in syncCountDownStatus work from the latest value.
                remainingMillis = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                // At expiry the panel returns to its start state and both outputs are treated as
                // off. refreshLightState and refreshFragranceState then overwrite lightOn and
                // fragranceOn from the accessory's last reported values whenever an accessory is
                // held.
                countingDown = false;
                timerText.setText("00:00:00");
                updateButtons(true);

                remainingMillis = 0;
                fragranceOn = lightOn = false;
                refreshLightState();
                refreshFragranceState();
            }
        };
        countDownTimer.start();
    }

    /**
     * Display two-digit numbers
     *
     * @param num
     * @return
     */
    private String padTwoDigits(int num) {

        StringBuffer result = new StringBuffer();
        // Zero-pads single digits: 7 becomes "07", while 12 is left as "12".
        if (num < 10) {
            result.append("0");
        }
        result.append(String.valueOf(num));

        return result.toString();
    }

    /**
     * Handler for the cancel/start button, run on a pool thread; every view change it makes is
     * posted back with runOnUiThread.
     */
    class StartTimerTask implements Runnable {

        public StartTimerTask() {
        }

        @Override
        public void run() {

            // Any local countdown is stopped before the branch, whether the timer is being
            // cancelled or replaced.
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

            if (timerMode) {
                // Timer mode, cancel the count-down
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reset timer
                        resetTimerView();
                        cancelTimerOnDevice();
                    }
                });

            } else {
                // Set timer function
                if (fragranceOn || lightOn) {
                    // The wheel indexes are used directly as hours and minutes; 0 and 0 counts as
                    // no time chosen and only shows a tip.
                    final int hour = hourWheel.getCurrentItem();
                    final int min = minuteWheel.getCurrentItem();

                    if (hour == 0 && min == 0) {

                        // Toast if set time is zero
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(Activity_FragranceLamp_Control.this,
                                        getString(R.string.tips_select_timer), Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else {
                        // Set count-down timer
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // hide wheel view
                                showTimerRunning();
                                startTimerOnDevice();
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(Activity_FragranceLamp_Control.this, "Invalid", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The device is not turned on
                }
            }
        }
    }

    /**
     * Sets the fragrance level 0 to 2 on a pool thread, switching the fragrance on first if the
     * cached state says it is off.
     */
    class FragranceVolumeTask implements Runnable {
        private int type;

        public FragranceVolumeTask(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            Glog.E("toco", "sendChangeFragranceVolume---type" + type);
            if (!fragranceOn) {
                // First set fragrance to on
                turnFragranceOn();
                try {
                    Glog.E("toco", "sendChangeFragranceVolume---Thread.sleep(500)");
                    // The 500 ms pause on this worker thread spaces the open command before the
                    // rank command.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            setFragranceRank(type);
        }
    }

    /**
     * Carries a light status from 0 to 4 to setLightOpen on a pool thread.
     */
    class LightColourTask implements Runnable {
        private int type;

        public LightColourTask(int type) {
            this.type = type;
        }

        @Override
        public void run() {
            Glog.E("toco", lightOn + "---powerLightON----" + "SendLightColoursTask---***********************************" + "type:"
                    + type);
            setLightOpen(type);
        }
    }

    /**
     * Maps a flag to the 1/0 values the countdown status command takes.
     */
    private int boolToInt(boolean state) {
        int stateInt = 1;
        if (state)
            stateInt = 1;
        else
            stateInt = 0;
        return stateInt;
    }

    /**
     * Asks the gateway for the full accessory list of this lamp's type every 3000 ms. The answer
     * comes back through gatewayListener.receiveAccessoryAll. onCreate and onRestart start the
     * loop; onStop removes it.
     */
    private Runnable pollRunnable = new Runnable() {

        @Override
        public void run() {

            // Poll the device for status changes every 3 seconds
            if (accessory != null) {
                accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                gateway.cmd24GetAllAccessory(accessory.getType());
            }

            // Reposts itself even when no accessory is held, so polling carries on until onStop
            // removes the callback.
            handler.postDelayed(pollRunnable, 3000);
        }
    };

    /**
     * Toggle button text and colour
     *
     * @param showStartButton
     */
    private void updateButtons(boolean showStartButton) {

        // With true, the cancel button becomes a blue start button. With false, it becomes a red
        // cancel button, and the action button reads stop or start according to countingDown. The
        // action button is always shown in gray.
        if (showStartButton) {
            // Big start button
            cancelButton.setText(getString(R.string.btn_start));
            cancelButton.setTextColor(ContextCompat.getColor(this, R.color.main_blue));
            cancelButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_white_blue_yuanjiaobian));

            // Unusable stop button
            actionButton.setText(getString(R.string.stop));
            actionButton.setTextColor(getResources().getColor(R.color.main_gray));
            actionButton.setFocusable(false);

        } else {
            // Cancel count-down button
            cancelButton.setText(getString(R.string.btn_Cancel));
            cancelButton.setTextColor(ContextCompat.getColor(this, R.color.red));
            cancelButton.setBackground(ContextCompat.getDrawable(this, R.drawable.background_white_red_yuanjiaobian));

            if (countingDown) {
                // Show stop button, without functionality
                actionButton.setText(getString(R.string.stop));
                actionButton.setTextColor(getResources().getColor(R.color.main_gray));
                actionButton.setFocusable(false);

            } else {
                // Show start button but unusable
                actionButton.setText(getString(R.string.start));
                actionButton.setTextColor(getResources().getColor(R.color.main_gray));
                actionButton.setFocusable(false);
            }
        }
    }

    /**
     * Update light buttons
     */
    private void refreshLightState() {
        // Stays -1 when the accessory is null or reports a status outside 0 to 4; then no light
        // button is checked.
        int translateState = -1;
        try {
            if (accessory != null) {
                // Any nonzero light status counts as on, including auto and each colour.
                if (accessory.getLightOpenStatus() == 0) {
                    lightOn = false;
                } else {
                    lightOn = true;
                }
                switch (accessory.getLightOpenStatus()) {
                case 0:
                    translateState = 0;
                    break;
                case 1:
                    translateState = 1;
                    break;
                case 2:
                    translateState = 2;
                    break;
                case 3:
                    translateState = 3;
                    break;
                case 4:
                    translateState = 4;
                    break;
                }
                Glog.E("toco", "----setLightState----" + "powerLightON:" + lightOn);

                Glog.E("toco", "----setLightState----" + "accessory.getLightColours():" + accessory.getLightColours());
                Glog.E("toco", "----setLightState----" + "accessory.getLightColoursOpenStatus():" + accessory.getLightColoursOpenStatus());
            }
            switch (translateState) {
            case lightStateOff:
                lightSwitchButton.setChecked(true);
                break;
            case lightStateAuto:
                autoButton.setChecked(true);
                break;
            case lightStateRed:
                redButton.setChecked(true);
                break;
            case lightStateGreen:
                greenButton.setChecked(true);
                break;
            case lightStateBlue:
                blueButton.setChecked(true);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set fragrance rank
     * 
     * @param rank
     */
    private void setFragranceRank(final int rank) {
        // Sends the level without touching fragranceOn; FragranceVolumeTask handles switching the
        // fragrance on first.
        if (accessory != null) {
            try {
                accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                accessory.sendChangeFragranceRank(rank);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Update fragrance buttons
     */
    private void refreshFragranceState() {

        try {

            // The start value of 0 selects the off button when the accessory reports the fragrance
            // as not open.
            int translateState = 0;
            if (accessory != null) {
                // Only an open status of exactly 1 counts as on.
                if (accessory.getFragranceOpenStatus() == 1) {
                    fragranceOn = true;
                } else {
                    fragranceOn = false;
                }

                if (fragranceOn) {
                    Glog.E("setFragranceState", "----setFragranceState----" + "powerFragranceON:" + fragranceOn);
                    Glog.E("setFragranceState", "----setFragranceState----" + "accessory.getFragranceRank():" + accessory.getFragranceRank());
                    // Device ranks 0, 1 and 2 map to buttons 1, 2 and 3; any other rank leaves -1,
                    // so no button is checked.
                    if (accessory.getFragranceRank() == 0) {
                        translateState = 1;
                    } else if (accessory.getFragranceRank() == 1) {
                        translateState = 2;
                    } else if (accessory.getFragranceRank() == 2) {
                        translateState = 3;
                    } else {
                        translateState = -1;
                    }
                }
            } else {
                translateState = -1;
            }

            switch (translateState) {
            case fragranceRankOff:
                fragranceSwitchButton.setChecked(true);
                break;
            case fragranceRank1:
                fragrance1Button.setChecked(true);
                break;
            case fragranceRank2:
                fragrance2Button.setChecked(true);
                break;
            case fragranceRank3:
                fragrance3Button.setChecked(true);
                break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set light
     * 
     * @param status
     */
    private void setLightOpen(int status) {
        // Sets lightOn to true for every status, including 0; the next refreshLightState
        // re-derives it from the accessory.
        lightOn = true;
        try {
            if (accessory != null) {
                accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                accessory.sendChangeLightOpenStatus(status);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Set as the gateway's sensor delegate in onCreate and onRestart. Only the full-accessory-list
     * callback is acted on.
     */
    IRegisterGatewaySensorListener gatewayListener = new IRegisterGatewaySensorListener() {
        @Override
        public void receiveAccessoryAll(String devUID, int cmdSeq, int eventNo, Accessory[] rawAllAccessory,
                boolean isEndFlag) {

            Glog.E("receiveAccessoryAll", "receiveAccessoryAll-------------------");
            if (rawAllAccessory == null)
                return;
            // Keeps the first entry whose AID matches this lamp. If none matches, the previous
            // accessory object is kept, but the UI is still refreshed from it.
            for (Accessory acc : rawAllAccessory) {
                if (acc != null && acc.getAID() == accessoryAid) {
                    accessory = acc;
                    break;
                }
            }

            // Update UI, refresh interface
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Glog.E("receiveAccessoryAll", "receiveAccessoryAll-------------------" + "updateUI");
                    refreshUi();
                }
            });
        }

        @Override
        public void receive_29_DevVer(String devUID) {

        }

        @Override
        public void receive_27_28_Only_N_DataInfo(String devUID, int cmd, byte[] raw_msg, boolean isFromCmd27) {

        }

        @Override
        public void receiveDeleteAccessory(String devUID, int result, int[] aidArray) {

        }

        @Override
        public void receiveSensorAllType(String devUID, ArrayList<Integer> typeList) {

        }

        @Override
        public void receive_27_28_AccessoryUpdate(String devUID, int eventNo, Accessory[] rawAllAccessory) {

        }

        @Override
        public void receive_32_Device_Push_To_Client_Function(String devUID, ArrayList<AccessoryDevicePushDataInfo> pushInfoList) {

        }

        @Override
        public void receive_33_Device_Push_To_Client_Function(String devUID, ArrayList<AccessoryDevicePushDataInfo> pushInfoList) {

        }

        @Override
        public void receive_30_Device_Report() {

        }

    };

    /**
     * Refresh UI
     */
    private void refreshUi() {

        // Order matters: the light and fragrance refreshes set lightOn and fragranceOn, which the
        // check below reads.
        if (accessory != null) {

            refreshLightState();
            refreshFragranceState();
            try {
                // With both outputs off, the local countdown is stopped and zeroed, and
                // needsRefresh is forced. syncCountDownStatus then rebuilds the timer view from
                // the device values in the same pass.
                if (!lightOn && !fragranceOn) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    remainingMillis = 0;
                    needsRefresh = true;
                }
                // Sync count-down state
                syncCountDownStatus();

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Start count-down timer on device
     */
    private void startTimerOnDevice() {
        // Reads the wheels on the UI thread; the values are captured as finals so the worker sends
        // exactly what was shown.
        final int hour = hourWheel.getCurrentItem();
        final int min = minuteWheel.getCurrentItem();

        // Hours and minutes to ms with seconds fixed at 0; for example 1 h 30 min gives (3600 +
        // 1800) × 1000 = 5,400,000, shown as "01:30:00".
        long millis = (60 * 60 * hour + 60 * min) * 1000;

        timerText.setText(formatMillis(millis));

        // Start countdown
        startCountDown(millis);

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (accessory != null) {
                    try {
                        accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                        // Set countdown time
                        accessory.sendChangeFragranceCountDownTime(hour, min, 0);

                        try {
                            // The one-second gap puts the time command ahead of the start command
                            // on the device.
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Set countdown state to start
                        accessory.sendChangeFragranceCountDownStatus(boolToInt(true));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Copies the device's countdown status and h:m:s into fields and decides whether the timer
     * view must be rebuilt. The caller, refreshUi, catches the declared NoSuchMethodException.
     */
    private void syncCountDownStatus() throws NoSuchMethodException {
        if (accessory != null) {
            countingDown = accessory.getFragranceCountDownStatus() == 1 ? true : false;
            countDownHour = accessory.getFragranceCoutDownTimeHour();
            countDownMinute = accessory.getFragranceCoutDownTimeMinute();
            countDownSecond = accessory.getFragranceCoutDownTimeSecond();

            // Drift check. If the device reports 0:30:00 (1,800,000 ms) while remainingMillis is
            // 1,100,000, the gap of 700,000 ms exceeds TIMER_MAX_LIMITS. The view is then rebuilt
            // and the local timer restarted from the device value. Smaller gaps are left alone.
            if (!needsRefresh && Math.abs(countDownMillis() - remainingMillis) > TIMER_MAX_LIMITS)
                needsRefresh = true;

            Log.d(TAG, "setCountDownTimeStatus  hour  " + countDownHour + "  minute  " + countDownMinute + " second  "
                    + countDownSecond);
            if (needsRefresh) {
                // Cleared before the rebuild, so later polls only rebuild again after drift, both
                // outputs going off, or the initial true value.
                needsRefresh = false;

                updateTimerView();

            }
        }
    }

    /**
     * Get count-down milliseconds
     *
     * @return
     */
    private long countDownMillis() {

        // Converts the last reported device countdown to ms; for example 0:10:30 gives 1000 × 630
        // = 630,000.
        return 1000 * (3600 * countDownHour + 60 * countDownMinute + countDownSecond);
    }

    /**
     * Refresh timer status
     */
    private void updateTimerView() {
        // Three cases. If the device is counting, the timer panel is shown and the local countdown
        // restarts from the device value. If it is stopped at zero, the wheels are shown. If it is
        // stopped with time left, that time is shown frozen and stored as remainingMillis for a
        // later resume.
        if (countingDown) {
            timerMode = true;
            updateButtons(false);
            wheelLayout.setVisibility(View.GONE);
            timerText.setVisibility(View.VISIBLE);

            // Start countdown
            startCountDown(countDownMillis());

        } else {
            if (countDownHour == 0 && countDownMinute == 0 && countDownSecond == 0) {
                timerMode = false;
                updateButtons(true);

                wheelLayout.setVisibility(View.VISIBLE);
                timerText.setVisibility(View.GONE);
                // The wheels are reset to 00:00 only while the user has not scrolled them.
                if (!timeChanged) {
                    WheelUtil.initWheelTimePicker(this, hourWheel, minuteWheel, 0, 0);
                }

            } else {
                timerMode = true;
                updateButtons(false);
                wheelLayout.setVisibility(View.GONE);
                timerText.setVisibility(View.VISIBLE);

                remainingMillis = countDownMillis();
                timerText.setText(formatTime(countDownHour, countDownMinute, countDownSecond));
            }
        }
    }

    /**
     * Initialise view controllers
     */
    private void initViews() {

        // Both groups share checkedChangeListener; the ids it switches on must match the buttons
        // found here.
        lightRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_light);
        fragranceRadioGroup = (RadioGroup) findViewById(R.id.radiogroup_fragrance);
        fragranceRadioGroup.setOnCheckedChangeListener(checkedChangeListener);
        lightRadioGroup.setOnCheckedChangeListener(checkedChangeListener);

        fragranceSwitchButton = (RadioButton) findViewById(R.id.btn_fragrance_switch);
        fragrance1Button = (RadioButton) findViewById(R.id.btn_fragrance_1);
        fragrance2Button = (RadioButton) findViewById(R.id.btn_fragrance_2);
        fragrance3Button = (RadioButton) findViewById(R.id.btn_fragrance_3);
        lightSwitchButton = (RadioButton) findViewById(R.id.btn_light_switch);

        autoButton = (RadioButton) findViewById(R.id.btn_auto);
        redButton = (RadioButton) findViewById(R.id.btn_red);
        greenButton = (RadioButton) findViewById(R.id.btn_green);
        blueButton = (RadioButton) findViewById(R.id.btn_blue);

        actionButton = (Button) findViewById(R.id.btn_action);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        scheduleButton = (ImageButton) findViewById(R.id.btn_schedule);
        actionButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        scheduleButton.setOnClickListener(clickListener);
        wheelLayout = (LinearLayout) findViewById(R.id.linearLayout_wheel);
        hourWheel = (WheelView) findViewById(R.id.wheelView_hour);
        minuteWheel = (WheelView) findViewById(R.id.wheelView_min);
        timerText = (TextView) findViewById(R.id.textView_timer);

        // Wheels start at 0 h 0 min, which StartTimerTask treats as no time chosen.
        WheelUtil.initWheelTimePicker(this, hourWheel, minuteWheel, 0, 0);

        hourWheel.addChangingListener(new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                timeChanged = true;
            }
        });
        minuteWheel.addChangingListener(new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                timeChanged = true;
            }
        });

        // titleText comes from initToolbar, so initToolbar must run first. The title only shows if
        // onCreate already found both the gateway and the accessory.
        if (gateway != null && accessory != null) {
            titleText.setText(gateway.mstrName);
        }
    }

    /**
     * Sets up the back navigation, the title view and the settings button; initViews later relies
     * on titleText from here.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.btn_back_selector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        titleText = (TextView) findViewById(R.id.text_title);
        settingButton = (ImageButton) findViewById(R.id.imagebtn_right);
        settingButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btn_action_bottombar_setting_switch));
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });
        settingButton.setVisibility(View.VISIBLE);

    }

    /**
     * Open settings activity
     */
    private void openSettings() {
        Intent intent = new Intent();
        // Forwards this screen's own extras unchanged; the result returns with request code 0,
        // shared with the schedule screen.
        intent.putExtras(this.getIntent().getExtras());
        intent.setClass(this, Activity_Gateway_Sensor_Setting.class);
        startActivityForResult(intent, 0);
    }

    /**
     * Turn off the fragrance
     */
    private void turnFragranceOff() {
        // The cached flag is cleared before the send, so a failed send still leaves fragranceOn
        // false until the next refresh.
        fragranceOn = false;
        try {
            if (accessory != null) {
                accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                accessory.sendChangeFragranceOpenStatus(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the cached flag ahead of the command so FragranceVolumeTask does not try to switch the
     * fragrance on again.
     */
    private void turnFragranceOn() {
        fragranceOn = true;
        try {
            if (accessory != null) {
                accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                accessory.sendChangeFragranceOpenStatus(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reset the count-down timer view
     *
     */
    private void resetTimerView() {
        // Switches back to wheel entry and marks the countdown stopped, without sending anything
        // to the device.
        timerMode = false;
        wheelLayout.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.GONE);
        countingDown = false;
        updateButtons(true);
    }

    /**
     * Show the count-down timer
     */
    private void showTimerRunning() {
        // Switches to the running-timer panel. startTimerOnDevice then fills in the text and
        // starts the countdown.
        timerMode = true;
        wheelLayout.setVisibility(View.GONE);
        timerText.setVisibility(View.VISIBLE);
        countingDown = true;
        updateButtons(false);
    }

    /**
     * Cancel the count-down timer
     */
    private void cancelTimerOnDevice() {
        // Repeats the same view reset as resetTimerView, then, on a pool thread, sends a zero
        // countdown time and, 500 ms later, the countdown status command with value 1.
        timerMode = false;
        wheelLayout.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.GONE);
        countingDown = false;
        updateButtons(true);

        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (accessory != null) {
                        accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                        accessory.sendChangeFragranceCountDownTime(0, 0, 0);

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        accessory.sendChangeFragranceCountDownStatus(boolToInt(true));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handle results from returning activities, e.g. notifications about device name changes
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 0 covers both the settings and the schedule screens. A new device name
        // updates the title; a "delete" key passes the result back to the caller and closes this
        // screen.
        if (requestCode == 0 && data != null && data.getExtras() != null) {
            if (data.getExtras().containsKey("updateDeviceName")) {
                String name = data.getExtras().getString("updateDeviceName");
                if (!TextUtils.isEmpty(name)) {
                    titleText.setText(name);
                }
            } else if (data.getExtras().containsKey("delete")) {
                setResult(RESULT_OK, data);
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acty_fragrance_lamp);
        initToolbar();

        // The extras must hold "dev_uid", "dev_classcode", "accessoryAID" and "type"; the AID
        // picks the accessory and later filters every poll reply.
        if (getIntent() != null) {
            Bundle extras = getIntent().getExtras();
            devUid = extras.getString("dev_uid");
            short tmpCode = extras.getShort("dev_classcode");
            classCode = ClassCode.map(tmpCode);
            accessoryAid = extras.getInt("accessoryAID");
            int accessoryTypeInt = extras.getInt("type");
            accessoryType = AccessoryType.map(accessoryTypeInt);

            gateway = AllDeviceList.getGatewayByUID(devUid);
            if (gateway != null) {
                Glog.E("sendChangeLightColours", "SendLightColoursTask---***********************************" + "gateway != null" + "---" + "type:"
                        + accessoryType);
                // Registering the delegate before polling starts makes sure the first poll reply
                // reaches gatewayListener.
                gateway.delegate_Gateway_Sensor = gatewayListener;
                accessory = AllDeviceList.getAccByUIDAID(devUid, accessoryAid);
                accessory.setIotcHACtrl(gateway.mIotcHACtrl);
            }

            // Starts the 3 s poll loop right away; its first reply sets up the timer panel through
            // refreshUi.
            handler.post(pollRunnable);
        }
        // Runs after the gateway and accessory lookup so initViews can set the title from them.
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onRestart() {
        // onStop removed the poll callback, so it is posted again here, with the delegate
        // re-registered first in case another screen replaced it.
        super.onRestart();
        if (gateway != null) {
            gateway.delegate_Gateway_Sensor = gatewayListener;
            handler.post(pollRunnable);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops polling while hidden; the local CountDownTimer is not touched here.
        handler.removeCallbacks(pollRunnable);
    }

}
