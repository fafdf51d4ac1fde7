/*
 * A screen for adjusting one gateway-attached light: power, colour through a picker with
 * saturation and brightness bars, and colour temperature. onCreate builds the toolbar and then
 * calls initViews, which reads the device uid, class code and accessory id from the launching
 * Intent. For the light and gateway class codes it also finds the gateway and accessory and starts
 * a task that asks the gateway for its accessories every 3 seconds. Replies reach sensorListener,
 * which replaces the accessory field and refreshes the controls; user changes go out through the
 * accessory's send methods. Polling stops in onStop and resumes in onRestart.
 */
package calvotra.view.light;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.util.ArrayList;
import java.util.List;

import gartevan.com.insraHome.R;

import calvotra.base.BaseActivity;
import calvotra.view.Activity_Gateway_Sensor_Setting;
import calvotra.widget.holocolorpicker.ColorPicker;
import calvotra.widget.holocolorpicker.HSVMediator;
import calvotra.widget.holocolorpicker.SaturationBar;

public class Activity_Lighting_Adjusting extends BaseActivity implements View.OnClickListener
{

    protected TextView   text_title;             //細節頁面的標題
    private HSVMediator colorMediator;
    private SaturationBar saturationBar;
    private ColorPicker colorPicker;
    private ImageButton pickerMask;
    private ImageButton valueBarMask;
    private ImageButton saturationBarMask;
    private ImageButton temperatureMask;
    private Button settingsButton;
    private Button deleteButton;
    private ImageView powerButton;
    private SeekBar temperatureSeekBar;

    private AnimationDrawable powerAnimation = null;

    /**
     * Mapped from the dev_classcode extra; only the four light and gateway codes in initViews lead
     * to a gateway lookup and polling.
     */
    private ClassCode classCode = ClassCode.UNKNOWN;
    /**
     * Starts false, so the masks over the controls stay visible until the gateway reports the
     * light as on.
     */
    private boolean powerOn = false;
    private boolean autoColor = false;

    private TUTK_Gateway gateway = null;

    private String devUid;
    private int accessoryAid;

    private Accessory accessory;
    private AccessoryType accessoryType;

    private final String tag = "Activity_Lighting_Adjusting";

    private final int colorOn = Color.rgb(140, 193, 31);
    private final int colorOff = Color.rgb(233, 87, 22);
    private final int colorGray = Color.rgb(200, 200, 200);
    private final int colorDefault = Color.TRANSPARENT;

    /**
     * Maps the power flag to the value sent to the accessory: true gives 1, false gives 0.
     */
    private int toInt(boolean status) {
        return status == true? 1: 0;
    }

