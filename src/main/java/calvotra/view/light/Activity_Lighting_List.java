/*
 * Shows the light accessories from the global device list as a selectable list, keeps their
 * gateway connection state and accessory data current, and lets the user switch lights, set
 * brightness, open a settings screen, reconnect a gateway or delete accessories. While the screen
 * is resumed, a handler runnable calls setListrner every 3 seconds. Each pass reloads accessories,
 * points each gateway's listener fields at this screen and asks the gateway for its LIGHT
 * accessories; the two listeners then merge the replies into accessories on the UI thread and
 * refresh the adapter. Edit mode, toggled by the toolbar button, shows checkboxes whose UID+AID
 * keys collect in keySelected for syncAccessorys to delete. Reconnecting a direct Wi-Fi device
 * runs from RefreshClickListener through SearchDeviceWiFi and ConnetDeviceControl to
 * connetDeviceListener, with mGateway carrying the gateway between them, and on destroy the local
 * accessory objects are written back into the global list.
 */
package calvotra.view.light;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.Accessory.AccessoryDevicePushDataInfo;
import com.tutk.smarthome.dev.Accessory.AccessoryFactory;
import com.tutk.smarthome.dev.Accessory.AccessoryType;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySensorListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.SmartDevBase;
import com.tutk.smarthome.dev.TUTK_Gateway;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import pushservice.TutkIntentService;

import util.SharedPreUtils;

import gartevan.com.insraHome.R;

import calvotra.base.BaseActivity;
import calvotra.base.BaseApplication;
import calvotra.control.ConnetDeviceControl;
import calvotra.control.SearchDeviceWiFi;
import calvotra.data.DeviceBase;
import calvotra.data.GroupType;
import calvotra.interfaces.ConnetDeviceListener;
import calvotra.interfaces.SearchDeviceWiFiListener;
import calvotra.util.EasyPermissions;
import calvotra.widget.serve.CommonTUTKPush;

/**
 * Relies on BaseActivity for showToast, showDialog and dismissDialog, which give feedback during
 * reconnection.
 */
public class Activity_Lighting_List extends BaseActivity {

    private final String logTag = "Activity_Lighting_List";

    /**
     * Request code for the adjusting screen; onActivityResult does not compare it and reacts only
     * to a "delete" extra.
     */
    public static final int REQUESTCODE_LIGHTING_ADJUSTING        = 12;
    /**
     * Keys of checked rows, each made of the accessory UID followed by its AID as decimal text,
     * e.g. UID "DEV1" with AID 3 gives "DEV13". The list is emptied whenever edit mode is left.
     */
    private ArrayList<String> keySelected = new ArrayList< String >();
    private ListView listView;
    /**
     * Rows shown by the adapter. setListrner and onActivityResult replace the whole list, while
     * the gateway callbacks and deletion change it in place; syncLightAccessories reads it on
     * destroy.
     */
    private List<Accessory> accessories = new ArrayList<Accessory>();
    private AccessoryAdapter adapter;
    /**
     * Both controllers are created in onCreate; RefreshClickListener starts the search for a
     * directly connected device.
     */
    private SearchDeviceWiFi searchDeviceWiFi = null;
    private ConnetDeviceControl connetDeviceControl = null;
    private ImageButton btnDel;
    private final int startMode = 0;
    /**
     * Used only to post runnables: the refresh loop and the delayed dialog dismissal. It is
     * created with the activity on the main thread, so those runnables run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Gateway connection callbacks, attached to each gateway by setListrner. Only
     * connectionStatusChanged acts; the other methods just log.
     */
    private IRegisterSmartDevListener _iclr_Dev = new IRegisterSmartDevListener() {
        @Override
        public void connectionStatusChanged(String deviceUID, DevConnStatus devConnStatus, int i) {
            Glog.E(logTag, "Light+++++++connectionStatusChanged,UID:" + deviceUID + "  ,devConnStatus:" + devConnStatus.getValue());
            Glog.E(logTag, "Toco+++++++connectionStatusChanged---,UID:" + deviceUID + "  ,devConnStatus:" + devConnStatus.getValue());

            // The status is stored on the gateway object itself, and getView reads it there for
            // the row's status text, icons and enabled controls. With no matching gateway, only
            // the redraw happens.
            TUTK_Gateway gateway = findGateway(deviceUID);
            if (gateway != null) {
                gateway.mConnStatus = devConnStatus;
            }
            // A ListView adapter must be notified on the main thread, so the redraw is posted
            // there however this callback was invoked.
            runOnUiThread(new Runnable() { public void run() { adapter.notifyDataSetChanged(); } });
        }

        @Override
        public void didCompleteReadData(String uid, int sessionID, int channelIdx, int read_length, Object obj) {
            Glog.E(logTag, "Toco+++++++didCompleteReadData---," + "UID:" + uid + "  ,sessionID:" + sessionID + "  --channelIdx:" + channelIdx + "  --read_length:" + read_length);

        }

        @Override
        public void didCompleteWriteData(int nRDT_WriteRetVal, String uid, int sessionID, int channelIdx, int read_length, Object obj) {
            Glog.E(logTag, "Toco+++++++didCompleteWriteData----," + "UID:" + uid + "  ,sessionID:" + sessionID + "  --channelIdx:" + channelIdx + "  --read_length:" + read_length + "  --nRDT_WriteRetVal:" + nRDT_WriteRetVal);
        }

        @Override
        public void didResponse_queryDevicePassword(String uid, short usPassResponse) {
            Glog.E(logTag, "Toco+++++++didCompleteReadData---," + "UID:" + uid + "  ,usPassResponse:" + usPassResponse);

        }
    };

