/*
 * Shows and controls one fan-and-light accessory behind a gateway, picked by the gateway uid and
 * accessory AID in the launching intent. The activity registers itself as the gateway's sensor
 * listener and polls the gateway every three seconds for all accessories of this type. Each answer
 * arrives in receiveAccessoryAll, which keeps the entry with this screen's AID and refreshes the
 * light, brightness, fan, air-volume and countdown views from it. Taps and slider touches change
 * the local fields first, then send the matching command through the accessory after attaching the
 * gateway's control handle. A local CountDownTimer mirrors the device's shutdown timer and is
 * re-seeded from the device when the two drift more than TIMER_MAX_LIMITS apart; the screen can
 * also open settings and schedule screens and delete the accessory.
 */
package calvotra.view.fan;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.HashMap;
import java.util.Map;

import org.xutils.ex.DbException;

import pushservice.TutkIntentService;

import util.SharedPreUtils;

import gartevan.com.insraHome.R;
import calvotra.base.BaseActivity;
import calvotra.base.BaseApplication;
import calvotra.data.DeviceBase;
import calvotra.data.GroupType;
import calvotra.view.Activity_Gateway_Sensor_Setting;
import calvotra.view.schedule.ScheduleSettingActivity;
import calvotra.widget.serve.CommonTUTKPush;
import calvotra.widget.wheel2.WheelUtil;
import calvotra.widget.wheel2.WheelView;

public class Activity_Fan_Adjusting extends BaseActivity implements View.OnClickListener, IRegisterGatewaySensorListener {

    public static final String TAG = Activity_Fan_Adjusting.class.getSimpleName();

    /**
     * Largest gap, in milliseconds (10 * 60 * 1000 = 600000), allowed between the device's
     * reported countdown and the local remainingMillis before syncCountDown re-applies the device
     * timer.
     */
    public static final long TIMER_MAX_LIMITS = 10 * 60 * 1000;

    private ImageView fanPowerImage;
    private ImageView lightPowerImage;
    private ImageView airVolumeImage;
    private ImageView brightnessVolumeImage;
    private ImageButton stgButton;
    private ImageButton deleteDeviceButton;
    private ImageButton scheduleButton;
    private Button actionButton;
    private Button cancelButton;
    private FanLightPowerView airVolumeView;
    private FanLightPowerView brightnessVolumeView;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private LinearLayout wheelLayout;
    private TextView timerText;
    /**
     * Maps a zero-based level 0, 1 or 2 to its speed icon; air volume uses its value as the key
     * directly, while brightness uses lightBrightness - 1 because brightness 0 means off.
     */
    private Map<Integer, Integer> speedIconMap;

    /**
     * Stays null when no gateway matches the uid from the intent, and then no accessory is looked
     * up either.
     */
    private TUTK_Gateway gateway = null;
    /**
     * Replaced by the matching entry of every poll answer, so any command must reattach
     * gateway.mIotcHACtrl before sending.
     */
    private Accessory accessory;
    private Handler handler = new Handler();
    private String devUid;
    private ClassCode classCode = ClassCode.UNKNOWN;
    private AccessoryType accessoryType;
    private int accessoryAid;
    private boolean lightOn = false;
    /**
     * Milliseconds left on the local countdown, updated on every tick; the Stop/Start button
     * resumes from it and syncCountDown compares it with the device's time.
     */
    private long remainingMillis;
    /**
     * A lightBrightness of 0 means the light is off; a nonzero value n is drawn with icon key n -
     * 1.
     */
    private int airVolume, lightBrightness;
    private boolean fanOn = false;
    private int countDownHour;
    private int countDownMinute;
    private int countDownSecond;
    /**
     * True while the timer text and the red Cancel button are shown instead of the hour and minute
     * wheels.
     */
    private boolean timerMode = false;
    private boolean countDownRunning = false;
    /**
     * Set on the first wheel move and never cleared, so later device syncs with a zero timer stop
     * resetting the wheels to 0:00.
     */
    private boolean wheelChanged = false;
    /**
     * Starts true so the first poll answer always applies the device's timer state; after that it
     * is set again only when the timer drifts or both outputs are off.
     */
    private boolean timerSyncPending = true;
    private TextView titleView;
    private CountDownTimer countDownTimer = null;