    private void initViews(){
        if (getIntent() != null){
            // getExtras() is dereferenced directly, so this screen expects to be started with
            // extras holding these keys.
            devUid = getIntent().getExtras().getString("dev_uid");
            classCode = ClassCode.map(getIntent().getExtras().getShort("dev_classcode"));
            accessoryAid = getIntent().getExtras().getInt("accessoryAID");
            accessoryType = AccessoryType.map(getIntent().getExtras().getInt("type"));

            switch (classCode){
                case TUTK_Light:
                case TUTKGateway:
                case Light_1_Dayang:
                case Light_2_Dayang:
                    // accessory is only ever set after a gateway is found, either here or in
                    // sensorListener callbacks registered on that gateway, so code that checks
                    // accessory can use gateway freely.
                    gateway = AllDeviceList.getGatewayByUID(devUid);
                    if (gateway != null) {
                        gateway.delegate_Gateway_Sensor = this.sensorListener;
                        accessory = AllDeviceList.getAccByUIDAID(devUid, accessoryAid);
                        if (accessory != null) {
                            accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                            try {
                                // Sends a saturation of 100 once at startup, before any state has
                                // been read back.
                                accessory.sendChangeColorSaturation(100);
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Posted for these codes even when no gateway was found; the task then only
                    // reschedules itself, since accessory stays null.
                    hand.post(RefreshListTask);
                    break;

                default:
                    break;
            }
        }

        // With no gateway or accessory, the title keeps the string set in setupToolbar, which must
        // therefore run first so that text_title exists.
        if (gateway != null && accessory != null)
            text_title.setText(gateway.mstrName);

        saturationBar = (SaturationBar) findViewById(R.id.saturationbar);
        colorPicker = (ColorPicker) findViewById(R.id.picker);
        // colorPickerSetting reads accessory.getColor(), so it builds no colour mediator when no
        // accessory was found above.
        colorPickerSetting();

        powerButton = (ImageView) findViewById(R.id.power_button);
        powerButton.setOnClickListener(this);

        settingsButton = (Button) findViewById(R.id.btn_stg);
        settingsButton.setOnClickListener(this);

        deleteButton = (Button) findViewById(R.id.btn_dlt);
        deleteButton.setVisibility(View.INVISIBLE);

        pickerMask = (ImageButton) findViewById(R.id.pickerMask);
        valueBarMask = (ImageButton) findViewById(R.id.valuebarMask);
        saturationBarMask = (ImageButton) findViewById(R.id.saturationbarMask);
        temperatureMask = (ImageButton) findViewById(R.id.seekBarTemperatureMask);

        // Must follow the lookups of powerButton and the four masks, which updatePowerUi reads;
        // true starts the connecting animation and grey circle until the first state report.
        updatePowerUi(true);

        temperatureSeekBar = (SeekBar) findViewById(R.id.seekBarTemperature);
        temperatureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the final position, taken when the finger lifts, is sent, not every
                // intermediate progress value.
                try {
                    if(accessory != null) {
                        accessory.setIotcHACtrl(gateway.mIotcHACtrl);

                        accessory.sendChangeColorTemperature(seekBar.getProgress());
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void togglePower()
    {
        if(powerOn){
            powerOn = false;
        }else{
            powerOn = true;
        }
    }

    /**
     * true shows the waiting state (connecting animation and grey circle), used at start and right
     * after a power tap until the next report. false stops that animation and shows the on or off
     * icon with a matching circle colour. Both cases update the masks from powerOn first.
     */
    private void updatePowerUi(boolean fromMediator)
    {
        updateMaskVisibility();

        if(fromMediator)
        {
            powerButton.setImageResource(R.drawable.kalay_ani_light_blue_onlineing);
            if (colorMediator != null)
                colorMediator.setCircleColor(colorGray);

            // The cast throws ClassCastException unless that resource inflates to an
            // AnimationDrawable.
            powerAnimation = (AnimationDrawable) powerButton.getDrawable();
            powerAnimation.start();
        }
        else
        {
            // Stop all offline animations
            if(powerAnimation != null)
                powerAnimation.stop();

            powerButton.setImageResource(powerOn ? R.drawable.btn_powerswitch_on : R.drawable.btn_powerswitch_off);
            if (colorMediator != null)
                colorMediator.setCircleColor(powerOn ? colorOn : colorOff);
        }
    }

    private void updateMaskVisibility()
    {
        // Each mask is shown while powerOn is false and removed from the layout while it is true.
        pickerMask.setVisibility(powerOn ? View.GONE : View.VISIBLE);
        valueBarMask.setVisibility(powerOn ? View.GONE : View.VISIBLE);
        saturationBarMask.setVisibility(powerOn ? View.GONE : View.VISIBLE);
        temperatureMask.setVisibility(powerOn ? View.GONE : View.VISIBLE);
    }

    private void applyAutomaticColor(boolean isAutomatic)
    {
        if(colorPicker != null)
            colorPicker.setAutomaticColor(isAutomatic);
    }

    private void setupToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(com.google.android.gms.R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.btn_back_selector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        text_title = (TextView) findViewById(R.id.text_title);
        text_title.setText(getString(R.string.add_divice));
    }

    private void syncPowerState() throws NoSuchMethodException {
        if(accessory != null){
            // Status 1 means on and 0 means off; any other value keeps the previous powerOn, yet
            // the UI still leaves the waiting state.
            if(accessory.getLightingOpenStatus() == 1){
                powerOn = true;
            }else if(accessory.getLightingOpenStatus() == 0){
                powerOn = false;
            }
            updatePowerUi(false);
        }
    }

    private void syncAutomaticColorState() throws NoSuchMethodException {
        if(accessory != null){
            // 1 turns automatic colour on and 0 turns it off; other values keep the last setting.
            if(accessory.getAutomaticColorLighting() == 1){
                autoColor = true;
            }else if(accessory.getAutomaticColorLighting() == 0){
                autoColor = false;
            }
            applyAutomaticColor(autoColor);
        }
    }

    /**
     * Copies the accessory's reported power, automatic-colour flag, temperature and colour into
     * the controls; a NoSuchMethodException from any getter stops the remaining steps.
     */
    private void refreshAccessoryUi() {
        if(accessory != null){
            try {
                syncPowerState();

                syncAutomaticColorState();

                temperatureSeekBar.setProgress(accessory.getColorTemperature());
                // The mediator is built once an accessory is known.
                if (colorMediator == null)
                    colorPickerSetting();
                if (colorMediator != null)
                    colorMediator.setColorUI(accessory);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    public void colorPickerSetting()
    {
        try {
            if (accessory != null)
                colorMediator = new HSVMediator(this.colorPicker, this.saturationBar, (SeekBar) findViewById(R.id.seekBarBrightness), accessory.getColor(), accessory);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result carrying updateDeviceName renames the title, ignoring empty names; one carrying
        // delete is passed back to this screen's caller with RESULT_OK before finishing, whatever
        // resultCode came in.
        if (data != null && data.getExtras() != null) {
            if (data.getExtras().containsKey("updateDeviceName")) {
                String deviceName = data.getExtras().getString("updateDeviceName");
                if (!TextUtils.isEmpty(deviceName))
                    text_title.setText(deviceName);
            }else if(data.getExtras().containsKey("delete")){
                setResult(RESULT_OK,data);
                finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent();
        // The settings screen receives this screen's own extras, so it sees the same uid, class
        // code, aid and type.
        Bundle bundle = getIntent().getExtras();

        switch (view.getId()) {
            case R.id.btn_stg:
                intent.putExtras(bundle);
                startActivityForResult(intent.setClass(this, Activity_Gateway_Sensor_Setting.class), 0);
                break;

            case R.id.power_button:
                togglePower();
                // The new state is shown as waiting, not as confirmed, although the masks already
                // follow the flipped flag; the icon settles only when the next poll reply calls
                // updatePowerUi(false).
                updatePowerUi(true);

                try {
                    if(accessory != null) {
                        accessory.setIotcHACtrl(gateway.mIotcHACtrl);

                        // Sends 1 for on and 0 for off, after the local flag has already flipped.
                        accessory.sendChangeLightingOpenStatus(toInt(powerOn));
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acty_lighting_adjusting);

        setupToolbar();
        initViews();
    }

    /**
     * Used only as a queue for RefreshListTask on the thread that created the activity; no
     * messages are handled.
     */
    private Handler hand = new Handler() {

        @Override
        public void handleMessage(Message msg) {

        }
    };

    // Polls the gateway for the accessory state every 3 seconds
    private Runnable RefreshListTask = new Runnable() {
        @Override
        public void run() {
            // Replies are handled in sensorListener.receiveAccessoryAll.
            if (accessory != null) {
                accessory.setIotcHACtrl(gateway.mIotcHACtrl);
                gateway.cmd24GetAllAccessory(accessory.getType());
            }
            // Reschedules itself whether or not the request was made, so the loop runs until
            // onStop removes it.
            hand.postDelayed(RefreshListTask, 3000);
        }
    };

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop removed the pending task, so one post here restarts a single polling chain, and
        // the listener is set on the gateway again.
        if (gateway != null) {
            gateway.delegate_Gateway_Sensor = this.sensorListener;
            hand.post(RefreshListTask);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        hand.removeCallbacks(RefreshListTask);
    }

    private IRegisterGatewaySensorListener sensorListener = new IRegisterGatewaySensorListener() {

        @Override
        public void receiveSensorAllType(String uid, ArrayList<Integer> sensorType) {
        }

        @Override
        public void receiveAccessoryAll(String uid, int type, int channel_count, Accessory[] arrayAcc, boolean bySubScribeFlag) {
            // The accessory field is replaced only when an entry with the same aid is found; the
            // refresh still runs otherwise, redrawing from the old object.
            if (arrayAcc != null) {
                // Only the accessory with this screen's aid is kept.
                for (Accessory acc : arrayAcc) {
                    if (acc != null && acc.getAID() == accessoryAid) {
                        accessory = acc;
                        break;
                    }
                }
                // View updates are posted through runOnUiThread, so they run on the UI thread
                // whichever thread delivers the callback.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        refreshAccessoryUi();
                    }
                });
            }
        }

        @Override
        public void receive_27_28_AccessoryUpdate(String uid, int command, Accessory[] arrayAcc) {

        }

        @Override
        public void receive_27_28_Only_N_DataInfo(String uid, int command, byte[] data, boolean bySubscribeFlag) {
            if (command > 0 && data != null && accessory != null) {
                List<Accessory> AccList = new ArrayList<Accessory>();
                AccList.add(accessory);
                // The current accessory is wrapped in a one-element list so the factory can merge
                // the partial 27/28 data into it; element 0 of the result becomes the new
                // accessory.
                AccList = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, AccList, command, data);
                accessory = AccList.get(0);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        refreshAccessoryUi();
                    }
                });
            }
        }

        @Override
        public void receive_29_DevVer(String ver) {

        }

        @Override
        public void receive_30_Device_Report() {
            // Unlike the other callbacks, this one refreshes the views directly on the delivering
            // thread.
            refreshAccessoryUi();
        }

        @Override
        public void receive_32_Device_Push_To_Client_Function(String UID, ArrayList<AccessoryDevicePushDataInfo> array_PushDataInfo) {
            // fanBar_idx_cs
            if (array_PushDataInfo.get(0).status == 1) {
            }
        }

        @Override
        public void receive_33_Device_Push_To_Client_Function(String UID, ArrayList<AccessoryDevicePushDataInfo> array_PushDataInfo) {
            // lightBar_idx_cs
            if (array_PushDataInfo.get(0).status == 1) {
            }
        }
        @Override
        public void receiveDeleteAccessory(String uid, int deleteAcc, int[] dMem)
        {
            //刪除燈泡 暫時不管
        }
    };
}