    /**
     * Accessory data callbacks, attached to each gateway by setListrner. Two of them change
     * accessories; the others only log.
     */
    private IRegisterGatewaySensorListener _iclrGateWay_Sensor = new IRegisterGatewaySensorListener(){
        @Override
        public void receive_27_28_Only_N_DataInfo(String uid, int usCmd, byte[] pData, boolean bSub) {
            Glog.E(logTag, "Toco+++++++receive_27_28_Only_N_DataInfo---,UID:" + uid);
            // The merge and the redraw both run on the UI thread, so accessories is not replaced
            // while the adapter draws it. updateEditMode serves as the redraw here; outside edit
            // mode it also empties keySelected.
            runOnUiThread(new Runnable() { public void run() {
                accessories = AccessoryFactory._N_27_28_DataInfoMergerAcc(uid, accessories, usCmd, pData);
                updateEditMode(); } });
        }

        @Override
        public void receive_29_DevVer(String s) {
            Glog.E(logTag, "Toco+++++++receive_29_DevVer---,UID:" + s);
        }

        @Override
        public void receiveAccessoryAll(String uid, int channelID, int usCmd, Accessory[] pData, boolean bSub) {
            Glog.E(logTag, "Toco+++++++receiveAccessoryAll---,UID:" + uid);

            if (pData != null) {

                // Each local accessory is replaced in place by the incoming accessory with the
                // same UID and AID; incoming ones that match nothing are not added, and the list
                // order is kept. The merge runs on the UI thread, where setListrner rebuilds accessories.
                runOnUiThread(new Runnable() { public void run() {
                // Example: with local (U1,0),(U1,1) and incoming [(U1,1)], only index 1 is
                // replaced, and the break stops at the first match.
                for (int i = 0; i < accessories.size(); i++) {
                    for (int j = 0; j < pData.length; j++) {
                        if(accessories.get(i).getUID().equals(pData[j].getUID())
                                && accessories.get(i).getAID()==pData[j].getAID()){
                            accessories.set(i, pData[j]);
                            break;
                        }
                    }
                }
                updateEditMode(); } });
            }
        }

        @Override
        public void receive_30_Device_Report() {
            Glog.E(logTag, "Toco+++++++receive_30_Device_Report---");
        }

        @Override
        public void receive_33_Device_Push_To_Client_Function(String uid,
                                                              ArrayList<AccessoryDevicePushDataInfo> arraydevpushdatainfo) {
            Glog.E(logTag, "Toco+++++++receive_33_Device_Push_To_Client_Function---,UID:" + uid);
            if(arraydevpushdatainfo.get(0).status==1){

            }
        }

        @Override
        public void receive_32_Device_Push_To_Client_Function(String uid,
                                                              ArrayList<AccessoryDevicePushDataInfo> arraydevpushdatainfo) {
            Glog.E(logTag, "Toco+++++++receive_32_Device_Push_To_Client_Function---,UID:" + uid);
            if(arraydevpushdatainfo.get(0).status==1){

            }

        }

        @Override
        public void receive_27_28_AccessoryUpdate(String uid, int usCmd, Accessory[] pData) {
            Glog.E(logTag, "Toco+++++++receive_27_28_AccessoryUpdate---,UID:" + uid);

        }

        @Override
        public void receiveSensorAllType(String uid, ArrayList<Integer> arrayAll) {
            Glog.E(logTag, "Toco+++++++receiveSensorAllType---,UID:" + uid);

        }

        @Override
        public void receiveDeleteAccessory(String s, int i, int[] ints) {
            Glog.E(logTag, "Toco+++++++receiveDeleteAccessory---,UID:" + s);
        }
    };

