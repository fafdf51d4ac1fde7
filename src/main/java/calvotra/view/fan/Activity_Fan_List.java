/*
 * Lists the fan accessories from the shared AllDeviceList, one row each, with switches for fan
 * power and light, the connection state of each accessory's gateway, and an edit mode for choosing
 * rows to delete. While the activity is resumed, a Handler runs setListrner every 3000 ms. It
 * reloads the FAN accessories, registers the activity as listener on each gateway and asks each
 * gateway for its FAN accessories again. Gateway callbacks then merge the replies into accessories
 * on the UI thread and redraw the list. A refresh tap either reconnects over the network or
 * searches for and joins the device's Wi-Fi before connecting the pending gateway. On destroy, the
 * edited accessory objects are written back into the global list.
 */
package calvotra.view.fan;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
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
import calvotra.widget.serve.CommonTUTKPush;

/**
 * Serves as both the smart-device listener and the gateway sensor delegate for every gateway that
 * setListrner visits, so connection changes and accessory replies for those gateways arrive here.
 */
public class Activity_Fan_List extends BaseActivity implements IRegisterGatewaySensorListener, IRegisterSmartDevListener {
    /**
     * Toggled by the right toolbar button and by deleteSelectedAccessories; getView reads it to
     * swap the switches for checkboxes.
     */
    private boolean editMode = false;
    private String logTag = "Activity_Fan_List";
    private ListView listView;

    private ImageButton deleteButton;
    private Button rightButton;
    /**
     * Keys are the accessory UID followed by its AID as decimal text, so UID "ABC" with AID 2
     * gives "ABC2". The checkboxes fill this list, deleteSelectedAccessories reads it, and
     * updateEditState empties it whenever edit mode is left.
     */
    ArrayList<String> selectedKeys = new ArrayList<String>();
    /**
     * Backs the adapter directly. setListrner, onActivityResult and both merge callbacks assign a
     * new list to this field, so no code may keep a reference to an older list and expect it to
     * change.
     */
    List<Accessory> accessories = new ArrayList<Accessory>();

    private SearchDeviceWiFi searchDeviceWiFi = null;//wifi搜索设备
    private ConnetDeviceControl connectDeviceControl = null;//wifi连接设备

    public static final int REQUESTCODE_FAN_ADJUSTING = 12;
    /**
     * Assigned in onCreate, before onResume posts the first refresh; the refresh, the callbacks
     * and the checkbox listener all redraw through this static reference.
     */
    public static Activity_Fan_List.FanListAdapter fanDeviceListAdapter;

    /**
     * Light brightness sent when the light is switched on from 0. Each switch-off stores the
     * current level here, so it stays 3 only until the light is first turned off.
     */
    private int savedBrightness = 3;

    /**
     * Created with the activity on the main thread, so every runnable posted to it runs on the UI
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Reposts itself after each run. One post from onResume keeps a 3000 ms reload cycle going
     * until onStop removes it.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {

            setListrner();

            handler.postDelayed(refreshRunnable, 3000);
        }
    };

    Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            fanDeviceListAdapter.notifyDataSetChanged();
        }
    };


    /**
     * Set by RefreshClickListener when a direct Wi-Fi search starts; connetWiFiSucceed later
     * connects this gateway and marks the other devices disconnected.
     */
    private TUTK_Gateway pendingGateway = null;

    /**
     * Receives the Wi-Fi search result. A found access point opens the progress dialog and goes to
     * connectDeviceControl, whose outcome comes back through connectListener.
     */
    private SearchDeviceWiFiListener searchListener=new SearchDeviceWiFiListener() {
        @Override
        public void searchSucceed(ScanResult result) {
            showDialog();
            Glog.E(logTag,"WiFi----Succeed-------------searchSucceed");

            // The dialog opened above stays up until one of connectListener's callbacks dismisses
            // it.
            connectDeviceControl.straConnet(result);
        }

        @Override
        public void searchFailure() {
            // A search failure and a timeout give the same toast, and neither one opens the
            // dialog.
            showToast(getString(R.string.text_no_device));

        }

        @Override
        public void searchTimeOut() {

            showToast(getString(R.string.text_no_device));

        }
    };

