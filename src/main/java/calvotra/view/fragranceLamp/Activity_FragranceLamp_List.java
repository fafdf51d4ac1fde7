/*
 * Lists the fragrance-lamp accessories from the shared AllDeviceList, with a fragrance switch and
 * a light switch on each row, an edit mode for picking and deleting rows, and a per-row refresh
 * button that reconnects the device. While the screen is resumed, refreshTask keeps rebuilding the
 * rows, registers this activity with each row's gateway and asks that gateway for its accessories.
 * The receive callbacks then swap the new data into the accessories field on the UI thread and
 * redraw. The selectedKeys strings link the adapter's checkboxes to deleteSelectedAccessories. A
 * direct-connected device is reconnected by a WiFi search, then the connector, then
 * pendingGateway.connect.
 */
package calvotra.view.fragranceLamp;

import android.annotation.SuppressLint;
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

@SuppressWarnings("deprecation")
@SuppressLint("HandlerLeak") public class Activity_FragranceLamp_List extends  BaseActivity implements  IRegisterGatewaySensorListener,IRegisterSmartDevListener  {

	/**
	 * Request code for opening Activity_FragranceLamp_Control; onActivityResult does not check it,
	 * so any returned result with extras reloads the rows.
	 */
	public static final int REQUESTCODE_Fragrance_ADJUSTING=   12;

	private ListView deviceListView = null;
	/**
	 * Static and replaced in every onCreate, so the field always points at the adapter of the most
	 * recently created screen; callbacks and row listeners reach the adapter through it.
	 */
	public static AccessoryListAdapter fanDeviceListAdapter;
	private Button rightButton;
	private ImageButton deleteButton;
	/**
	 * True while the row checkboxes and the delete button are shown; flipped by the right toolbar
	 * button and by deleteSelectedAccessories.
	 */
	private boolean		editMode = false;

	private String logTag = Activity_FragranceLamp_List.class.getSimpleName();
	/**
	 * Each key is the accessory UID followed directly by its AID in decimal, e.g. UID "X" with AID
	 * 3 gives "X3". The checkbox listener fills it, deletion reads it, and leaving edit mode
	 * clears it.
	 */
	ArrayList<String> selectedKeys = new ArrayList<String>();

	/**
	 * Reassigned by setListrner, onActivityResult and the merge callback, so the adapter and click
	 * listeners must read this field each time rather than keep a reference to a list.
	 */
	List<Accessory> accessories = new ArrayList<Accessory>();
	private SearchDeviceWiFi wifiSearcher = null;
	private ConnetDeviceControl deviceConnector = null;
	/**
	 * Created while the activity is constructed, so it posts to the main thread's looper;
	 * refreshTask and the delayed dialog dismissal run there.
	 */
	private Handler	handler = new Handler();

	/**
	 * Rebuilds the list and re-registers this activity as listener every 3 seconds while it runs;
	 * onResume (re)starts it and onStop removes it, so it never runs twice at once.
	 */
	private Runnable refreshTask =new Runnable(){

		@SuppressLint("NewApi") @Override
		public void run() {
			setListrner();
			handler.postDelayed(this, 3*1000);

		}

	};