    /**
     * Callers treat a null result as no gateway for that UID and then skip the row or the command.
     */
    TUTK_Gateway findGateway(String uid) {
        TUTK_Gateway gateway = null;

        gateway = AllDeviceList.getGatewayByUID(uid);

        return gateway;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result that carries a "delete" extra reloads the list; the request code and
        // result code are not checked.
        if (data != null && data.getExtras() != null) {
            if (data.getExtras().containsKey("delete")) {
                // Reloads with the single-type lookup for LIGHT, while the 3-second refresh uses
                // the list form of getAcclist.
                accessories = AllDeviceList.getAcclist(AccessoryType.LIGHT);
                adapter.notifyDataSetChanged();
                // If the last light was deleted on the adjusting screen, this screen closes too
                // and reports RESULT_OK to its caller.
                if (accessories.size() == 0) {
                    finishWithResult();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acty_light_list);
        initToolbar();
        // No accessories are loaded here; the list stays empty until onResume posts the first
        // refresh.
        initListView();
        // Both controllers report back through the listener fields declared near the end of the
        // class. Field initializers run at construction, so those fields are already set when
        // onCreate runs.
        searchDeviceWiFi = new SearchDeviceWiFi(this, searchDeviceWiFiListener);
        connetDeviceControl = new ConnetDeviceControl(this, connetDeviceListener);
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.lstLightingList);
        btnDel = (ImageButton) findViewById(R.id.btn_del);
        // The delete button acts only when at least one row is checked, and it asks for
        // confirmation in a themed dialog before syncAccessorys runs.
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除事件
                if (keySelected.size() != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Activity_Lighting_List.this, R.style.HoloAlertDialog));   //指定使用我们自定样式
                    TextView textView = new TextView(Activity_Lighting_List.this);
                    // Padding is 10 dp left and right and 20 dp top and bottom, converted to
                    // pixels; at a density of 2.0 that is 20 and 40 px.
                    textView.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()),
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),
                            (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
                    textView.setTextSize(20f);
                    textView.setText(getString(R.string.listView_Device_MENU_Remove));
                    builder.setView(textView);
                    builder.setPositiveButton(getString(R.string.btn_Ok), new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            // syncAccessorys also leaves edit mode. If no light is left
                            // afterwards, the screen closes with RESULT_OK.
                            syncAccessorys();
                            if (accessories.size() == 0) {
                                finishWithResult();
                            }
                        }
                    });
                    // Cancel only dismisses the dialog and keeps the current selection.
                    builder.setNegativeButton(getString(R.string.btn_Cancel), null);
                    builder.show();
                }
            }
        });
        // The adapter must exist before any refresh runs, because setListrner, updateEditMode and
        // the callbacks all notify it.
        adapter = new AccessoryAdapter();
        listView.setAdapter(adapter);
        // If fine location is not granted, it is requested once with request code 0; the screen
        // carries on without waiting for the answer.
        boolean accessCoarseLocation = EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (!accessCoarseLocation) {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_text_2), 0, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }
    /**
     * True while checkboxes and the delete bar are shown. While it is set, tapping a row body does
     * not open the settings screen.
     */
    private boolean editMode = false;
    private Button rightButton;

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.btn_back_selector);
        // Back navigation just finishes the screen, without setting a result.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.text_title)).setText(getString(R.string.activity_groupsetting_devicelist));
        rightButton = (Button) findViewById(R.id.btn_right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips edit mode, and updateEditMode then switches the button text
                // between select and Cancel.
                editMode = !editMode;
                updateEditMode();
            }
        });
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.select));
    }

    /**
     * Runs on each toggle and also after every data merge. The visibility checks make the slide
     * animation play only when the delete bar actually appears or disappears, not on every
     * refresh.
     */
    private void updateEditMode() {
        if (editMode) {
            if (btnDel.getVisibility() == View.GONE) {
                btnDel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
                btnDel.setVisibility(View.VISIBLE);
            }
            showRightButton(true, getString(R.string.btn_Cancel));
        } else {
            if (btnDel.getVisibility() == View.VISIBLE) {
                btnDel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
                btnDel.setVisibility(View.GONE);
            }
            showRightButton(true, getString(R.string.select));
            // Leaving edit mode drops all selections, so the next edit starts with every box
            // unchecked.
            keySelected.clear();
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Maps a connection status to its display text; any status not listed below returns "!".
     */
    public static String getConnectionStatusString(Context context, DevConnStatus devConnStatus) {
        String strStatus = "!";

        switch (devConnStatus) {
            case DevConnected:
                strStatus = context.getString(R.string.connConnected);
                break;
            case DevConnecting:
                strStatus = context.getString(R.string.connConnecting);
                break;
            case DevDisconnected:
                strStatus = context.getString(R.string.connDisconnect);
                break;
            case DevConntError:
                strStatus = context.getString(R.string.connError);
                break;
            case DevConntPwdError:
                strStatus = context.getString(R.string.connPwdError);
                break;
        }

        return strStatus;
    }

    /**
     * Bound to the refresh icon of each row, which is visible only while the gateway is not
     * connected. It picks a reconnection path from the device's stored database record.
     */
    class RefreshClickListener implements View.OnClickListener {
        String uid = null;
        TUTK_Gateway gateway = null;

        public RefreshClickListener(TUTK_Gateway gateway, String uid) {
            this.uid = uid;
            this.gateway = gateway;
        }

        public void onClick(View v) {
            DeviceBase mDeviceBase = null;
            try {
                // The record is looked up by device UID; if there is no record, the tap does
                // nothing.
                mDeviceBase = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", uid).findFirst();
                if (mDeviceBase != null) {
                    // A device that has been on an outside network is reconnected over the phone's
                    // own network: disconnect first, then connect with 3000 passed in. Without a
                    // connected network, only a toast appears.
                    if (mDeviceBase.ismIsNetwork()) {
                        Glog.E(logTag, "设备已连接过外网");
                        if (isNetworkAvailable()) {
                            Glog.E(logTag, "设备已连接过外网，正在重新连接--mDeviceBase.ismIsNetwork()");
                            gateway.disconnect();
                            gateway.connect(3000);
                        } else {
                            Glog.E(logTag, "设备已连接过外网，但是当前网络不行啊");
                            showToast("network errors");
                        }
                    } else {
                        Glog.E(logTag, "直连设备--deviceUid" + uid);
                        // A directly connected device needs its stored Wi-Fi SSID to be searched
                        // for; with an empty SSID the tap does nothing.
                        if (!TextUtils.isEmpty(mDeviceBase.getDevSSID())) {
                            Glog.E(logTag, "mDeviceBase.getDevSSID():" + mDeviceBase.getDevSSID());
                            Glog.E(logTag, "mDeviceBase.getDevPassword():" + mDeviceBase.getDevPassword());
                            searchDeviceWiFi.startSearch(mDeviceBase.getDevSSID());
                            // Remembered for connetWiFiSucceed, which connects this gateway once
                            // the phone has joined the device's Wi-Fi. A later tap on another row
                            // overwrites it.
                            mGateway = gateway;

                        }
                    }
                }
            } catch (DbException e) {
                // A database error only prints the stack trace; no message is shown to the user.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when any network reported by getAllNetworkInfo is in the CONNECTED state,
     * whatever its type. Returns false when the service or the array is missing.
     */
    public boolean isNetworkAvailable() {
        Context context = this;
        // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the toolbar layout. The null check
     * covers calls made before initToolbar.
     */
    protected void showRightButton(boolean bVisibility, String strText) {
        if (rightButton != null) {
            rightButton.setVisibility(bVisibility ? View.VISIBLE : View.INVISIBLE);
            rightButton.setText(strText);
        }
    }

    /**
     * Renders accessories as _Light_Item rows, each reused through its own tag. A row's look and
     * handlers follow its gateway's connection state and editMode.
     */
    private class AccessoryAdapter extends BaseAdapter {
        /**
         * Reset for each row in getView, so it only holds the gateway of the row currently being
         * built.
         */
        TUTK_Gateway currentGateway = null;

        @Override
        public int getCount() {
            return accessories.size();
        }

        @Override
        public Object getItem(int position) {
            return accessories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the ID, so IDs do not follow an accessory when accessories
            // is rebuilt in a new order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Accessory accessory = (Accessory) getItem(position);

            if (accessory != null) {
                currentGateway = null;
                currentGateway = findGateway(accessory.getUID());

                if (currentGateway != null) {
                    DeviceBase mDeviceBase = null;
                    try {
                        // This lookup only logs how the device is reached; nothing in the row
                        // depends on its result.
                        mDeviceBase = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", currentGateway.mstrUid).findFirst();
                        if (mDeviceBase != null) {
                            if (mDeviceBase.ismIsNetwork()) {
                                Glog.E(logTag, "设备已连接过外网，正在重新连接--mDeviceBase.ismIsNetwork()--position:" + position);
                            } else {
                                Glog.E(logTag, "直连设备--position:" + position);
                                if (!TextUtils.isEmpty(mDeviceBase.getDevSSID())) {
                                    Glog.E(logTag, "mDeviceBase.getDevSSID():" + mDeviceBase.getDevSSID());
                                    Glog.E(logTag, "mDeviceBase.getDevPassword():" + mDeviceBase.getDevPassword());
                                }
                            }
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    // The accessory gets the gateway's current control object before any command
                    // handler is bound for it.
                    if (currentGateway.mIotcHACtrl != null) {
                        accessory.setIotcHACtrl(currentGateway.mIotcHACtrl);
                    }
                    // Rows whose accessory has no known gateway are not filled in; a blank row is
                    // built for them when no convertView is given.
                    _Light_Item view;
                    // A new row stores itself as its tag, and a recycled convertView is read back
                    // from its tag.
                    if (convertView == null) {
                        view = new _Light_Item(getApplicationContext());
                        view.setTag(view);
                        convertView = view;
                    } else {
                        view = (_Light_Item) convertView.getTag();
                    }

                    if (view != null) {
                        // Edit mode swaps the power image for the checkbox.
                        if (editMode == true) {
                            view.setImgPowerShow(false);
                            view.setCbxShow(true);
                        } else {
                            view.setImgPowerShow(true);
                            view.setCbxShow(false);
                        }

                        String strConnStatus = getConnectionStatusString(Activity_Lighting_List.this, currentGateway.mConnStatus);

                        // Light class codes show the UID as the info text, and a TUTKGateway shows
                        // none. Other class codes leave the title text as it was.
                        if (currentGateway.musClassCode == ClassCode.TUTK_Light || currentGateway.musClassCode == ClassCode.Light_1_Dayang || currentGateway.musClassCode == ClassCode.Light_2_Dayang) {
                            view.setTitleStatusInfoString(currentGateway.mstrName, strConnStatus, currentGateway.mstrUid);
                        } else if (currentGateway.musClassCode == ClassCode.TUTKGateway) {
                            view.setTitleStatusInfoString(currentGateway.mstrName, strConnStatus, null);
                        }

                        // The refresh icon is hidden only when the status text equals the
                        // connected string, so every other status, including "!", offers a
                        // refresh.
                        if (strConnStatus.equals(getString(R.string.connConnected))) {
                            view.setImgRefreshShow(false);
                        } else {
                            view.setImgRefreshShow(true);
                        }
                        // Disconnected rows use the dimmed _d drawables. Connected rows use the
                        // stored picture when the record points to an existing file, and otherwise
                        // the default lit icon.
                        if (currentGateway.mConnStatus != DevConnStatus.DevConnected) {
                            view.setIconResources(R.drawable.btn_lighting_d);
                            view.setImgPowerBackgroundResource(R.drawable.btn_poweron_d);
                            view.setConnectionResources(R.drawable.icon_name_gr);

                        } else if (currentGateway.mConnStatus == DevConnStatus.DevConnected) {
                            view.setConnectionResources(R.drawable.icon_name_g);
                            DeviceBase base = null;
                            try {
                                base = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", currentGateway.mstrUid).findFirst();
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            if (base != null && base.getPic_filepath() != null) {
                                File imageFile = new File(base.getPic_filepath());
                                if (imageFile != null && imageFile.isFile() && imageFile.exists()) {
                                    // The file is passed to ImageLoader as a file URI, which it
                                    // loads into the row's image view.
                                    ImageLoader.getInstance().displayImage(Uri.fromFile(imageFile).toString(), view.getImg());
                                }
                            } else {
                                view.setIconResources(R.drawable.btn_lighting_n);
                            }

                        }

                    } else {
                        view.setConnectionResources(R.drawable.icon_name_r);
                    }
                    view.setImgRefreshOnClickListener(new RefreshClickListener(currentGateway, currentGateway.mstrUid));

                    // The old listener is removed before the checked state is set. Otherwise
                    // setCbxChecked on a recycled row would fire the listener bound for the
                    // previous accessory and change keySelected.
                    view.setCbxOnCheckedChangeListener(null);
                    // Example: the row for UID "DEV1" with AID 2 is checked when keySelected holds
                    // "DEV12".
                    view.setCbxChecked(keySelected.contains(accessory.getUID() + accessory.getAID()));
                    view.setCbxOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                keySelected.add(accessory.getUID() + accessory.getAID());
                            } else {
                                keySelected.remove(accessory.getUID() + accessory.getAID());
                            }

                            notifyDataSetChanged();
                        }
                    });
                    // Gives press feedback on the checkbox's parent, which must be a
                    // RelativeLayout or the cast throws: black at alpha 26 of 255 while pressed,
                    // cleared on up or cancel. DOWN and UP return false so the checkbox still gets
                    // the event. CANCEL falls through to default, and it and every other action
                    // return true.
                    view.setCbxOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    ((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(26, 0, 0, 0));
                                    break;

                                case MotionEvent.ACTION_UP:
                                    ((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
                                    break;

                                case MotionEvent.ACTION_CANCEL:
                                    ((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
                                default:
                                    return true;
                            }

                            return false;
                        }
                    });
                    try {
                        if (currentGateway.mConnStatus == DevConnStatus.DevConnected) {
                            // The power image shows "on" only when the open status equals 1.
                            view.setImgPowerBackgroundResource((accessory.getLightingOpenStatus() == 1) ? R.drawable.btn_poweron_n : R.drawable.btn_poweroff_n);
                            // The bar starts at the accessory's brightness. A new brightness is
                            // sent once, when the user lets go, not while dragging.
                            view.setSeekBarProgressChangeListener(accessory.getBrightness(), new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                                }

                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {

                                    try {
                                        accessory.sendChangeBrightness(seekBar.getProgress());
                                    } catch (NoSuchMethodException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            // Disconnected rows show progress 0 and get no seek listener.
                            view.setSeekBarProgressChangeListener(0, null);
                        }
                    }catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    // Power and body clicks are bound only for connected gateways; otherwise they
                    // are cleared, so a recycled row keeps no handler from its previous accessory.
                    if (currentGateway.mConnStatus == DevConnStatus.DevConnected) {
                        // Lighting Open/Close
                        view.setImgPowerOnClickListener(new ItemCommandListener(position, 1));

                        // Enter Setting
                        if (editMode) {
                            // In edit mode a body tap does nothing, so checking rows never opens
                            // the settings screen; outside edit mode it sends command 0.
                            view.setItemInfoBodyOnClickListener(null);
                        } else {
                            view.setItemInfoBodyOnClickListener(new ItemCommandListener(position, 0));
                        }

                        // The same press feedback as the checkbox, applied to the body view
                        // itself.
                        view.setItemInfoBodyOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_DOWN:
                                        v.setBackgroundColor(Color.argb(26, 0, 0, 0));
                                        break;

                                    case MotionEvent.ACTION_UP:
                                        v.setBackgroundColor(Color.argb(0, 0, 0, 0));
                                        break;

                                    case MotionEvent.ACTION_CANCEL:
                                        v.setBackgroundColor(Color.argb(0, 0, 0, 0));
                                    default:
                                        return true;
                                }

                                return false;
                            }
                        });
                    } else {
                        view.setImgPowerOnClickListener(null);
                        view.setItemInfoBodyOnClickListener(null);
                        view.setItemInfoBodyOnTouchListener(null);
                    }
                }
            }

            // Also reached for a null accessory or one without a known gateway; a recycled
            // convertView is returned as it was.
            if (convertView == null) {
                _Light_Item emptyView = new _Light_Item(getApplicationContext());
                emptyView.setTag(emptyView);
                convertView = emptyView;
            }
            return convertView;
        }
    }

    /**
     * Handles row taps by position and command: 1 toggles power, 0 opens the adjusting screen, and
     * 2 does nothing for any class code.
     */
    private class ItemCommandListener implements View.OnClickListener {
        private final int position;
        private final int commandId;

        public ItemCommandListener(int position, int commandId) {
            this.position = position;
            this.commandId = commandId;
        }

        @Override
        public void onClick(View v) {
            Glog.D(logTag, "DeviceListItem_OnClickListener ..." + "mnPos:" + position + " mnCmdId:" + commandId);

            // The position is resolved against accessories at click time, so it names whatever
            // sits at that index in the current list.
            Accessory accessory = accessories.get(position);
            TUTK_Gateway currentGateway = findGateway(accessory.getUID());

            if (currentGateway != null) {
                switch (commandId) {

                    case 1:
                        switch (currentGateway.musClassCode) {
                            // Gateways with any other class code ignore the command.
                            case TUTK_Light:
                            case TUTKGateway:
                            case Light_1_Dayang:
                            case Light_2_Dayang:
                                if (accessory.getType() == AccessoryType.LIGHT
                                        || accessory.getType() == AccessoryType.Light_1_Dayang
                                        || accessory.getType() == AccessoryType.Light_2_Dayang) {
                                    accessory.setIotcHACtrl(currentGateway.mIotcHACtrl);
                                    try {
                                        // Toggles the light: an open status of 1 sends 0, and any
                                        // other value sends 1.
                                        accessory.sendChangeLightingOpenStatus((accessory.getLightingOpenStatus() == 1) ? 0 : 1);
                                    } catch (NoSuchMethodException e) {
                                        e.printStackTrace();
                                    }
                                }
                                break;
                        }
                        break;

                    case 0:
                        switch (currentGateway.musClassCode) {
                            case TUTK_Light:
                            case TUTKGateway:
                            case Light_1_Dayang:
                            case Light_2_Dayang:
                                // Identifies the gateway and accessory for
                                // Activity_Lighting_Adjusting; the class code travels as a short
                                // and the type as its numeric ID. That screen can report a
                                // deletion back through onActivityResult.
                                Bundle bundleLight = new Bundle();
                                bundleLight.putString("dev_uid", currentGateway.mstrUid);
                                bundleLight.putString("dev_name", currentGateway.mstrName);
                                bundleLight.putString("dev_password", currentGateway.mstrPwd);
                                bundleLight.putShort("dev_classcode", (short) currentGateway.musClassCode.getValue());
                                bundleLight.putInt("accessoryAID", accessory.getAID());
                                bundleLight.putInt("accessoryType", accessory.getType().getTypeID());

                                Intent intent = new Intent();
                                intent.putExtras(bundleLight);
                                intent.setClass(Activity_Lighting_List.this, Activity_Lighting_Adjusting.class);
                                startActivityForResult(intent, REQUESTCODE_LIGHTING_ADJUSTING);
                                break;
                        }
                        break;

                    case 2:
                        switch (currentGateway.musClassCode) {
                            case TUTKGateway:
                                break;

                            case TUTK_Light:
                            case Light_1_Dayang:
                            case Light_2_Dayang:
                                break;
                        }
                        break;
                }
            }
        }
    }

    /**
     * Rebuilds the list from the global LIGHT accessories and hooks this screen's listeners onto
     * each accessory's gateway, then asks it for all LIGHT accessories; accessories whose gateway
     * getGatewayByUID does not find are skipped.
     */
    protected void setListrner() {
        // Clears the previous list object before the reference is replaced by a fresh lookup.
        accessories.clear();
        ArrayList<AccessoryType> acclists = new ArrayList<AccessoryType>();
        acclists.add(AccessoryType.LIGHT);
        accessories = AllDeviceList.getAcclist(acclists);
        Glog.E(logTag, "Light-----setListrner-----accList:" + accessories.size());
        Glog.E(logTag, "Light-----setListrner-----mAccessoryList:" + AllDeviceList.mAccessoryList.size());

        if (accessories != null && accessories.size() != 0) {

            for (int i = 0; i < accessories.size(); i++) {
                TUTK_Gateway gateway = AllDeviceList.getGatewayByUID(accessories.get(i).getUID());
                if (gateway == null) {
                    continue;
                }
                // Assigning these fields replaces any listener set before, so callbacks from these
                // gateways now reach this screen.
                gateway.listener = _iclr_Dev;
                gateway.delegate_Gateway_Sensor = _iclrGateWay_Sensor;
                accessories.get(i).setIotcHACtrl(gateway.mIotcHACtrl);
                // The request is sent once per accessory, so a gateway with several lights is
                // asked several times on each refresh.
                gateway.cmd24GetAllAccessory(AccessoryType.LIGHT);
            }
        }
        // Runs every 3 seconds while resumed, so the list is redrawn on each pass even when no
        // callback arrives.
        adapter.notifyDataSetChanged();
    }

    /**
     * A self-rescheduling refresh: each run calls setListrner and posts itself again 3000 ms
     * later. onResume starts it and onStop removes it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setListrner();
            handler.postDelayed(runnable, 3000);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the accessory objects this screen holds back to the global list after the base
        // class has run its own teardown.
        syncLightAccessories();
    }

    /**
     * Writes this screen's accessory objects back into AllDeviceList.mAccessoryList for the three
     * light types. Global entries with no matching local one stay as they are, and local ones
     * without a global slot are not added.
     */
    void syncLightAccessories() {
        for (int i = 0; i < AllDeviceList.mAccessoryList.size(); i++) {
            if (AllDeviceList.mAccessoryList.get(i).getType().equals(AccessoryType.LIGHT)
                    || AllDeviceList.mAccessoryList.get(i).getType().equals(AccessoryType.Light_1_Dayang)
                    || AllDeviceList.mAccessoryList.get(i).getType().equals(AccessoryType.Light_2_Dayang)) {
                for (int j = 0; j < accessories.size(); j++) {
                    // A slot matches when both the UID text and the AID are equal.
                    if (TextUtils.equals(AllDeviceList.mAccessoryList.get(i).getUID(), accessories.get(j).getUID())
                            && AllDeviceList.mAccessoryList.get(i).getAID() == accessories.get(j).getAID()) {
                        AllDeviceList.mAccessoryList.set(i, accessories.get(j));
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first keeps a single refresh chain even if onResume runs again without an
        // onStop in between; the first refresh runs right away.
        handler.removeCallbacks(runnable);
        handler.post(runnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops polling while the screen is hidden; accessories stays as last loaded.
        handler.removeCallbacks(runnable);
    }

    void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Wi-Fi search results for RefreshClickListener. On a match, a progress dialog opens and
     * ConnetDeviceControl joins that network; failure and timeout show the same no-device message.
     */
    private SearchDeviceWiFiListener searchDeviceWiFiListener = new SearchDeviceWiFiListener() {
        @Override
        public void searchSucceed(ScanResult scanResult) {
            showDialog();
            Glog.E(logTag, "WiFi----Succeed-------------searchSucceed");
            connetDeviceControl.straConnet(scanResult);
        }

        @Override
        public void searchFailure() {
            showToast(getString(R.string.text_no_device));
        }

        @Override
        public void searchTimeOut() {
            showToast(getString(R.string.text_no_device));
        }
    };
    /**
     * The gateway waiting for a Wi-Fi join; RefreshClickListener sets it and connetWiFiSucceed
     * reads it.
     */
    private TUTK_Gateway mGateway = null;
    /**
     * Outcomes of the Wi-Fi join; every failure closes the dialog and shows the same error text.
     */
    private ConnetDeviceListener connetDeviceListener = new ConnetDeviceListener() {
        @Override
        public void getUidFailure() {
            dismissDialog();
            showToast(getString(R.string.error_text_1));
        }

        @Override
        public void connetTimeOut() {
            dismissDialog();
            showToast(getString(R.string.error_text_1));
        }

        @Override
        public void connetFailure() {
            dismissDialog();
            showToast(getString(R.string.error_text_1));
        }

        @Override
        public void connetWiFiSucceed() {

            // The dialog stays up 3 seconds longer after the Wi-Fi join while the gateway
            // connects.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            }, 3000);
            Glog.E(logTag, "WiFi----Succeed-------------connetWiFiSucceed");
            // This is the gateway from the last RefreshClickListener tap that started a search.
            if (mGateway != null) {
                mGateway.connect(3000);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                 markOtherDevicesDisconnected(mGateway.mstrUid);
                }
            });

        }

        @Override
        public void toEnterDevicePassword(String uid) {
        }
    };

    /**
     * Marks every TUTK_Light device except the given UID as disconnected, then redraws. Devices of
     * other class codes, including the Dayang lights, keep their status.
     */
    private void markOtherDevicesDisconnected(String uid) {
        List<SmartDevBase> sdBlist = AllDeviceList.getSDBlistByClassCode(ClassCode.TUTK_Light);
        if (sdBlist != null) {
            for (SmartDevBase sb : sdBlist) {
                if (!sb.mstrUid.equals(uid)) {
                    sb.mConnStatus = DevConnStatus.DevDisconnected;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Deletes every accessory whose key is in keySelected: the gateway is told to delete it, it is
     * removed locally and globally, and the database is updated before edit mode is left. Example:
     * with (U1,0),(U1,1) and keys "U10" and "U11", index 0 matches and is removed, i steps back,
     * and the shifted (U1,1) matches on the next pass.
     */
    private void syncAccessorys() {
        Glog.E(logTag, "syncAccessorys-----");
        // Edit mode is on while the delete bar can be used, so this flip turns it off;
        // updateEditMode at the end applies the change and clears keySelected.
        editMode = !editMode;
        // Devices are dropped from the device list after the loop, so a second selected accessory
        // of the same gateway still finds its gateway.
        List<String> removedUids = new ArrayList<String>();
        for (int i = 0; i < accessories.size(); i++) {
            for (int j = 0; j < keySelected.size(); j++) {

                Accessory accessory = accessories.get(i);
                String key = accessory.getUID() + accessory.getAID();
                if ((key).equals(keySelected.get(j))) {
                    TUTK_Gateway currentGetway = findGateway(accessory.getUID());
                    if (currentGetway != null) {
                        // The delete command carries a count of 1 followed by the single AID.
                        currentGetway.cmd20DeleteAccessoryItems(1, new int[]{accessory.getAID()});
                    }
                    accessories.remove(accessory);
                    AllDeviceList.deleAccItem(accessory);
                    // An accessory with AID 0 also drops its gateway's connection.
                    if (accessory.getAID() == 0 && currentGetway != null) {
                        currentGetway.disconnect();
                    }
                    TUTK_Gateway currentGateway = AllDeviceList.getGatewayByUID(accessory.getUID());
                    DeviceBase mDeviceBase = null;
                    try {
                        mDeviceBase = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", accessory.getUID()).findFirst();
                        if (mDeviceBase != null) {
                            Glog.E(logTag, mDeviceBase.toString());
                            // -1 marks the stored record as having no accessory.
                            mDeviceBase.setAccessoryAid(-1);
                            mDeviceBase.setAccessoryType(-1);
                            mDeviceBase.setmIsHaveAccessory(false);
                            // For anything but a TUTKGateway the device record itself is deleted,
                            // its group count lowered and a push unmapping requested; for a
                            // gateway, or one no longer listed, only the accessory fields are
                            // reset and the record kept.
                            if (currentGateway != null && currentGateway.musClassCode != ClassCode.TUTKGateway) {
                                GroupType mGroupType = BaseApplication.getDbManager().selector(GroupType.class).where("deviceType", "=", mDeviceBase.getDeviceType()).findFirst();
                                if (mGroupType != null) {
                                    Glog.E(logTag, mGroupType.toString());
                                    mGroupType.subtractDevNumber();
                                    Glog.E(logTag, "---mGroupType!=null--subtractDevNumber()---mGroupType.getDevNumber():" + mGroupType.getDevNumber());
                                    // The group row is deleted once its count reaches zero or
                                    // less: a count of 1 becomes 0 and the group goes, while 3
                                    // becomes 2 and is saved.
                                    if (mGroupType.getDevNumber() <= 0) {
                                        BaseApplication.getDbManager().delete(mGroupType);
                                    } else {
                                        BaseApplication.getDbManager().saveOrUpdate(mGroupType);
                                    }
                                }
                                boolean pushMode = SharedPreUtils.getInstance(Activity_Lighting_List.this).getPushMode();
                                Intent intentPush = new Intent(Activity_Lighting_List.this, TutkIntentService.class);
                                intentPush.putExtra("url", CommonTUTKPush.getRemoveMappingUrl(Activity_Lighting_List.this, pushMode, mDeviceBase.getDevUID()));
                                // The unmapping request runs in TutkIntentService with a URL built
                                // from the stored push mode and the device UID.
                                startService(intentPush);
                                Glog.E(logTag, "syncAccessorys-----delete" + mDeviceBase.getDevUID());
                                BaseApplication.getDbManager().delete(mDeviceBase);
                            } else {
                                BaseApplication.getDbManager().saveOrUpdate(mDeviceBase);
                            }
                        }

                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // One UID is added per deleted accessory, so a gateway with two deleted lights
                    // is dropped twice.
                    removedUids.add(accessory.getUID());
                    // the next accessory has moved into index i, so check it again
                    i--;
                    break;
                }
            }
        }
        for (String uid : removedUids) {
            AllDeviceList.deleDeviceByUID(uid);
        }
        updateEditMode();
    }

}