    /**
     * Each failure callback dismisses the progress dialog and shows the same error text. Success
     * keeps the dialog up a while longer.
     */
    private ConnetDeviceListener connectListener=new ConnetDeviceListener() {
        @Override
        public void connetFailure() {
            dismissDialog();
            showToast(getString(R.string.error_text_1));

        }

        @Override
        public void connetTimeOut() {
            dismissDialog();
            showToast(getString(R.string.error_text_1));
        }

        @Override
        public void connetWiFiSucceed() {
            // The dialog stays visible for 3000 ms after the phone joins the device's Wi-Fi, while
            // the gateway connection below starts.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                }
            }, 3000);
            Glog.E(logTag,"WiFi----Succeed-------------connetWiFiSucceed");
            if (pendingGateway!=null) {
                // Connects the gateway whose refresh tap started the search.
                pendingGateway.connect(3000);
            }

            // Runs on the UI thread because disconnectOtherDevices redraws the list.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    disconnectOtherDevices(pendingGateway.mstrUid);
                }
            });

        }

        @Override
        public void toEnterDevicePassword(String sStrUid) {

        }

        @Override
        public void getUidFailure() {
            dismissDialog();
            showToast(getString(R.string.error_text_1));

        }
    };


    /**
     * Sets the in-memory status of every Fragrance_Lamp device whose UID differs from the given
     * one to DevDisconnected, then redraws. It only changes mConnStatus and calls no disconnect on
     * those devices. If the class lookup returns null, the loop is skipped but the list still
     * redraws.
     */
    private void disconnectOtherDevices(String mstrUid) {
        List<SmartDevBase> deviceList = AllDeviceList.getSDBlistByClassCode(ClassCode.Fragrance_Lamp);
        if (deviceList != null) {
            for (SmartDevBase device : deviceList) {
                if (!device.mstrUid.equals(mstrUid)) {
                    device.mConnStatus = DevConnStatus.DevDisconnected;
                }
            }
        }
        fanDeviceListAdapter.notifyDataSetChanged();
    }


    /**
     * Initialize toolbar
     */
    private void initToolbar() {
        // Replaces the toolbar title with an empty string so that only the separate text_title
        // view shows a title; the back arrow finishes the activity.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.btn_back_selector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textView = (TextView)findViewById(R.id.text_title);
        textView.setText(getString(R.string.activity_groupsetting_devicelist));
        // This literal replaces the string resource set on the line above, so the title always
        // reads "Fan & Light".
        textView.setText("Fan & Light");

        rightButton = (Button) findViewById(R.id.btn_right);
        // Each tap flips edit mode. updateEditState then shows or hides the delete button, sets
        // this button's text and, on leaving edit mode, clears the selection.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMode = !editMode;

                updateEditState();
            }
        });
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.select));


    }

    /**
     * Runs from the delete dialog while in edit mode, so the flip below leaves edit mode. For each
     * accessory whose UID+AID key is selected, it asks the gateway to delete that AID, removes the
     * accessory from the local and global lists and removes its device by UID. It then updates the
     * stored DeviceBase record. The updateEditState call at the end clears selectedKeys and
     * redraws.
     */
    private void deleteSelectedAccessories() {
        editMode = !editMode;
        // The outer loop walks accessories and the inner loop walks the keys. A match removes the
        // accessory, and the j-- and break below make the outer loop recheck the same index, which
        // now holds the next accessory.
        for (int j=0; j<accessories.size(); j++) {
            for (int i = 0; i < selectedKeys.size(); i++) {
                Accessory acc = accessories.get(j);
                if ((acc.getUID()+acc.getAID()).equals(selectedKeys.get(i))) {
                    TUTK_Gateway gw = getGateway(acc.getUID());
                    // Sends a count of 1 with a one-element array holding this accessory's AID.
                    gw.cmd20DeleteAccessoryItems(1, new int[]{acc.getAID()});
                    accessories.remove(acc);
                    AllDeviceList.deleAccItem(acc);
                    // An accessory with AID 0 also disconnects its gateway.
                    if (acc.getAID()==0)
                        gw.disconnect();

                    // Fetched before deleDeviceByUID runs on the same UID; its class code decides
                    // below whether the stored record is deleted or kept.
                    TUTK_Gateway gatewayByUID = AllDeviceList.getGatewayByUID(acc.getUID());
                    AllDeviceList.deleDeviceByUID(acc.getUID());
                    try {
                        DeviceBase mDeviceBase = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", acc.getUID()).findFirst();
                        if (mDeviceBase!=null) {
                            Glog.E(logTag, mDeviceBase.toString());

                            // Clears the accessory fields of the record: AID and type become -1
                            // and the has-accessory flag becomes false.
                            mDeviceBase.setAccessoryAid(-1);
                            mDeviceBase.setAccessoryType(-1);
                            mDeviceBase.setmIsHaveAccessory(false);

                            // For a device that is not a TUTKGateway, the group count is lowered,
                            // push-mapping removal is requested and the record is deleted. A
                            // TUTKGateway keeps its record with the accessory fields cleared.
                            if(gatewayByUID.musClassCode!= ClassCode.TUTKGateway) {
                                GroupType mGroupType = BaseApplication.getDbManager().selector(GroupType.class).where("deviceType", "=", mDeviceBase.getDeviceType()).findFirst();//同步减去一个分类下配件的个数
                                if (mGroupType!=null) {
                                    Glog.E(logTag, mGroupType.toString());
                                    // The count is lowered by one; a result of 0 or less deletes
                                    // the GroupType row, otherwise it is saved. For example, 1
                                    // becomes 0 and the row is deleted, while 3 becomes 2 and the
                                    // row is saved.
                                    mGroupType.subtractDevNumber();
                                    Glog.E(logTag,"---mGroupType!=null--subtractDevNumber()---mGroupType.getDevNumber():"+mGroupType.getDevNumber());
                                    if (mGroupType.getDevNumber() <= 0) {
                                        BaseApplication.getDbManager().delete(mGroupType);
                                    } else {
                                        BaseApplication.getDbManager().saveOrUpdate(mGroupType);
                                    }
                                }

                                /*--------tutk推送删除映射-------------------*/
                                boolean isSpecialVehicle=SharedPreUtils.getInstance(Activity_Fan_List.this).getPushMode();
                                // The stored push mode chooses the form of the removal URL, and
                                // TutkIntentService receives that URL as its "url" extra.
                                Intent intent_ts=new Intent(Activity_Fan_List.this, TutkIntentService.class);
                                intent_ts.putExtra("url", CommonTUTKPush.getRemoveMappingUrl(Activity_Fan_List.this,isSpecialVehicle,mDeviceBase.getDevUID()));
                                startService(intent_ts);

                                Glog.E(logTag,"syncAccessorys-----delete"+mDeviceBase.getDevUID());

                                BaseApplication.getDbManager().delete(mDeviceBase);
                            }else{
                                BaseApplication.getDbManager().saveOrUpdate(mDeviceBase);
                            }

                        }
                    } catch (DbException e) {
                        // A DbException only prints its trace; the gateway command and the
                        // in-memory removals above have already happened.
                        e.printStackTrace();
                    }

                    // the list shifted down by one, so check the new item at this position again
                    j--;
                    break;
                }
            }
        }

        // editMode is false by now, so this hides the delete button, clears selectedKeys and
        // redraws.
        updateEditState();
    }

    /**
     * Reads the activity's accessories field directly, so a reassigned list takes effect at the
     * next notifyDataSetChanged; an item's id is its position.
     */
    private class FanListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return accessories.size();
        }

        @Override
        public Object getItem(int nPos) {
            return accessories.get(nPos);
        }

        @Override
        public long getItemId(int nPos) {
            return nPos;
        }

        /**
         * Returns the recycled view unchanged when the accessory or its gateway is missing, so
         * that row keeps its previous content; without one, a blank row is built for a missing
         * gateway. New rows are built as _Fan_Item and tag themselves, so getTag recovers the item.
         */
        @Override
        public View getView(int nPos, View v, ViewGroup parent) {
            final Accessory accessory = (Accessory) getItem(nPos);
            if( accessory== null )
                return v;
            TUTK_Gateway gateway = getGateway(accessory.getUID());
            if( gateway == null ) {
                if (v == null) {
                    v = new _Fan_Item(getApplicationContext());
                    v.setTag(v);
                }
                return v;
            }

            // Gives the accessory its gateway's current control object before its status getters
            // and send methods are used.
            if( gateway.mIotcHACtrl != null)
                accessory.setIotcHACtrl(gateway.mIotcHACtrl);

            _Fan_Item item;

            if (v == null){
                v = new _Fan_Item(getApplicationContext());
                item = (_Fan_Item) v;
                item.setTag(item);
            }
            else {
                // A recycled row carries itself as its tag, which is set where rows are created.
                item = (_Fan_Item) v.getTag();
            }
            if( item == null )
                return v;

            // Edit mode hides the fan switch, the light switch and the more image and shows the
            // checkbox; normal mode does the opposite.
            if (editMode){
                item.setFanShow(false);
                item.setLightShow(false);
                item.setImgMoreShow(false);
                item.setCbxShow(true);
            }else {
                item.setFanShow(true);
                item.setLightShow(true);
                item.setImgMoreShow(true);
                item.setCbxShow(false);
            }

            String strStatusInfo = getConnectionStatusString(Activity_Fan_List.this, gateway.mConnStatus);

            // FAN gateways show their UID and TUTKGateway gateways pass null; for any other class
            // code neither branch runs and the title is left unchanged.
            if (gateway.musClassCode == ClassCode.FAN)
                item.setTitleStatusInfoString(gateway.mstrName, strStatusInfo, gateway.mstrUid);
            else if (gateway.musClassCode == ClassCode.TUTKGateway)
                item.setTitleStatusInfoString(gateway.mstrName, strStatusInfo, null);

            // The text is compared with the connected string because getConnectionStatusString
            // returns that resource only for DevConnected, so the refresh icon shows in every
            // other state.
            if (strStatusInfo.equals(getString(R.string.connConnected)))
                item.setImgRefreshShow(false);
            else
                item.setImgRefreshShow(true);

            // A gateway that is not connected gets the grey icon and both switches drawn off,
            // whatever the accessory reports.
            if (gateway.mConnStatus != DevConnStatus.DevConnected) {
                item.setIconResources(R.drawable.icon_fl_list_d);
                item.setImgPowerLightBackgroundResource(R.drawable.btn_swich_off);
                item.setImgPowerFanBackgroundResource(R.drawable.btn_swich_off);
                item.setConnectionResources(R.drawable.icon_name_gr);
            }
            else if(gateway.mConnStatus == DevConnStatus.DevConnected) {
                item.setConnectionResources(R.drawable.icon_name_g);

      /*显示原图*/
                DeviceBase mDeviceBase=null;
                try {
                    // Looks up the device record on every bind. No record or no picture path gives
                    // the default icon, while an existing file is loaded by ImageLoader into the
                    // row's image. A path that is not an existing file leaves the image unchanged.
                    mDeviceBase = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", gateway.mstrUid).findFirst();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if(mDeviceBase==null||mDeviceBase.getPic_filepath()==null){
                    item.setIconResources(R.drawable.icon_fl_list_n);
                }else{
                    File file = new File(mDeviceBase.getPic_filepath());
                    if(file!=null && file.isFile() && file.exists()){
                        ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), item.getImg());
                    }
                }

            }
            else {
                item.setConnectionResources(R.drawable.icon_name_r);
            }

            // A new listener is bound each time, capturing this row's gateway and its UID.
            item.setImgRefreshOnClickListener(new RefreshClickListener(gateway, gateway.mstrUid));

            // The old listener is removed first so that setting the checked state for this
            // position cannot fire the listener a recycled row kept for another accessory and
            // change that accessory's key.
            item.setCbxOnCheckedChangeListener(null);
            item.setCbxChecked(selectedKeys.contains(accessory.getUID()+accessory.getAID()));
            item.setCbxOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        // Adds or removes this row's UID+AID key, then redraws so every row
                        // reflects the selection.
                        selectedKeys.add(accessory.getUID()+accessory.getAID());
                    }else {
                        selectedKeys.remove(accessory.getUID()+accessory.getAID());
                    }

                    fanDeviceListAdapter.notifyDataSetChanged();
                }
            });

            // Shades the checkbox's parent layout with black at alpha 26 of 255 while pressed.
            // DOWN and UP return false, so the checkbox still receives them; CANCEL and any other
            // action return true and are consumed.
            item.setCbxOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            ((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(26, 0, 0, 0));
                            return false;

                        case MotionEvent.ACTION_UP:
                            ((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
                            return false;

                        case MotionEvent.ACTION_CANCEL:
                            ((RelativeLayout) v.getParent()).setBackgroundColor(Color.argb(0, 0, 0, 0));
                            break;
                        default:
                            break;
                    }

                    return true;
                }
            });

            try {
                // Only a connected gateway shows real states; a status of 0 draws the switch off
                // and any other value draws it on.
                if(gateway.mConnStatus == DevConnStatus.DevConnected) {
                    item.setImgPowerFanBackgroundResource(
                            accessory.getFanOpenStatus() == 0 ? R.drawable.btn_swich_off : R.drawable.btn_swich_on);
                    item.setImgPowerLightBackgroundResource(
                            accessory.getLightBrightness() == 0 ? R.drawable.btn_swich_off : R.drawable.btn_swich_on);

                }

                } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            }

            // Clicks are wired only while connected. Command 0 opens the detail screen and is
            // dropped in edit mode, 1 toggles the fan and 2 toggles the light.
            if(gateway.mConnStatus == DevConnStatus.DevConnected) {
                item.setImgPowerFanOnClickListener(new FanItemClickListener(nPos, 1));
                item.setImgPowerLightOnClickListener(new FanItemClickListener(nPos, 2));
                if (editMode)
                    item.setItemInfoBodyOnClickListener(null);
                else
                    item.setItemInfoBodyOnClickListener(new FanItemClickListener(nPos, 0));

                // Same pressed shading as the checkbox, applied to the row body itself.
                item.setItemInfoBodyOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        switch (motionEvent.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                view.setBackgroundColor(Color.argb(26, 0, 0, 0));
                                return false;

                            case MotionEvent.ACTION_UP:
                                view.setBackgroundColor(Color.argb(0, 0, 0, 0));
                                return false;

                            case MotionEvent.ACTION_CANCEL:
                                view.setBackgroundColor(Color.argb(0, 0, 0, 0));
                                break;
                            default:
                                break;
                        }

                        return true;
                    }
                });
            }else {
                // Removes all listeners so a disconnected row, recycled or not, cannot send
                // commands.
                item.setImgPowerLightOnClickListener(null);
                item.setImgPowerFanOnClickListener(null);
                item.setItemInfoBodyOnClickListener(null);
                item.setItemInfoBodyOnTouchListener(null);
            }

            return v;

        }
    }

    /**
     * Maps a connection status to its string resource, and a status not listed here gives "!". A
     * null status throws NullPointerException from the enum switch.
     */
    public static String getConnectionStatusString(Context activity, DevConnStatus nConnStatus) {
        String strConnetStatus = "!";
        switch (nConnStatus) {
            case DevDisconnected:
                strConnetStatus = activity.getString(R.string.connDisconnect);
                break;

            case DevConntPwdError:
                strConnetStatus = activity.getString(R.string.connPwdError);
                break;

            case DevConnected:
                strConnetStatus = activity.getString(R.string.connConnected);
                break;

            case DevConntError:
                strConnetStatus = activity.getString(R.string.connError);
                break;

            case DevConnecting:
                strConnetStatus = activity.getString(R.string.connConnecting);
                break;
        }

        return strConnetStatus;
    }

    /**
     * Returns whatever AllDeviceList holds for the UID; getView, FanItemClickListener and
     * connectionStatusChanged check the result for null.
     */
    TUTK_Gateway getGateway(String uid) {
        return AllDeviceList.getGatewayByUID(uid);
    }

    /**
     * Runs on the UI thread every 3000 ms. It replaces accessories with the current FAN
     * accessories from the global list and points each accessory's gateway callbacks at this
     * activity. It then asks that gateway for all FAN accessories, so a gateway with several
     * accessories is asked once per accessory. Accessories without a gateway are kept but skipped
     * here.
     */
    protected void setListrner(){
        accessories.clear();
        ArrayList<AccessoryType> accessoryTypes = new ArrayList<AccessoryType>();
        accessoryTypes.add(AccessoryType.FAN);
        accessories = AllDeviceList.getAcclist(accessoryTypes);
        for (Accessory accessory : accessories){
            TUTK_Gateway gw = AllDeviceList.getGatewayByUID(accessory.getUID());
            if (gw == null)
                continue;
            gw.listener = this;
            gw.delegate_Gateway_Sensor = this;
            accessory.setIotcHACtrl(gw.mIotcHACtrl);
            gw.cmd24GetAllAccessory(AccessoryType.FAN);
        }
        fanDeviceListAdapter.notifyDataSetChanged();
    }


    /**
     * Any result that carries extras reloads the FAN accessories whatever the request code. If the
     * extras hold "delete" and no fan is left, this activity finishes with RESULT_OK too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null && data.getExtras() != null) {
            accessories = AllDeviceList.getAcclist(AccessoryType.FAN);
            fanDeviceListAdapter.notifyDataSetChanged();
            if (data.getExtras().containsKey("delete") && accessories.size()==0)
                finishWithResult();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acty_light_list);
        initToolbar();

        deleteButton = (ImageButton)findViewById(R.id.btn_del);
        listView = (ListView) findViewById(R.id.lstLightingList);
        // The adapter must exist before onResume posts refreshRunnable, because every refresh
        // calls notifyDataSetChanged on it.
        fanDeviceListAdapter = new FanListAdapter();
        listView.setAdapter(fanDeviceListAdapter);

        deleteButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // With nothing selected, the tap does nothing and no dialog opens.
                        if (selectedKeys.size()==0)
                            return;
                        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(Activity_Fan_List.this, R.style.HoloAlertDialog));
                        TextView textView = new TextView(Activity_Fan_List.this);
                        // Padding is 10 dp left and right and 20 dp top and bottom, converted to
                        // pixels and truncated; at density 2.0 that is 20 px and 40 px.
                        textView.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),
                                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()),
                                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()),
                                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));

                        // The plain setTextSize form uses scaled pixels, so the text is 20 sp.
                        textView.setTextSize(20);
                        textView.setText(getString(R.string.listView_Device_MENU_Remove));
                        builder.setView(textView);
                        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Deleting the last fan closes the list with RESULT_OK.
                                deleteSelectedAccessories();
                                if (accessories.size()==0)
                                    finishWithResult();
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), null);

                        builder.show();
                    }
                });

        //搜索wifi设备以及连接
        searchDeviceWiFi = new SearchDeviceWiFi(Activity_Fan_List.this, searchListener);
        // Both listeners are field initializers, so they already exist when these controllers are
        // built.
        connectDeviceControl = new ConnetDeviceControl(Activity_Fan_List.this, connectListener);


    }


    /**
     * For each FAN entry in the global list, swaps in the local accessory with the same UID and
     * AID, taking the first match. For example, global (U1, 2) becomes the local (U1, 2) object.
     * Global entries with no local match stay, and local items missing from the global list are
     * not added.
     */
    void updateGlobalFanList(){
        for (int i=0; i<AllDeviceList.mAccessoryList.size();i++){
            if (AllDeviceList.mAccessoryList.get(i).getType().equals(AccessoryType.FAN)){
                for (int j=0; j<accessories.size(); j++){
                    // A slot matches when both the UID text and the AID are equal.
                    if (TextUtils.equals(AllDeviceList.mAccessoryList.get(i).getUID(), accessories.get(j).getUID())
                            && AllDeviceList.mAccessoryList.get(i).getAID()==accessories.get(j).getAID())
                    {
                        AllDeviceList.mAccessoryList.set(i, accessories.get(j));
                        break;
                    }
                }
            }
        }
    }

    void finishWithResult() {
        // The caller receives RESULT_OK with no data.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy and copies the accessory objects changed here back into the
        // shared list.
        updateGlobalFanList();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For BACK, finish is called here and super.onKeyDown still receives the key; every other
        // key goes straight to super.
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK://返回键
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing first means repeated resumes never start a second cycle, and the post runs the
        // first reload at once.
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The cycle stops in onStop, not onPause, so reloads go on while the activity is paused
        // but still visible.
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Created per row bind with that row's gateway. A device with no stored record does nothing
     * when tapped.
     */
    class RefreshClickListener implements View.OnClickListener{
        String devUid=null;
        TUTK_Gateway gateway=null;
        public RefreshClickListener(TUTK_Gateway mGateway, String mstrUid){
            devUid=mstrUid;
            gateway=mGateway;
        }

        @Override
        public void onClick(View v) {

            DeviceBase mDeviceBase= null;
            try {
                mDeviceBase = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", devUid).findFirst();
                if(mDeviceBase!=null){
                    // A device marked as networked is reconnected with disconnect then connect,
                    // but only if some network is connected; otherwise a toast is shown.
                    if(mDeviceBase.ismIsNetwork()){//外网连接
                        Glog.E(logTag,"设备已连接过外网");
                        if(Activity_Fan_List.this.isNetworkAvailable()){
                            Glog.E(logTag,"设备已连接过外网，正在重新连接--mDeviceBase.ismIsNetwork()");
                            gateway.disconnect();
                            gateway.connect(3000);
                        }else{
                            Glog.E(logTag,"设备已连接过外网，但是当前网络不行啊");
                            showToast("network errors");
                        }
                    }else{//直连
                        Glog.E(logTag,"直连设备--deviceUid"+devUid);
                        // A direct device with a stored SSID starts a Wi-Fi search for it and
                        // remembers the gateway for connetWiFiSucceed. An empty SSID does nothing.
                        if(!TextUtils.isEmpty(mDeviceBase.getDevSSID())){
                            Glog.E(logTag,"mDeviceBase.getDevSSID():"+ mDeviceBase.getDevSSID());
                            searchDeviceWiFi.startSearch(mDeviceBase.getDevSSID());
                            pendingGateway=gateway;
                        }
                    }
                }
            } catch (DbException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns true when any network the ConnectivityManager reports is in the CONNECTED state, and
     * false when there is none or the service is missing.
     */
    public boolean isNetworkAvailable(){
        ConnectivityManager connectivity = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null){
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null)
                for (int i=0; i<info.length; i++){
                    if (info[i].getState() == NetworkInfo.State.CONNECTED){
                        return true;
                    }
                }
        }
        return false;
    }
    /**
     * The position is captured at bind time and used as an index into accessories only at click
     * time, so after a reload it refers to whatever accessory then sits at that index.
     */
    private class FanItemClickListener implements View.OnClickListener {
        private final int position;
        private final int commandId;

        public FanItemClickListener(int p, int c) {
            position = p;
            commandId = c;
        }

        @Override
        public void onClick(View v) {
            Glog.D(logTag,
                    "DeviceListItem_OnClickListener ..."
                            + "mnPos:" + position + " mnCmdId:"
                            + commandId);

            Accessory accessory = accessories.get(position);
            TUTK_Gateway gw = getGateway(accessory.getUID());
            if( gw == null )
                    return;

            switch (commandId) {
                // Only a FAN gateway opens Activity_Fan_Adjusting, with the gateway's credentials
                // and the accessory's AID and type as extras. Its result returns to
                // onActivityResult.
                case 0:
                    switch (gw.musClassCode) {
                        case FAN: {
                            Bundle bundle = new Bundle();
                            bundle.putString("dev_uid", gw.mstrUid);
                            bundle.putString("dev_name", gw.mstrName);
                            bundle.putString("dev_password", gw.mstrPwd);
                            bundle.putShort("dev_classcode", (short) gw.musClassCode.getValue());
                            bundle.putInt("accessoryAID", accessory.getAID());
                            bundle.putInt("accessoryType", accessory.getType().getTypeID());
                            Intent intent_fan = new Intent();
                            intent_fan.putExtras(bundle);
                            intent_fan.setClass(Activity_Fan_List.this, Activity_Fan_Adjusting.class);
                            startActivityForResult(intent_fan, REQUESTCODE_FAN_ADJUSTING);
                        }
                        break;

                        default:
                            break;
                    }

                    break;

                case 1:// onoff control
                    switch (gw.musClassCode) {
                        case FAN: {
                            // Only accessories of type FAN are toggled; other types ignore the
                            // tap.
                            if( accessory.getType() == AccessoryType.FAN ) {
                                accessory.setIotcHACtrl(gw.mIotcHACtrl);
                                try {
                                    // Turning on sends open status 1, sleeps 300 ms on the UI
                                    // thread, then resends the accessory's current air volume.
                                    // Turning off sends only status 0.
                                    if (accessory.getFanOpenStatus() == 0) {
                                        accessory.sendChangeFanOpenStatus(1);
                                        try {
                                            // pause before sending the next command
                                            Thread.sleep(300);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        accessory.sendChangeFanAirVolume(accessory.getFanAirVolume());

                                    } else {
                                        accessory.sendChangeFanOpenStatus(0);
                                    }
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            }
                            }
                        }
                        break;

                        default:
                            break;
                    }

                    break;
                // Only FAN gateways take the light toggle.
                case 2:
                    if (gw.musClassCode != ClassCode.FAN)
                        break;

                    accessory.setIotcHACtrl(gw.mIotcHACtrl);
                    try {
                        // A brightness of 0 restores savedBrightness; any other level is stored
                        // and then 0 is sent. For example, level 5 turns off and stores 5, and the
                        // next tap sends 5.
                        if (accessory.getLightBrightness() == 0)
                            accessory.sendChangeLightBrightness(savedBrightness);
                        else {
                            savedBrightness = accessory.getLightBrightness();
                            Log.e("Fan--", "onClick------:mZanBrightness:" + savedBrightness);
                            accessory.sendChangeLightBrightness(0);
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Updates the stored status of a known gateway and redraws on the UI thread, since this
     * callback may arrive on another thread. An unknown UID is ignored.
     */
    @Override
    public void connectionStatusChanged(String sStrUid,
                                        DevConnStatus nDevStatus, int nState) {
        Glog.E("Gianni","Light+++++++connectionStatusChanged,UID:" + sStrUid +"  ,devConnStatus:" + nDevStatus.getValue());
        TUTK_Gateway gw = getGateway(sStrUid);
        if (gw != null) {
            gw.mConnStatus = nDevStatus;
            runOnUiThread(new Runnable() { public void run() { fanDeviceListAdapter.notifyDataSetChanged(); } });
        }
    }


    @Override
    public void didCompleteReadData(String strUid, int channel, int nAddr, int nLength, Object data) {

    }

    @Override
    public void didCompleteWriteData(int protocol, String strUid, int nIoType, int nValue, int channel, Object data) {

    }

    @Override
    public void didResponse_queryDevicePassword(String strUid, short result) {

    }


    /**
     * Entering edit mode animates the delete button in only if it is gone and makes the right
     * button read Cancel. Leaving always plays the hide animation, hides the button, restores the
     * select text and clears selectedKeys. Both paths redraw.
     */
    void updateEditState() {
        if (editMode) {
            if (deleteButton.getVisibility() == View.GONE) {
                deleteButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
                deleteButton.setVisibility(View.VISIBLE);
            }
            showRightButton(true, getString(R.string.btn_Cancel));
        }
        else {
            deleteButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
            deleteButton.setVisibility(View.GONE);
            showRightButton(true, getString(R.string.select));
            selectedKeys.clear();
        }

        fanDeviceListAdapter.notifyDataSetChanged();
    }

    @Override
    public void receive_27_28_AccessoryUpdate(String strUid, int tag, Accessory[] acc) {

    }

    @Override
    public void receive_27_28_Only_N_DataInfo(String strUid, int tag, byte[] accInfo, boolean isFinalItem) {
        // The merged list replaces accessories on the UI thread, and updateEditState redraws.
        // Outside edit mode, that also clears the selection.
        runOnUiThread(new Runnable() { public void run() {
        accessories = AccessoryFactory._N_27_28_DataInfoMergerAcc(strUid, accessories, tag, accInfo);
        updateEditState(); } });
    }

    @Override
    public void receiveAccessoryAll(String strUid, int sid, int aid, Accessory[] acc, boolean isFinalItem) {
        if (acc != null) {
            // The merge runs on the UI thread, where setListrner rebuilds accessories.
            runOnUiThread(new Runnable() { public void run() {
            // Each local accessory is replaced by the first received one with the same UID and
            // AID, so a local (U1, 3) takes a received (U1, 3). Unmatched local items keep their
            // old object, and received items with no local match are dropped.
            for (int i=0; i<accessories.size(); i++) {
                boolean isMatch = false;
                Accessory finalAcc = null;
                for(int j=0; j<acc.length; j++) {
                    Log.d(logTag, " item "+ accessories.get(i).getUID() + " rev "+acc[j].getUID());
                    if (accessories.get(i).getUID().equals(acc[j].getUID())
                            && accessories.get(i).getAID()==acc[j].getAID()){
                        isMatch = true;
                        finalAcc = acc[j];
                        break;
                    }
                }

                // A matched item is replaced in place, so each row keeps its position.
                if (isMatch){
                    if ( finalAcc != null){
                        accessories.set(i, finalAcc);
                    }
                }
            }

            // Only logs each accessory's fan and light states; a NoSuchMethodException prints its
            // trace and the loop goes on.
            for (Accessory acc1 : accessories){
                try {
                    Log.d(logTag, " accList Fan "+acc1.getFanOpenStatus() + "  light  "+ acc1.getLightOpenStatus()+ " UID  "+ acc1.getUID());
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
            updateEditState(); } });
        }
    }

    @Override
    public void receive_29_DevVer(String strUid) {

    }

    @Override
    public void receive_30_Device_Report() {

    }

    @Override
    public void receive_32_Device_Push_To_Client_Function(String strUid, ArrayList<AccessoryDevicePushDataInfo> accDevInfo) {
        if( accDevInfo.get(0).status == 1){


        }

    }

    @Override
    public void receive_33_Device_Push_To_Client_Function(String strUid, ArrayList<AccessoryDevicePushDataInfo> accDevInfo) {
        if( accDevInfo.get(0).status == 1){


        }
    }

    @Override
    public void receiveDeleteAccessory(String strUid, int aid, int[] status) {

    }

    @Override
    public void receiveSensorAllType(String strUid,
                                     ArrayList<Integer> sensorAllType) {

    }


    /**
     * true makes the button VISIBLE and false makes it INVISIBLE, so it keeps its space. Nothing
     * happens before the button has been found.
     */
    protected void showRightButton(boolean bShow, String strTitle) {
        if (null != rightButton) {
            rightButton.setVisibility(bShow == Boolean.TRUE ? View.VISIBLE
                    : View.INVISIBLE);
            rightButton.setText(strTitle);
        }
    }

}