    /**
     * Queries the gateway for all accessories of this accessory's type; the answer comes back
     * through receiveAccessoryAll.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (accessory != null) {
                accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                gateway.cmd24GetAllAccessory(accessory.getType());
                Log.e("Fan--", "发送状态查询runnableGetAllAccessory:");
            }
            // Reposted whether or not an accessory exists, so polling continues until onStop
            // removes the callback.
            handler.postDelayed(pollRunnable, 3 * 1000);
        }
    };
    /**
     * Brightness restored when the light is switched on with its power button;
     * sendLightPowerStatus stores the last nonzero level here when switching off.
     */
    private int savedLightBrightness = 2;

    /**
     * Pads only single digits: 7 gives "07", 12 gives "12", and 100 keeps all three digits.
     */
    private String padTwoDigits(int value) {
        StringBuffer buffer = new StringBuffer();
        if (value < 10) {
            buffer.append("0");
        }
        buffer.append(String.valueOf(value));
        return buffer.toString();
    }

    /**
     * Joins three padded fields with colons, e.g. (1, 5, 9) gives "01:05:09".
     */
    private String formatTime(int hour, int minute, int second) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(padTwoDigits(hour));
        buffer.append(":");
        buffer.append(padTwoDigits(minute));
        buffer.append(":");
        buffer.append(padTwoDigits(second));
        return buffer.toString();
    }


    /**
     * Drops the sub-second part, then splits seconds: 3725999 ms gives 3725 s, then minute 62 and
     * second 5, then hour 1 and minute 2, so "01:02:05".
     */
    private String formatMillis(Long time) {
        int second = time.intValue() / 1000;
        int minute = 0;
        int hour = 0;
        if (second >= 60) {
            minute = second / 60;
            second = second % 60;
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        return formatTime(hour, minute, second);
    }

    /**
     * Cancels any earlier timer first so only one local countdown ticks at a time, then ticks once
     * per second.
     */
    private void startCountDown(long futureMillis) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(futureMillis, 1000) {
            @Override
            public void onFinish() {
                // On reaching zero the screen returns to the wheel state and shows fan and light
                // as off without sending any command; the next poll answer overwrites these fields
                // from the device.
                countDownRunning = false;
                actionButton.setClickable(false);
                timerText.setText("00:00:00");
                remainingMillis = 0;
                showStartState();
                lightOn = false;
                updateLightPowerImage();
                updateLightBrightnessImage();
                fanOn = false;
                updateFanPowerImage();
                updateAirVolumeImage();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                timerText.setText(formatMillis(millisUntilFinished));
                // Kept up to date so pausing and resuming with the action button continues from
                // the last tick.
                remainingMillis = millisUntilFinished;
            }
        };
        countDownTimer.start();
    }

    /**
     * Touching the brightness slider while the light is off only flips lightOn locally; the device
     * is switched on by the brightness command itself, since the light has no separate power
     * command.
     */
    private class BrightnessTouchListener implements FanLightPowerView.OnTouchActionListener {

        @Override
        public void onValue(int value) {
            Log.e("Fan--", "onBrightnessTouchActionListener------:onValue:" + value);
            if (!lightOn) {
                toggleLightOn();
                updateLightPowerImage();
            }
            // The slider value is shifted by one so that its lowest position still sends a nonzero
            // brightness, keeping 0 reserved for off.
            lightBrightness = value + 1;
            sendLightBrightness(lightBrightness);
            updateLightBrightnessImage();
        }
    }

    /**
     * Touching the air-volume slider while the fan is off switches the fan on and sends the power
     * command first, with a 500 ms pause before the volume command is sent.
     */
    private class AirVolumeTouchListener implements FanLightPowerView.OnTouchActionListener {

        @Override
        public void onValue(int value) {
            Log.e("Fan--", "onAirTouchActionListener------:onValue:" + value);
            if (!fanOn) {
                toggleFanOn();
                updateFanPowerImage();
                sendFanPowerStatus();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            airVolume = value;
            sendAirVolume(airVolume);
            updateAirVolumeImage();
        }
    }

    /**
     * Clears the accessory fields of the device row, lowers its group's device count, asks an
     * intent service to remove the push mapping and finally deletes the row. If no row has this
     * uid nothing happens; a DbException at any step skips the remaining steps and is only
     * printed.
     */
    private void removeDevice(String uid) {
        try {
            DeviceBase mDevice = BaseApplication.getDbManager().selector(DeviceBase.class)
                    .where("devUID", "=", uid).findFirst();
            if (mDevice != null) {
                Glog.E(TAG, mDevice.toString());
                // 删除前改变DB记录
                mDevice.setAccessoryAid(-1);
                mDevice.setAccessoryType(-1);
                mDevice.setmIsHaveAccessory(false);
                GroupType mGroupType = BaseApplication.getDbManager().selector(GroupType.class)
                        .where("deviceType", "=", mDevice.getDeviceType()).findFirst();
                if (mGroupType != null) {
                    Glog.E(TAG, mGroupType.toString());
                    mGroupType.subtractDevNumber();
                    Glog.E(TAG, "---mGroupType!=null--subtractDevNumber()---mGroupType.getDevNumber():"
                            + mGroupType.getDevNumber());
                    // A group whose count drops to zero or below is deleted; otherwise the lowered
                    // count is saved.
                    if (mGroupType.getDevNumber() <= 0) {
                        BaseApplication.getDbManager().delete(mGroupType);
                    } else {
                        BaseApplication.getDbManager().saveOrUpdate(mGroupType);
                    }
                }

                // 通过 TutkIntentService 删除RemoveMapping
                boolean isCellphonePush = SharedPreUtils.getInstance(this).getPushMode();
                Intent removeMapping = new Intent(this, TutkIntentService.class);
                removeMapping
                        .putExtra("url", CommonTUTKPush.getRemoveMappingUrl(this, isCellphonePush, mDevice.getDevUID()));
                startService(removeMapping);
                // 选择RemoveMapping之后 删除device数据表记录
                Glog.E(TAG, "syncAccessorys-----delete" + mDevice.getDevUID());
                BaseApplication.getDbManager().delete(mDevice);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both helpers map true to 1 and false to 0; this one feeds the fan open status and
     * booleanToFlag feeds the countdown status.
     */
    private int booleanToInt(boolean isOn) {
        return isOn ? 1 : 0;
    }

    private int booleanToFlag(boolean isOn) {
        return isOn ? 1 : 0;
    }

    /**
     * The toolbar's own title is blanked because the name is shown in text_title, which onCreate
     * and onActivityResult later fill; the back icon finishes the activity.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.btn_back_selector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) findViewById(R.id.text_title);
    }

    /**
     * All send methods do nothing when accessory is null, reattach the gateway's control handle
     * because the accessory may have been swapped for a poll answer's object, and only print a
     * NoSuchMethodException.
     */
    private void sendAirVolume(int airVolume) {
        if (accessory != null) {
            try {
                accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                accessory.sendChangeFanAirVolume(airVolume);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendLightBrightness(int lightVolume) {
        if (accessory != null) {
            try {
                accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                accessory.sendChangeLightBrightness(lightVolume);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateFanPowerImage() {
        fanPowerImage.setImageResource(fanOn ? R.drawable.btn_swich_on : R.drawable.btn_swich_off);
    }

    /**
     * With the fan on the icon for airVolume is shown; with it off the background icon is shown
     * whatever the stored volume.
     */
    private void updateAirVolumeImage() {
        if (fanOn) {
            int resourceId = speedIconMap.get(airVolume);
            if (resourceId != 0) {
                airVolumeImage.setImageResource(resourceId);
            }
        } else {
            airVolumeImage.setImageResource(R.drawable.icon_speed_bg);
        }
    }

    private void updateLightPowerImage() {
        lightPowerImage.setImageResource(lightOn ? R.drawable.btn_swich_on : R.drawable.btn_swich_off);
    }

    /**
     * The light switch image here follows lightBrightness rather than lightOn: brightness 0 shows
     * the switch off, any other value shows it on, e.g. brightness 3 uses key 2, the third speed
     * icon.
     */
    private void updateLightBrightnessImage() {
        if (lightBrightness == 0) {

            brightnessVolumeImage.setImageResource(R.drawable.icon_speed_bg);
            lightPowerImage.setImageResource(R.drawable.btn_swich_off);
        } else {
            Log.e("Fan--", "改变灯亮度的UI:----lightBrightnessVolume:" + lightBrightness);
            lightPowerImage.setImageResource(R.drawable.btn_swich_on);
            int resourceId = speedIconMap.get(lightBrightness - 1);
            if (resourceId != 0) {
                brightnessVolumeImage.setImageResource(resourceId);
            }

        }


    }

    /**
     * Sends the current fanOn as 1 or 0, so callers toggle fanOn before calling.
     */
    private void sendFanPowerStatus() {
        try {
            if (accessory != null) {
                accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                accessory.sendChangeFanOpenStatus(booleanToInt(fanOn));
            }

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    /**
     * Light on and off is carried by the brightness command. Switching on sends
     * savedLightBrightness; switching off stores the current level and sends 0. Example:
     * brightness 3 turned off stores 3 and sends 0, turned on again sends 3. With no accessory,
     * lightBrightness is left unchanged.
     */
    private void sendLightPowerStatus() {
        Log.e("Fan--", "powerLightON:" + lightOn + "     风扇灯---开关  sendChangeLightOpenStatus :" + lightBrightness);
        if (accessory != null) {
            accessory.setIotcHACtrl(gateway.mIotcHACtrl);

            if (lightOn) {
                //第一次从0变成1的时候要去读取保存的亮度
                //读取savedLightBrightness 写进LightBritness  再通知设备
                lightBrightness = savedLightBrightness;
                sendLightBrightness(lightBrightness);
            } else {
                //第一次从1变成0
                //保存LightBritness   LightBritness 为0   通知设备
                savedLightBrightness = lightBrightness;
                lightBrightness = 0;
                sendLightBrightness(lightBrightness);
            }
        }
    }

    /**
     * Asks for confirmation; OK removes the accessory from the gateway, the in-memory device lists
     * and the database, then returns RESULT_OK with "delete" set to true and finishes. Cancel only
     * closes the dialog. The text padding is given in dp and converted to pixels for the screen
     * density.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.HoloAlertDialog));
        TextView alertTv = new TextView(this);
        int padLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics());
        int padRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.getResources().getDisplayMetrics());
        int padTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getResources().getDisplayMetrics());
        int padBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, this.getResources().getDisplayMetrics());
        alertTv.setPadding(padLeft, padRight, padTop, padBottom);
        alertTv.setTextSize(20);
        alertTv.setText(getString(R.string.listView_Device_MENU_Remove));
        dialog.setView(alertTv);
        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // The gateway delete command is sent with a count of 1 and this accessory's AID
                // before the local lists drop the accessory.
                gateway.cmd20DeleteAccessoryItems(1, new int[]{accessory.getAID()});
                // 從 AllDeviceList 裡面移除 Accessory
                AllDeviceList.deleAccItem(accessory);
                removeDevice(accessory.getUID());
                // 從 AllDeviceList 裡移除裝置
                AllDeviceList.deleDeviceByUID(accessory.getUID());
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putBoolean("delete", true);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        dialog.setNegativeButton(getString(R.string.cancel), null);
        dialog.show();
    }

    /**
     * Switches the UI to wheel mode without sending anything to the device.
     */
    private void showStartState() {
        timerMode = false;
        cancelButton.setText("Start");
        cancelButton.setTextColor(getResources().getColor(R.color.main_blue));
        wheelLayout.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.GONE);
        countDownRunning = false;
        actionButton.setText("Stop");
        actionButton.setTextColor(getResources().getColor(R.color.main_gray));
        actionButton.setFocusable(false);
    }

    /**
     * Same wheel-mode UI as showStartState with the Stop button disabled, then tells the device to
     * clear its timer: a time of 0:00:00 followed by status flag 1, with a 50 ms pause between the
     * two commands.
     */
    private void cancelCountDownOnDevice() {
        timerMode = false;
        cancelButton.setText("Start");
        cancelButton.setTextColor(getResources().getColor(R.color.main_blue));
        wheelLayout.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.GONE);
        countDownRunning = false;
        actionButton.setText("Stop");
        actionButton.setTextColor(getResources().getColor(R.color.main_gray));
        actionButton.setClickable(false);
        try {
            if (accessory != null) {
                accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                accessory.sendChangeFanCountDownTime(0, 0, 0);
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                accessory.sendChangeFanCountDownStatus(booleanToFlag(true));
            }

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

    }

    /**
     * Switches the UI to timer mode with an active Stop button; the caller sends the device
     * commands.
     */
    private void showCancelState() {
        timerMode = true;
        cancelButton.setText("Cancel");
        cancelButton.setTextColor(getResources().getColor(R.color.red));
        wheelLayout.setVisibility(View.GONE);
        timerText.setVisibility(View.VISIBLE);
        countDownRunning = true;
        actionButton.setText("Stop");
        actionButton.setTextColor(getResources().getColor(R.color.main_gray));
        actionButton.setClickable(true);
    }

    /**
     * Wheel positions are used directly as hours and minutes, e.g. hour 1 and minute 30 give (3600
     * + 1800) * 1000 = 5400000 ms, shown as "01:30:00". The local timer starts first, then the
     * device gets the time and status flag 1, 300 ms apart.
     */
    private void startCountDownOnDevice() {
        int currentHour = hourWheel.getCurrentItem();
        int currentMinute = minuteWheel.getCurrentItem();
        long futureMillis = (currentHour * 60 * 60 + currentMinute * 60) * 1000;
        timerText.setText(formatMillis(futureMillis));
        startCountDown(futureMillis);
        try {
            Accessory accessory = this.accessory;
            if (accessory != null) {
                this.accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                this.accessory.sendChangeFanCountDownTime(currentHour, currentMinute, 0);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                this.accessory.sendChangeFanCountDownStatus(booleanToFlag(true));
            }

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    private void toggleLightOn() {
        lightOn = !lightOn;
    }

    private void toggleFanOn() {
        fanOn = !fanOn;
    }

    /**
     * Reads the light, brightness, fan and volume fields from the latest accessory object in that
     * order. When both outputs are off the local timer is dropped and timerSyncPending is set, so
     * syncCountDown applies the device's timer state at once.
     */
    private void refreshUi() {
        if (accessory != null) {
            try {
                Log.e("Fan--", "刷新界面------");
                syncLightState();
                Log.e("Fan--", "刷新界面------2");
                syncLightBrightness();
                Log.e("Fan--", "刷新界面------3");
                syncFanState();
                Log.e("Fan--", "刷新界面------4");
                syncAirVolume();
                Log.e("Fan--", "刷新界面------5");
                if (!lightOn && !fanOn) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    remainingMillis = 0;
                    timerSyncPending = true;
                }
                Log.e("Fan--", "刷新界面------6");
                syncCountDown();
                Log.e("Fan--", "刷新界面------7");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * lightOn is derived from brightness: 0 means off, any other value means on.
     */
    private void syncLightState() throws NoSuchMethodException {
        if (accessory != null) {
            lightBrightness = accessory.getLightBrightness();
            if (lightBrightness == 0) {
                lightOn = false;
            } else {
                lightOn = true;
            }


            updateLightPowerImage();
        }
    }

    private void syncLightBrightness() throws NoSuchMethodException {
        if (accessory != null) {
            lightBrightness = accessory.getLightBrightness();
            Log.e("Fan--", "获取灯亮度的:----lightBrightnessVolume:" + lightBrightness);
            updateLightBrightnessImage();
        }
    }

    private void syncFanState() throws NoSuchMethodException {
        if (accessory != null) {
            fanOn = (accessory.getFanOpenStatus() == 1);
            updateFanPowerImage();
        }
    }

    private void syncAirVolume() throws NoSuchMethodException {
        if (accessory != null) {
            airVolume = accessory.getFanAirVolume();
            updateAirVolumeImage();
        }
    }

    /**
     * Copies the device's countdown status and time into the fields. Once a sync has happened, the
     * local timer keeps running untouched unless it differs from the device by more than 10
     * minutes, e.g. device 1:00:00 (3600000 ms) against local 2400000 ms is 1200000 apart, so the
     * device state is applied again.
     */
    private void syncCountDown() throws NoSuchMethodException {
        if (accessory != null) {
            countDownRunning = accessory.getFanCountDownStatus() == 1;
            countDownHour = accessory.getFanCoutDownTimeHour();
            countDownMinute = accessory.getFanCoutDownTimeMinute();
            countDownSecond = accessory.getFanCoutDownTimeSecond();
            // Re-apply the device timer when the local countdown drifts too far from it
            if (!timerSyncPending && Math.abs(countDownMillis() - remainingMillis) > TIMER_MAX_LIMITS) {
                timerSyncPending = true;
            }
            if (timerSyncPending) {
                timerSyncPending = false;
                applyTimerState();
            }
        }
    }

    /**
     * Three cases: a running device timer shows timer mode and restarts the local countdown from
     * the device time; a stopped timer at 0:00:00 shows wheel mode and resets the wheels unless
     * the user moved them; a stopped nonzero timer is a pause, showing its time with the action
     * button reading Start.
     */
    private void applyTimerState() {
        if (countDownRunning) {
            timerMode = true;
            cancelButton.setText("Cancel");
            cancelButton.setTextColor(getResources().getColor(R.color.red));
            wheelLayout.setVisibility(View.GONE);
            timerText.setVisibility(View.VISIBLE);
            actionButton.setText("Stop");
            actionButton.setTextColor(getResources().getColor(R.color.main_gray));
            actionButton.setClickable(true);
            startCountDown(countDownMillis());
        } else if (countDownHour == 0 && countDownMinute == 0 && countDownSecond == 0) {
            timerMode = false;
            cancelButton.setText("Start");
            cancelButton.setTextColor(getResources().getColor(R.color.main_blue));
            wheelLayout.setVisibility(View.VISIBLE);
            timerText.setVisibility(View.GONE);
            actionButton.setText("Stop");
            actionButton.setTextColor(getResources().getColor(R.color.main_gray));
            actionButton.setClickable(false);
            if (!wheelChanged) {
                WheelUtil.initWheelTimePicker(this, hourWheel, minuteWheel, 0, 0);
            }
        } else {
            timerMode = true;
            cancelButton.setText("Cancel");
            cancelButton.setTextColor(getResources().getColor(R.color.red));
            wheelLayout.setVisibility(View.GONE);
            timerText.setVisibility(View.VISIBLE);
            actionButton.setText("Start");
            actionButton.setTextColor(getResources().getColor(R.color.main_blue));
            actionButton.setClickable(true);
            // Stored so that pressing Start resumes the local countdown from the device's paused
            // time.
            remainingMillis = countDownMillis();
            timerText.setText(formatTime(countDownHour, countDownMinute, countDownSecond));
        }
    }

    /**
     * Converts the device's hours, minutes and seconds to milliseconds, e.g. 0:02:30 gives 150000.
     */
    private long countDownMillis() {
        return (countDownHour * 60 * 60 + countDownMinute * 60 + countDownSecond) * 1000;
    }

    /**
     * Handles only request code 0 from the settings screen, without checking resultCode. A new
     * name replaces the title; a "delete" extra is passed up as RESULT_OK and this screen finishes
     * too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (data != null) {
                if (data.getExtras() != null) {
                    if (data.getExtras().containsKey("updateDeviceName")) {
                        String result = data.getExtras().getString("updateDeviceName");
                        if (!TextUtils.isEmpty(result)) {
                            titleView.setText(result);
                        }
                    } else if (data.getExtras().containsKey("delete")) {
                        setResult(RESULT_OK, data);
                        finish();
                    }

                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dispatches every button and power image by view id; the intent and bundles are only used by
     * the schedule and settings cases.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        Bundle gwBundle = getIntent().getExtras();
        switch (v.getId()) {
            // Toggling first lets sendLightPowerStatus see the new state and adjust
            // lightBrightness before both images redraw from it.
            case R.id.img_light_power:
                toggleLightOn();
                sendLightPowerStatus();
                updateLightPowerImage();
                updateLightBrightnessImage();
                break;

            case R.id.img_fan_power:
                toggleFanOn();
                sendFanPowerStatus();
                updateFanPowerImage();
                updateAirVolumeImage();
                break;

            // Pauses or resumes the timer: both branches cancel the local countdown, pausing sends
            // status flag 0 and shows remainingMillis, resuming sends flag 1 and restarts the
            // local countdown from remainingMillis.
            case R.id.btn_action:
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (countDownRunning) {
                    countDownRunning = false;
                    actionButton.setText("Start");
                    actionButton.setTextColor(getResources().getColor(R.color.main_blue));
                    try {
                        if (accessory != null) {
                            accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                            accessory.sendChangeFanCountDownStatus(booleanToFlag(false));
                        }

                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    timerText.setText(formatMillis(remainingMillis));
                } else {
                    countDownRunning = true;
                    actionButton.setText("Stop");
                    actionButton.setTextColor(getResources().getColor(R.color.main_gray));
                    try {
                        if (accessory != null) {
                            accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                            accessory.sendChangeFanCountDownStatus(booleanToFlag(true));
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    startCountDown(remainingMillis);
                }
                break;

            // This button starts the timer in wheel mode and cancels it in timer mode. Starting
            // needs the fan or light on and a wheel time other than 0:00.
            case R.id.btn_cancel:
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                if (timerMode) {
                    showStartState();
                    cancelCountDownOnDevice();
                } else {
                    if (!fanOn && !lightOn) {
                        Toast.makeText(this, "Invalid", Toast.LENGTH_SHORT).show();
                    } else {
                        int currentHour = hourWheel.getCurrentItem();
                        int currentMinute = minuteWheel.getCurrentItem();
                        if (currentHour == 0 && currentMinute == 0) {
                            Toast.makeText(this, getString(R.string.tips_select_timer), Toast.LENGTH_SHORT).show();
                        } else {
                            showCancelState();
                            startCountDownOnDevice();
                        }
                    }
                }
                break;

            // Opens the schedule screen with the gateway uid, class code and this accessory's AID
            // under the key "AID".
            case R.id.btn_schedule:
                TUTK_Gateway mTUTK_Gateway = AllDeviceList.getGatewayByUID(devUid);
                bundle.putString("dev_uid", mTUTK_Gateway.mstrUid);
                bundle.putShort("dev_classcode", (short) mTUTK_Gateway.musClassCode.getValue());
                bundle.putInt("AID", accessoryAid);
                intent.putExtras(bundle);
                intent.setClass(Activity_Fan_Adjusting.this, ScheduleSettingActivity.class);
                startActivity(intent);
                break;

            // Forwards the launch extras to the settings screen; request code 0 is matched in
            // onActivityResult.
            case R.id.btn_stg:
                intent.putExtras(gwBundle);
                intent.setClass(Activity_Fan_Adjusting.this, Activity_Gateway_Sensor_Setting.class);
                startActivityForResult(intent, 0);
                break;

            case R.id.btn_delete_device:
                showDeleteDialog();
                break;

            default:
                break;
        }
    }

    /**
     * Reads the gateway uid, class code, accessory AID and type from the extras, registers as the
     * gateway's listener and queues the first poll. Because handler.post only queues the runnable,
     * the first poll runs after onCreate has bound all views.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fan_adjusting);
        initToolbar();

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            devUid = bundle.getString("dev_uid");
            classCode = ClassCode.map(bundle.getShort("dev_classcode"));
            accessoryAid = bundle.getInt("accessoryAID");
            accessoryType = AccessoryType.map(bundle.getInt("type"));

            gateway = AllDeviceList.getGatewayByUID(devUid);
            if (gateway != null) {
                gateway.delegate_Gateway_Sensor = this;
                accessory = AllDeviceList.getAccByUIDAID(devUid, accessoryAid);
                // Attaches the gateway's control handle before any command or query uses the
                // accessory.
                accessory.setIotcHACtrl(gateway.mIotcHACtrl);
            }
            handler.post(pollRunnable);
        }

        fanPowerImage = (ImageView) findViewById(R.id.img_fan_power);
        lightPowerImage = (ImageView) findViewById(R.id.img_light_power);
        airVolumeImage = (ImageView) findViewById(R.id.img_air_volume);
        brightnessVolumeImage = (ImageView) findViewById(R.id.img_brightess_volume);
        airVolumeView = (FanLightPowerView) findViewById(R.id.view_air_volume);
        brightnessVolumeView = (FanLightPowerView) findViewById(R.id.view_brightess_volume);
        stgButton = (ImageButton) findViewById(R.id.btn_stg);
        deleteDeviceButton = (ImageButton) findViewById(R.id.btn_delete_device);
        scheduleButton = (ImageButton) findViewById(R.id.btn_schedule);
        actionButton = (Button) findViewById(R.id.btn_action);
        cancelButton = (Button) findViewById(R.id.btn_cancel);

        airVolumeView.setOnTouchActionListener(new AirVolumeTouchListener());
        brightnessVolumeView.setOnTouchActionListener(new BrightnessTouchListener());
        lightPowerImage.setOnClickListener(this);
        fanPowerImage.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        stgButton.setOnClickListener(this);
        deleteDeviceButton.setOnClickListener(this);
        scheduleButton.setOnClickListener(this);

        wheelLayout = (LinearLayout) findViewById(R.id.linearLayout_wheel);
        hourWheel = (WheelView) findViewById(R.id.wheelView_hour);
        minuteWheel = (WheelView) findViewById(R.id.wheelView_min);
        timerText = (TextView) findViewById(R.id.textView_timer);
        // Both wheels start at 0 hours and 0 minutes.
        WheelUtil.initWheelTimePicker(this, hourWheel, minuteWheel, 0, 0);

        // Any move of either wheel marks them as user-set for the rest of the activity's life.
        hourWheel.addChangingListener(new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                wheelChanged = true;
            }
        });

        minuteWheel.addChangingListener(new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                wheelChanged = true;
            }
        });

        // Only three levels have icons, so air volume 0 to 2 and brightness 1 to 3 are the values
        // drawn.
        speedIconMap = new HashMap<Integer, Integer>();
        speedIconMap.put(0, R.drawable.icon_speed_1);
        speedIconMap.put(1, R.drawable.icon_speed_2);
        speedIconMap.put(2, R.drawable.icon_speed_3);

        // Draws the default all-off state before the first poll answer arrives.
        updateLightBrightnessImage();
        updateLightPowerImage();
        updateFanPowerImage();
        updateAirVolumeImage();

        // The title shows the gateway's name until the settings screen returns a new one.
        if (gateway != null) {
            if (accessory != null) {
                titleView.setText(gateway.mstrName);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Re-registers as listener and restarts the polling that onStop removed; with no gateway,
     * polling is not restarted.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (gateway != null) {
            gateway.delegate_Gateway_Sensor = this;
            handler.post(pollRunnable);
        }
    }

    /**
     * Stops polling while the screen is hidden; the local countdown timer is not cancelled here
     * and keeps ticking.
     */
    @Override
    protected void onStop() {
        super.onStop();
        handler.removeCallbacks(pollRunnable);
    }

    @Override
    public void receiveSensorAllType(String deviceUid, ArrayList<Integer> sensorSize) {
    }

    @Override
    public void receiveAccessoryAll(String deviceUid, int tag, int total, Accessory[] attrs, boolean err) {
        // Only the accessory in the answer with this screen's AID is kept. This callback may
        // arrive off the UI thread, so the views are refreshed through runOnUiThread.
        if (attrs != null) {
            // If no entry matches the AID, the previous accessory object is kept and the UI still
            // refreshes from it.
            for (Accessory attr : attrs) {
                if (attr != null && attr.getAID() == accessoryAid) {
                    accessory = attr;
                    break;
                }
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUi();
                }
            });
        }

    }

    /**
     * Deletion answers are not handled here; the delete dialog already removes the accessory
     * locally.
     */
    @Override
    public void receiveDeleteAccessory(String deviceUid, int tag, int[] aids) {

    }

    @Override
    public void receive_27_28_AccessoryUpdate(String deviceUid, int tag, Accessory[] attrs) {

    }

    @Override
    public void receive_27_28_Only_N_DataInfo(String deviceUid, int tag, byte[] byDataInfo, boolean err) {

    }

    @Override
    public void receive_32_Device_Push_To_Client_Function(String deviceUid, ArrayList<AccessoryDevicePushDataInfo> pushinfos) {
        if (pushinfos.get(0).status == 1) {

        }

    }

    @Override
    public void receive_30_Device_Report() {

    }

    @Override
    public void receive_33_Device_Push_To_Client_Function(String deviceUid, ArrayList<AccessoryDevicePushDataInfo> pushinfos) {
        if (pushinfos.get(0).status == 1) {

        }

    }

    @Override
    public void receive_29_DevVer(String deviceUid) {

    }

}