	@SuppressLint("NewApi") Runnable notifyTask =new Runnable(){


		@Override
		public void run() {
			fanDeviceListAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Changes only the in-memory status of every Fragrance_Lamp device whose UID differs from uid;
	 * no disconnect call is made. E.g. lamps A, B and C with uid B leave A and C marked
	 * DevDisconnected, and then the list is redrawn.
	 */
	private void disconnectOtherDevices(String uid){
		List<SmartDevBase> fanlist = AllDeviceList.getSDBlistByClassCode(ClassCode.Fragrance_Lamp);
		if(fanlist != null){
			for(SmartDevBase mSmartDevBase : fanlist)
			{
				if(!mSmartDevBase.mstrUid.equals(uid)){
					mSmartDevBase.mConnStatus = DevConnStatus.DevDisconnected;

				}
			}
		}

		fanDeviceListAdapter.notifyDataSetChanged();
	}

	/**
	 * Set by RefreshClickListener when it starts a WiFi search; read only when the connector
	 * reports WiFi success.
	 */
	private TUTK_Gateway pendingGateway = null;
	/**
	 * A found network shows the progress dialog and passes the scan result to the connector.
	 * Timeout and failure only show a "no device" toast.
	 */
	private SearchDeviceWiFiListener wifiSearchListener = new SearchDeviceWiFiListener(){

		@Override
		public void searchSucceed(ScanResult sr) {
			showDialog();
			Glog.E(logTag, "WiFi----Succeed-------------"+ "searchSucceed");
			deviceConnector.straConnet(sr);
		}

		@Override
		public void searchTimeOut() {
			showToast(getString(R.string.text_no_device));
		}

		@Override
		public void searchFailure() {
			showToast(getString(R.string.text_no_device));
		}};

		/**
		 * Every failure path closes the dialog and shows the same error toast; on success the
		 * dialog stays up for another 3000 ms.
		 */
		private ConnetDeviceListener connectListener = new ConnetDeviceListener(){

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
				// Dismissal is delayed so the progress dialog covers the start of the gateway
				// connection below.
				handler.postDelayed(new Runnable(){

					@Override
					public void run() {
						dismissDialog();

					}
					
				}, 3000);
				Glog.E(logTag, "WiFi----Succeed-------------"+ "connetWiFiSucceed");
				if (pendingGateway != null)
				{
					// Connects the gateway chosen on the row that started the search, passing 3000
					// as the connect argument.
					pendingGateway.connect(3000);
				}
				// Runs on the UI thread because disconnectOtherDevices calls notifyDataSetChanged.
				runOnUiThread(new Runnable(){

					@Override
					public void run() {
						disconnectOtherDevices(pendingGateway.mstrUid);
					}

				});
			}

			@Override
			public void getUidFailure() {
				dismissDialog();
				showToast(getString(R.string.error_text_1));
			}

			@Override
			public void toEnterDevicePassword(String arg0) {
				
			}
		};


        /**
         * Sets up the toolbar, the delete confirmation, the adapter, the WiFi searcher and the
         * connector. The rows stay empty until onResume posts refreshTask.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.acty_light_list);

            initToolbar();
            deleteButton = (ImageButton)findViewById(R.id.btn_del);
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // The confirmation opens only when at least one row is checked; otherwise the
                    // tap does nothing.
                    if (selectedKeys.size() != 0) {
                        AlertDialog.Builder dialog1 = new AlertDialog.Builder(new ContextThemeWrapper(Activity_FragranceLamp_List.this, R.style.HoloAlertDialog));
                        TextView textView =  new TextView(Activity_FragranceLamp_List.this);
                        // The padding is 10 dp horizontally and 20 dp vertically, converted to
                        // pixels for the screen density; at density 2 that gives 20 px and 40 px.
                        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10,getResources().getDisplayMetrics());
                        int top = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20,getResources().getDisplayMetrics());
                        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10,getResources().getDisplayMetrics());
                        int buttom = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,20,getResources().getDisplayMetrics());
                        textView.setPadding(left,top,right, buttom);
                        textView.setTextSize(20);
                        textView.setText(getString(R.string.listView_Device_MENU_Remove));
                        dialog1.setView(textView);
                        dialog1.setPositiveButton(getString(R.string.btn_Ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteSelectedAccessories();
                                // With no lamp rows left, the screen closes with RESULT_OK.
                                if(accessories.size() == 0)
                                    finishWithResult();
                            }
                        });
                        dialog1.setNegativeButton(getString(R.string.btn_Cancel), null);
                        dialog1.show();
                    }
                }

            });

            deviceListView = (ListView)findViewById(R.id.lstLightingList);
            fanDeviceListAdapter = new AccessoryListAdapter();
            deviceListView.setAdapter(fanDeviceListAdapter);
            wifiSearcher = new SearchDeviceWiFi(this, wifiSearchListener);
            deviceConnector = new ConnetDeviceControl(this, connectListener);
        }

    /**
     * The toolbar's own title is blanked and the text goes into the separate text_title view. The
     * right button only toggles edit mode and lets updateEditState relabel it.
     */
    private void initToolbar(){
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.btn_back_selector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     finish();
                                                 }
                                             }
        );

        TextView mTitle = (TextView) findViewById(R.id.text_title);
        mTitle.setText(getString(R.string.activity_groupsetting_devicelist));

        //initial right  button
        rightButton =  (Button)findViewById(R.id.btn_right );
        rightButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                editMode = !editMode;
                updateEditState();
            }});
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.select));
    }

	/**
	 * Deletes each selected row from the gateway, the local rows, the shared list and the
	 * database. A device that is not a TUTKGateway also loses its group count, its push mapping
	 * and its database record. For a TUTKGateway only the accessory fields of the record are
	 * cleared and it is saved.
	 */
	private void deleteSelectedAccessories() {
		// Checkboxes show only in edit mode and leaving edit mode clears selectedKeys, so a
		// selection exists only in edit mode. This flip therefore turns edit mode off, and the
		// updateEditState call at the end hides the delete button and clears the selections.
		editMode = !editMode;
		for (int i=0; i<accessories.size(); i++)
			for (int j=0; j<selectedKeys.size(); j++) {
				Accessory acc = accessories.get(i);
				if ((acc.getUID() + acc.getAID()).equals(selectedKeys.get(j))) {
					TUTK_Gateway mTUTK_Gateway = findGateway(acc.getUID());
					// Sends a delete command with a count of 1 and a one-element array holding
					// this row's AID.
					mTUTK_Gateway.cmd20DeleteAccessoryItems(1, new int[] {acc.getAID()});
					accessories.remove(acc);
					AllDeviceList.deleAccItem(acc);
					// An accessory with AID 0 also disconnects its gateway.
					if (acc.getAID()==0) {
						mTUTK_Gateway.disconnect();
					}

					TUTK_Gateway temDev = AllDeviceList.getGatewayByUID(acc.getUID());
					try {
						DeviceBase mDeviceBase = BaseApplication.getDbManager().selector(DeviceBase.class)
								.where("devUID", "=", acc.getUID())
								.findFirst();
						if(mDeviceBase != null)
						{
							Glog.E(logTag, mDeviceBase.toString());
							mDeviceBase.setAccessoryAid(-1);
							mDeviceBase.setAccessoryType(-1);
							mDeviceBase.setmIsHaveAccessory(false);
							if(temDev.musClassCode != ClassCode.TUTKGateway)
							{
								GroupType mGroupType = BaseApplication.getDbManager().selector(GroupType.class)
										.where("deviceType", "=", mDeviceBase.getDeviceType())
										.findFirst();
								if(mGroupType != null)
								{
									Glog.E(logTag, mGroupType.toString());
									mGroupType.subtractDevNumber();
									Glog.E(logTag, "---mGroupType!=null--subtractDevNumber()"+"---mGroupType.getDevNumber():"+mGroupType.getDevNumber());
									// When the group's device count falls to zero or below, the
									// group row is deleted; otherwise the decremented count is
									// saved.
									if(mGroupType.getDevNumber() <= 0)
									{
										BaseApplication.getDbManager().delete(mGroupType);
									}
									else {
										BaseApplication.getDbManager().saveOrUpdate(mGroupType);
									}
								}
								// The push-mode flag and the device UID build the unmapping URL,
								// which TutkIntentService receives as the "url" extra.
								boolean bIsTest = SharedPreUtils.getInstance(this).getPushMode();
								Intent intent = new Intent(this, TutkIntentService.class);
								intent.putExtra("url", CommonTUTKPush.getRemoveMappingUrl(this,bIsTest,mDeviceBase.getDevUID()));
								startService(intent);

								Glog.E(logTag, "syncAccessorys-----delete" + mDeviceBase.getDevUID());

								BaseApplication.getDbManager().delete(mDeviceBase);
							}else {
								BaseApplication.getDbManager().saveOrUpdate(mDeviceBase);
							}
						}
					}
					catch (DbException e) {
						e.printStackTrace();
					}
					AllDeviceList.deleDeviceByUID(acc.getUID());
					// the list shifted after the removal, so look at the same index again
					i--;
					// Stops checking further keys for a row that is already gone. For example,
					// rows [A0, B1, C2] with "B1" selected: at i = 1 B1 is removed, i drops to 0,
					// and the next pass looks at C2 at index 1.
					break;
				}
			}
		updateEditState();
	}

	/**
	 * Maps each known connection status to its string resource and anything else to "!". The
	 * adapter later compares this text with connConnected to decide whether to show the refresh
	 * icon.
	 */
	public static String getConnectionStatusString(Context context, DevConnStatus value)
	{
		String strConnectionStatus = "!";

		switch (value) {
			case DevConnected:
				strConnectionStatus = context.getString(R.string.connConnected);
				break;

			case DevConnecting:
				strConnectionStatus = context.getString(R.string.connConnecting);
				break;

			case DevDisconnected:
				strConnectionStatus = context.getString(R.string.connDisconnect);
				break;

			case DevConntError:
				strConnectionStatus = context.getString(R.string.connError);
				break;

			case DevConntPwdError:
				strConnectionStatus = context.getString(R.string.connPwdError);
				break;

			default:
				strConnectionStatus = "!";
				break;
		}
		return strConnectionStatus;
	}

	/**
	 * Callers treat a null result as "no gateway for this UID" and skip the row or the action.
	 */
	TUTK_Gateway findGateway(String uid)
	{
		return AllDeviceList.getGatewayByUID(uid);
	}

	/**
	 * Row action bound when the row is drawn: cmdId 0 opens the control screen, 1 toggles
	 * fragrance and 2 toggles light. The row and its gateway are looked up again at click time,
	 * and a missing gateway does nothing.
	 */
	private class ItemClickListener implements View.OnClickListener {
		private final int position;
		private final int cmdId;

		public ItemClickListener(int pos, int objId) {
			position = pos;
			cmdId = objId;
		}

		@Override
		public void onClick(View v) {
			Glog.D(logTag, "DeviceListItem_OnClickListener ..."
					+ "mnPos:" + position + " mnCmdId:" + cmdId);


			Accessory acc = accessories.get(position);
			TUTK_Gateway  mTUTK_Gateway = findGateway(acc.getUID());
			if (mTUTK_Gateway == null)
				return ;

			switch (cmdId) {
				case 1:
					switch (mTUTK_Gateway.musClassCode) {
						case Fragrance_Lamp:
							if (acc.getType() == AccessoryType.Fragrance_Lamp) {
								// Gives the accessory the gateway's control channel before any
								// command is sent through it.
								acc.setIotcHACtrl(mTUTK_Gateway.mIotcHACtrl);

								try {
									// Status 1 sends 0; any other value sends 1. A failure while
									// sending is printed and the row is left unchanged.
									acc.sendChangeFragranceOpenStatus(acc.getFragranceOpenStatus()==1?0:1);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							break;
						default:
							break;
					}
					break;

				case 2:
					if (mTUTK_Gateway.musClassCode == ClassCode.Fragrance_Lamp) {
						acc.setIotcHACtrl(mTUTK_Gateway.mIotcHACtrl);

						try {
							acc.sendChangeLightOpenStatus(acc.getLightOpenStatus()==1?0:1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;

				case 0:
					switch (mTUTK_Gateway.musClassCode) {
						case Fragrance_Lamp:

							// The extras carry the gateway's UID, name, password and class code,
							// plus the accessory's AID and type id, to the control screen.
							Bundle bundle = new Bundle();
							bundle.putString("dev_uid", mTUTK_Gateway.mstrUid);
							bundle.putString("dev_name",mTUTK_Gateway.mstrName);
							bundle.putString("dev_password", mTUTK_Gateway.mstrPwd);
							bundle.putShort("dev_classcode", (short)mTUTK_Gateway.musClassCode.getValue());
							bundle.putInt("accessoryAID", acc.getAID());
							bundle.putInt("accessoryType", acc.getType().getTypeID());

							Intent intent = new Intent();
							intent.putExtras(bundle);
							intent.setClass(Activity_FragranceLamp_List.this, Activity_FragranceLamp_Control.class);
							startActivityForResult(intent, REQUESTCODE_Fragrance_ADJUSTING);
							break;


						default:
							break;
					}
					break;

				default:
					break;
			}

		}

	}
	/**
	 * Only shared slots of type Fragrance_Lamp are examined, and a slot with no matching row keeps
	 * its current object. onDestroy calls this.
	 */
	void saveAccessoriesToList()
	{
		// Copies this screen's accessory objects back into the shared list; a slot matches when
		// both the UID text and the AID are equal.
		for (int i=0; i<AllDeviceList.mAccessoryList.size(); i++) {
			if (AllDeviceList.mAccessoryList.get(i).getType().equals(AccessoryType.Fragrance_Lamp)) {
				for (int j=0; j<this.accessories.size(); j++)
					if (TextUtils.equals(AllDeviceList.mAccessoryList.get(i).getUID(), this.accessories.get(j).getUID())
							&& AllDeviceList.mAccessoryList.get(i).getAID()== this.accessories.get(j).getAID()) {
						AllDeviceList.mAccessoryList.set(i, this.accessories.get(j));
						break;
					}
			}
		}
	}

	/**
	 * Used when no lamp rows remain after a delete, here or on the control screen.
	 */
	void finishWithResult()
	{
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Stores the new status on the matching gateway and redraws on the UI thread; an unknown UID
	 * is ignored.
	 */
	@Override
	public void connectionStatusChanged(String uid, DevConnStatus devConnStatus,int connectType) {
		Glog.E("Gianni", "Light+++++++connectionStatusChanged,UID:"+uid+"  ,devConnStatus:"+devConnStatus.getValue());
		TUTK_Gateway mTUTK_Gateway = this.findGateway(uid);
		if (mTUTK_Gateway != null){
			mTUTK_Gateway.mConnStatus = devConnStatus;
			runOnUiThread(new Runnable() { public void run() { fanDeviceListAdapter.notifyDataSetChanged(); } });
		}
	}

	/**
	 * Back closes the screen explicitly and still passes the key to super.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				Activity_FragranceLamp_List.this.finish();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Also serves as a general redraw: the receive callbacks call it after changing rows. The
	 * slide animation plays only when the delete button's visibility actually changes, so repeated
	 * calls don't replay it.
	 */
	void updateEditState()
	{
		if (editMode) {
			if (deleteButton.getVisibility() == View.GONE) {
				deleteButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_show));
				deleteButton.setVisibility(View.VISIBLE);
			}
			showRightButton(true, getString(R.string.btn_Cancel));
		}
		else {
			if (deleteButton.getVisibility() == View.VISIBLE) {
				deleteButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.bottombar_slide_hide));
				deleteButton.setVisibility(View.GONE);
			}
			showRightButton(true, getString(R.string.select));
			selectedKeys.clear();
		}
		fanDeviceListAdapter.notifyDataSetChanged();
	}

	/**
	 * These listener callbacks are required by the interfaces and do nothing on this screen.
	 */
	@Override
	public void didCompleteReadData(String arg0, int arg1, int arg2, int arg3,
									Object arg4) {

	}

	@Override
	public void didCompleteWriteData(int arg0, String arg1, int arg2, int arg3,
									 int arg4, Object arg5) {

	}

	@Override
	public void didResponse_queryDevicePassword(String arg0, short arg1) {

	}

	/**
	 * Items in the array that match no row are not added, and rows with no match keep their old
	 * object. E.g. rows (U,1) and (U,2) with array (U,2) and (U,5): row (U,2) is replaced, (U,1)
	 * stays and (U,5) is ignored.
	 */
	@Override
	public void receiveAccessoryAll(String uid, int classId, int versionCode,
									Accessory[] accessoryList, boolean hasItemList) {
		if (accessoryList!=null) {
			// On the UI thread, each kept item whose UID and AID appear in the received array is
			// replaced in place by the match, so the rows keep their order.
			runOnUiThread(new Runnable() { public void run() {
			for (int i=0; i< accessories.size(); i++) {
				Accessory accFindItem = null;
				boolean findAcc = false;
				for (int j=0; j<accessoryList.length; j++) {
					Glog.D(logTag, " item "+ accessories.get(i).getUID()+" rev "+accessoryList[j].getUID());
					if (accessories.get(i).getUID().equals (accessoryList[j].getUID())
							&& accessories.get(i).getAID()==accessoryList[j].getAID()) {
						accFindItem = accessoryList[j];
						findAcc = true;
						break;
					}
				}
				if (findAcc) {
					if (accFindItem!=null)
						accessories.set(i, accFindItem);

				}
			}
			// The status getters can throw, so each log line is guarded on its own.
			for (Accessory acc : accessories)
				try {
					Glog.D(logTag, " accList Fragrance "+acc.getFragranceOpenStatus() + "  light  "+acc.getLightOpenStatus() + " UID  "+acc.getUID());
				} catch (Exception e) {
					e.printStackTrace();
				}


			updateEditState(); } });
		}
	}

	@Override
	public void receiveDeleteAccessory(String uid, int classId, int[] delItemList) {

	}
	@Override
	public void receiveSensorAllType(String uid, ArrayList<Integer> mgwSensorAllType) {

	}

	@Override
	public void receive_27_28_AccessoryUpdate(String uid,
											  int classId, Accessory[] newItemList) {

	}

	@Override
	public void receive_27_28_Only_N_DataInfo(String uuid, int cmd, byte[] data, boolean isOnNotify) {
		// On the UI thread, the factory returns the merged list, which replaces the field, so the
		// adapter reads the new list on its next refresh.
		runOnUiThread(new Runnable() { public void run() {
		accessories = AccessoryFactory._N_27_28_DataInfoMergerAcc(uuid, accessories, cmd, data);
		updateEditState(); } });
	}

	@Override
	public void receive_29_DevVer(String arg0) {

	}

	@Override
	public void receive_30_Device_Report() {

	}

	@Override
	public void receive_32_Device_Push_To_Client_Function(String uid,
														  ArrayList<AccessoryDevicePushDataInfo> list) {
		if((list.get(0).status==1)) {
		}

	}

	@Override
	public void receive_33_Device_Push_To_Client_Function(String uid,
														  ArrayList<AccessoryDevicePushDataInfo> list) {
		if((list.get(0).status==1)) {
		}
	}


	/**
	 * Called by refreshTask every three seconds. Rebuilds the rows from the shared list, filtered
	 * to Fragrance_Lamp. Each row whose gateway exists gets the gateway's control channel, and the
	 * gateway gets this activity as listener and sensor delegate. A cmd24 request is then sent for
	 * all Fragrance_Lamp accessories, once per row, so a gateway with two lamp rows is asked
	 * twice. The replies arrive through receiveAccessoryAll.
	 */
	protected void setListrner() {

		accessories.clear();

		ArrayList<AccessoryType> types = new ArrayList<>();
		types.add(AccessoryType.Fragrance_Lamp);

		accessories = AllDeviceList.getAcclist(types);
		Glog.E(logTag, "Fargance-----setListrner-----accList:"+accessories.size());
		Glog.E(logTag, "Fargance-----setListrner-----mAccessoryList:"+AllDeviceList.mAccessoryList.size());
		if(accessories != null && accessories.size() != 0)
		{
			for(int i = 0; i < accessories.size(); i++)
			{
				TUTK_Gateway mTUTK_Gateway = AllDeviceList.getGatewayByUID(accessories.get(i).getUID());
				if (mTUTK_Gateway == null)
					continue;
				mTUTK_Gateway.listener = this;
				mTUTK_Gateway.delegate_Gateway_Sensor = this;
				accessories.get(i).setIotcHACtrl(mTUTK_Gateway.mIotcHACtrl);
				mTUTK_Gateway.cmd24GetAllAccessory(AccessoryType.Fragrance_Lamp);
			}
		}
		fanDeviceListAdapter.notifyDataSetChanged();
	}



	/**
	 * Reads the accessories field on every call, so a reassigned list appears at the next
	 * notifyDataSetChanged.
	 */
	private class AccessoryListAdapter extends BaseAdapter {

		public AccessoryListAdapter() {
		}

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final Accessory acc = (Accessory) getItem(position);
			// A null accessory or a missing gateway gives back the recycled view unchanged; for a
			// missing gateway a blank row is built when there is none.
			if (acc==null)
				return view;

			final TUTK_Gateway  mTUTK_Gateway = findGateway(acc.getUID());
			if (mTUTK_Gateway==null) {
				if (view == null) {
					// The blank item is its own tag, so a later bind that reuses it through getTag
					// still finds an item.
					view = new _FragranceLamp_Item(getApplicationContext());
					view.setTag(view);
				}
				return view;
			}
			// The control channel is attached only when the gateway has one, so an existing
			// channel is never overwritten with null.
			if (mTUTK_Gateway.mIotcHACtrl != null)
			{
				acc.setIotcHACtrl(mTUTK_Gateway.mIotcHACtrl);
			}

			_FragranceLamp_Item item;
			// The row view is its own holder: a new item is stored as its own tag, and a reused
			// view is read back from the tag.
			if (view == null) {
				view = new _FragranceLamp_Item(getApplicationContext());
				item = (_FragranceLamp_Item) view;
				view.setTag(item);
			} else {
				item = (_FragranceLamp_Item) view.getTag();
			}

			if (item != null) {
				// Edit mode swaps the two switches for the selection checkbox.
				if (editMode)
				{
					item.setFanShow(false);
					item.setLightShow(false);
					item.setCbxShow(true);
				}
				else
				{
					item.setFanShow(true);
					item.setLightShow(true);
					item.setCbxShow(false);
				}
				String strConnectionStatus = getConnectionStatusString(Activity_FragranceLamp_List.this, mTUTK_Gateway.mConnStatus);
				// Fragrance_Lamp devices show their UID in the info line and TUTKGateway devices
				// show none; gateways of other classes do not get a title here.
				if(mTUTK_Gateway.musClassCode == ClassCode.Fragrance_Lamp)
					item.setTitleStatusInfoString(mTUTK_Gateway.mstrName, strConnectionStatus, mTUTK_Gateway.mstrUid);
				else if(mTUTK_Gateway.musClassCode == ClassCode.TUTKGateway)
					item.setTitleStatusInfoString(mTUTK_Gateway.mstrName, strConnectionStatus, null);

				if(strConnectionStatus.equals(getString(R.string.connConnected)))
					item.setImgRefreshShow(false);
				else
					item.setImgRefreshShow(true);

				// Any status other than connected gets the grey name icon and both switches drawn
				// off, whatever the stored accessory state.
				if (mTUTK_Gateway.mConnStatus != DevConnStatus.DevConnected) {
					item.setIconResources(R.drawable.btn_fragrance_h);
					item.setImgPowerLightBackgroundResource(R.drawable.btn_swich_off);
					item.setImgPowerFanBackgroundResource(R.drawable.btn_swich_off);
					item.setConnectionResources(R.drawable.icon_name_gr);
				}
				else if(mTUTK_Gateway.mConnStatus == DevConnStatus.DevConnected) {

					item.setConnectionResources(R.drawable.icon_name_g);
					DeviceBase mDeviceBase = null;
					try {
						// Looks up the device record on each bind to find a custom picture;
						// without a record or a path the default connected icon is used.
						mDeviceBase = BaseApplication.getDbManager().selector(DeviceBase.class)
								.where("devUID", "=", mTUTK_Gateway.mstrUid)
								.findFirst();
					}
					catch (DbException e) {
						e.printStackTrace();
					}
					if(mDeviceBase != null && mDeviceBase.getPic_filepath()!=null)
					{
						File file = new File(mDeviceBase.getPic_filepath());
						if(file != null && file.isFile() && file.exists())
							ImageLoader.getInstance().displayImage(Uri.fromFile(file).toString(), item.getImg());
					}
					else
						item.setIconResources(R.drawable.btn_fragrance_n);
				}
				else {
					item.setConnectionResources(R.drawable.icon_name_r);
				}

				item.setImgRefreshOnClickListener(new RefreshClickListener(mTUTK_Gateway, mTUTK_Gateway.mstrUid));

				// The old listener is removed before the checked state is restored, so rebinding a
				// recycled checkbox does not fire onCheckedChanged and change selectedKeys.
				item.setCbxOnCheckedChangeListener(null);
				item.setCbxChecked(selectedKeys.contains(acc.getUID() + acc.getAID()));
				item.setCbxOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Checking adds the row's UID+AID key; unchecking removes its first
						// occurrence.
						if (isChecked)
							selectedKeys.add(acc.getUID() + acc.getAID());
						else
							selectedKeys.remove(acc.getUID() + acc.getAID());
						fanDeviceListAdapter.notifyDataSetChanged();
					}

				});

				// Pressing tints the parent row black at alpha 26 of 255, and release or cancel
				// clears the tint. Down and up return false so the checkbox still gets its click;
				// cancel and other actions are consumed.
				item.setCbxOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								((RelativeLayout) v.getParent())
										.setBackgroundColor(Color.argb(
												26, 0, 0, 0));
								return false;
							case MotionEvent.ACTION_CANCEL:
								((RelativeLayout) v.getParent())
										.setBackgroundColor(Color.argb(0,
												0, 0, 0));
								return true;

							case MotionEvent.ACTION_UP:
								((RelativeLayout) v.getParent())
										.setBackgroundColor(Color.argb(0,
												0, 0, 0));
								return false;
						}
						return true;
					}
				});

				// The fan switch shows on only for fragrance status 1, while the light switch
				// shows on for any non-zero status. A getter that throws leaves the icons as set
				// above.
				try {
					if (mTUTK_Gateway.mConnStatus == DevConnStatus.DevConnected) {
						item.setImgPowerFanBackgroundResource(acc
								.getFragranceOpenStatus() == 1 ? R.drawable.btn_swich_on : R.drawable.btn_swich_off);
						item.setImgPowerLightBackgroundResource(acc
								.getLightOpenStatus() != 0 ? R.drawable.btn_swich_on : R.drawable.btn_swich_off);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Only connected rows get working switches and body taps; in edit mode a body tap
				// does nothing. Disconnected rows have every listener removed so taps are ignored.
				if (mTUTK_Gateway.mConnStatus == DevConnStatus.DevConnected) {

					item.setImgPowerFanOnClickListener(new ItemClickListener(position, 1));
					item.setImgPowerLightOnClickListener(new ItemClickListener(position, 2));
					if (editMode)
						item.setItemInfoBodyOnClickListener(null);
					else
						item.setItemInfoBodyOnClickListener(new ItemClickListener(position, 0));
					item.setItemInfoBodyOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							switch (event.getAction()) {
								case MotionEvent.ACTION_DOWN:
									v.setBackgroundColor(Color.argb(
											26, 0, 0, 0));
									return false;
								case MotionEvent.ACTION_CANCEL:
									v.setBackgroundColor(Color
											.argb(0, 0, 0, 0));
									return true;

								case MotionEvent.ACTION_UP:
									v.setBackgroundColor(Color
											.argb(0, 0, 0, 0));
									return false;
							}
							return true;
						}
					});
				} else {
					item.setImgPowerLightOnClickListener(null);
					item.setImgPowerFanOnClickListener(null);
					item.setItemInfoBodyOnClickListener(null);
					item.setItemInfoBodyOnTouchListener(null);
				}
			}
			return view;
		}
	}

	@SuppressLint("NewApi") @Override
	protected void onResume() {
		// Posting right away runs the first rebuild immediately instead of after three seconds.
		super.onResume();
		handler.removeCallbacks(refreshTask);
		handler.post(refreshTask);
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(refreshTask);
	}

	/**
	 * Writes this screen's accessory objects back into the shared list as the screen goes away.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		saveAccessoriesToList();
	}

	/**
	 * Any result with extras reloads the lamp rows from the shared list. If the extras contain
	 * "delete" and no rows remain, this screen closes too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null && data.getExtras() != null)
		{
			accessories = AllDeviceList.getAcclist(AccessoryType.Fragrance_Lamp);
			fanDeviceListAdapter.notifyDataSetChanged();
			if(data.getExtras().containsKey("delete"))
			{
				if(accessories.size() == 0)
				{
					finishWithResult();
				}
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hiding uses INVISIBLE, so the button keeps its space in the toolbar. The null check covers
	 * calls made before initToolbar has found the button.
	 */
	protected void showRightButton(boolean show, String title)
	{
		if(rightButton != null) {
			rightButton.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
			rightButton.setText(title);
		}
	}

	/**
	 * Returns true as soon as any network reports CONNECTED; a missing manager or a null network
	 * array gives false.
	 */
	public  boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		} else {
			NetworkInfo[] netinfo = cm.getAllNetworkInfo();
			if (netinfo == null) {
				return false;
			} else {
				for (int i = 0; i < netinfo.length; i++) {
					if (netinfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Per-row refresh. It looks up the device's database record; if there is no record, nothing
	 * happens. A device marked as having reached an outside network is disconnected and
	 * reconnected when the phone has any connected network, and otherwise only a toast is shown. A
	 * direct-connected device with a stored SSID starts a WiFi search for it. A direct-connected
	 * device with an empty SSID does nothing.
	 */
	class RefreshClickListener implements View.OnClickListener
	{

		String devUid = null;
		TUTK_Gateway gateway = null;
		public RefreshClickListener(TUTK_Gateway gateway, String devUid) {
			this.devUid = devUid;
			this.gateway = gateway;
		}

		@Override
		public void onClick(View v) {
			try {
				DeviceBase mDeviceBase = BaseApplication.getDbManager().selector(DeviceBase.class)
						.where("devUID", "=", devUid)
						.findFirst();
				if(mDeviceBase != null)
				{
					if(mDeviceBase.ismIsNetwork())
					{
						Glog.E(logTag, "设备已连接过外网");
						if(isNetworkAvailable())
						{
							Glog.E(logTag, "设备已连接过外网，正在重新连接--mDeviceBase.ismIsNetwork()");
							gateway.disconnect();
							gateway.connect(3000);
						}else {
							Glog.E(logTag, "设备已连接过外网，但是当前网络不行啊");
							showToast("network errors");
						}


					}else
					{
						Glog.E(logTag, "直连设备--deviceUid"+devUid);
						if (!TextUtils.isEmpty( mDeviceBase.getDevSSID()))
						{
							Glog.E(logTag, "mDeviceBase.getDevSSID():"+mDeviceBase.getDevSSID());
							Glog.E(logTag, "mDeviceBase.getDevPassword():***");

							wifiSearcher.startSearch(mDeviceBase.getDevSSID());
							// Only connetWiFiSucceed reads this, to know which gateway to connect
							// once the WiFi link is made.
							pendingGateway = gateway;
						}
					}

				}
			}
			catch (DbException e) {
				e.printStackTrace();
			}

		}
	}


}
