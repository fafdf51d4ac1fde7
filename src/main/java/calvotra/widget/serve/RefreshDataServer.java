/*
 * Background service that collects each gateway's accessory list and publishes it into
 * AllDeviceList and the database. A start request or the refresh.data broadcast posts a message,
 * and its handler points every gateway's callbacks at this service. Connected gateways are asked
 * for their sensor types at once; the others are connected first. For each type reply,
 * get17CMDInfo returns a count that is added to pendingCmdCount. Accessory replies accumulate per
 * gateway in mAccessoryMap until the count returns to zero; then the lists are published,
 * isRefreshData is cleared and refresh.ui is broadcast.
 */
package calvotra.widget.serve;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xutils.ex.DbException;

import calvotra.base.BaseApplication;
import calvotra.data.DeviceBase;

public class RefreshDataServer extends BaseService {
	/**
	 * Created and registered in onCreate and unregistered in onDestroy; it only forwards refresh
	 * requests to handler.
	 */
	private RefreshReceiver receiver = null;
	private final String logTag = RefreshDataServer.class.getSimpleName();
	/**
	 * The one message code handler acts on; any other code is ignored.
	 */
	private final int refreshMsg = 101;
	/**
	 * A refresh message (from a start request or the refresh.data broadcast) refreshes the gateways.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Handler() binds to the looper of the thread that built the service, which Android
			// makes the main thread, so refreshes run one at a time in posting order.
			switch (msg.what) {
			case refreshMsg:
				refreshGateways();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Hooks this service's listeners onto every gateway and starts the accessory query: a connected
	 * gateway is asked for its types at once, any other one is connected and asks after its
	 * version reply (receive_29_DevVer).
	 */
	private void refreshGateways(){
		BaseApplication.isRefreshData = true;
		// Dropping the map under lock discards accessories gathered by an earlier refresh, so the
		// coming replies start fresh lists.
		synchronized (lock) {
			mAccessoryMap = null;
		}
		// Iterates over a copy so that changes to mDeviceList during the loop do not disturb the
		// iteration.
		for (SmartDevBase smartDevBase : new ArrayList<SmartDevBase>(AllDeviceList.mDeviceList)) {
			if (!(smartDevBase instanceof TUTK_Gateway)) {
				continue;
			}
			TUTK_Gateway tutkGateway = (TUTK_Gateway) smartDevBase;
			// Both listeners are set before any command is sent, so that the type and version
			// replies reach this service.
			tutkGateway.listener = mIRegisterSmartDevListener;
			tutkGateway.delegate_Gateway_Sensor = mIRegisterGatewaySensorListener;
			if (tutkGateway.mConnStatus == DevConnStatus.DevConnected) {
				tutkGateway.cmdGetAllType();
			} else {
				tutkGateway.connect(15000);
			}
		}
	}

	/**
	 * Only the refresh.data action is registered; the receiver checks the action again before
	 * posting.
	 */
	private void registerRefreshReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.calvotra.base.actton.refresh.data");
		registerReceiver(receiver, filter);
	}
	
	private void unregisterRefreshReceiver(){
		unregisterReceiver(receiver);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		receiver = new RefreshReceiver();
		registerRefreshReceiver();
		Log.i(logTag, "onCreate~~~~~~~~~~");
	}
	
	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate; without it the system reports a leaked receiver
		// when the service is destroyed.
		unregisterRefreshReceiver();
		super.onDestroy();
		Log.i(logTag, "onDestroy~~~~~~~~~~~");
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(logTag, "onStartCommand~~~~~~~~~~~~");
		// Every start request triggers a refresh, even when the service is already running; the
		// intent's contents are not read.
		handler.sendEmptyMessage(refreshMsg);
		return super.onStartCommand(intent, flags, startId);
	}
	
	private class RefreshReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.calvotra.base.actton.refresh.data")){
				Glog.E(logTag, "--收到刷新数据的广播");
				handler.sendEmptyMessage(refreshMsg);
			}
		}
	}
	
	
	private IRegisterSmartDevListener mIRegisterSmartDevListener = new IRegisterSmartDevListener() {

		@Override
		public void connectionStatusChanged(String UID, DevConnStatus nConnStatus, int isOnline) {
			Glog.E(logTag, "mIRegisterSmartDevListener*-*-*-------connectionStatusChanged");
			// Stores the new status on the gateway so the next refresh chooses cmdGetAllType or
			// connect accordingly; unknown UIDs are ignored.
			TUTK_Gateway tutkGateway = AllDeviceList.getGatewayByUID(UID);
			if(tutkGateway != null){
				tutkGateway.mConnStatus = nConnStatus;
			}
		}

		@Override
		public void didCompleteReadData(String UID, int mID, int categoryID, int aid, Object data) {
			Glog.E(logTag, "mIRegisterSmartDevListener*-*-*-------didCompleteReadData");
		}

		@Override
		public void didCompleteWriteData(int mID, String UID, int categoryID, int categoryID2, int aid, Object data) {
			Glog.E(logTag, "mIRegisterSmartDevListener*-*-*-------didCompleteWriteData");
		}

		@Override
		public void didResponse_queryDevicePassword(String UID, short authKey) {
			Glog.E(logTag, "mIRegisterSmartDevListener*-*-*-------didResponse_queryDevicePassword");
		}
	};
	
	/**
	 * Guards mAccessoryMap and pendingCmdCount, which the worker threads started in
	 * receiveSensorAllType also change.
	 */
	private Object lock = new Object();
	
	/**
	 * Accessories gathered so far, keyed by gateway UID; it is null until the first accepted reply
	 * after a refresh. It is not cleared after publishing, only at the next refresh.
	 */
	private HashMap<String, ArrayList<Accessory>> mAccessoryMap = null;
	/**
	 * Queries still waiting for their last packet, summed over all gateways. For example, gateway
	 * A with 2 queries and gateway B with 1 give 3, and the lists are published when the third
	 * final packet brings the count to 0.
	 */
	private int pendingCmdCount = 0;
	private IRegisterGatewaySensorListener mIRegisterGatewaySensorListener = new IRegisterGatewaySensorListener() {
		@Override
		public void receiveAccessoryAll(final String tutkGatewayUID, int authKey, 
				int cmdVer, final Accessory[] accessorys,final boolean isLastCMD) {
			Glog.E(logTag, "mIRegisterGatewaySensorListener*-*-*-------receiveAccessoryAll");
			Glog.E(logTag, "mIRegisterGatewaySensorListener*-*-*-------paringStatus:" + authKey);
			Glog.E(logTag, "mIRegisterGatewaySensorListener*-*-*-------isLastCMD:" + isLastCMD);
			Glog.E("***", "*****!!!!!!+++receiveAccessoryAll,------ accessorys.length:" + (accessorys == null ? "null" : String.valueOf(accessorys.length)));
			// Replies whose authKey is not 1, or that carry no accessory array, are dropped and do
			// not lower pendingCmdCount, even when marked last.
			if(authKey ==1 && accessorys!= null){
				synchronized (lock) {
					if(mAccessoryMap == null){
						mAccessoryMap = new HashMap<String, ArrayList<Accessory>>();
					}
					
					ArrayList<Accessory> accessoryList = null;
					if(!mAccessoryMap.containsKey(tutkGatewayUID)){
						accessoryList = new ArrayList<Accessory>();
						mAccessoryMap.put(tutkGatewayUID, accessoryList);
					}else{
						accessoryList = mAccessoryMap.get(tutkGatewayUID);
					}
					
					// Packets append, so a gateway's list grows over several replies until its
					// last one arrives.
					for (Accessory accessory : accessorys) {
						accessoryList.add(accessory);
					}
					if(isLastCMD){
						pendingCmdCount--;
						if(pendingCmdCount==0){
							Glog.E(logTag, "+++receiveAccessoryAll, cmdCountTag:" + pendingCmdCount);
							// Once every query is answered, each gateway's collected list is published.
							for (String gatewayUID : mAccessoryMap.keySet()) {
							accessoryList = mAccessoryMap.get(gatewayUID);
							for (int i = 0; i < AllDeviceList.mDeviceList.size(); i++) {
								// Gateway UIDs match case-insensitively, and the cast assumes that
								// any device matching one is a TUTK_Gateway.
								if(gatewayUID.equalsIgnoreCase(AllDeviceList.mDeviceList.get(i).mstrUid)){
									TUTK_Gateway tutkGateway = (TUTK_Gateway) AllDeviceList.mDeviceList.get(i);
									if(accessorys!= null && tutkGateway != null){
										tutkGateway.pAccessory = accessoryList;
										// Earlier entries carrying this gateway's UID are removed
										// before the new list is added, so repeated refreshes
										// replace them rather than duplicate them.
										Iterator<Accessory> acs = AllDeviceList.mAccessoryList.iterator();
										while (acs.hasNext()) {
											if(acs.next().getUID().equals(gatewayUID)){
												acs.remove();
											}
										}
										Glog.E(logTag, "--receiveAccessoryAll----------@@@@-----mAccessoryList.addAll");
										AllDeviceList.mAccessoryList.addAll(accessoryList);
										// Gateways of class TUTKGateway also get an extra
										// GATEWAY-typed entry built for their own UID.
										if(tutkGateway.musClassCode == ClassCode.TUTKGateway){
											AllDeviceList.mAccessoryList.add(AccessoryFactory.newAccessory(gatewayUID, 0, AccessoryType.GATEWAY, 0));
										}
										//保存绑定信息
										for (Accessory accessory : accessoryList) {
											try {
												// Updates the stored device whose devUID equals the
												// accessory's UID with its aid and type. Rows that
												// are not found are skipped, and a database error is
												// only printed before the loop moves on.
												DeviceBase info = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID","=",accessory.getUID()).findFirst();
												if(info != null){
													info.setAccessoryAid(accessory.getAID());
													info.setAccessoryType(accessory.getType().getTypeID());
													info.setmIsHaveAccessory(true);
													BaseApplication.getDbManager().saveOrUpdate(info);
												}
												
											} catch (DbException e1) {
												e1.printStackTrace();
											}
										}
									}
								}
							}
							}
							Glog.E(logTag, "---receiveAccessoryAll, cmdCountTag:" + pendingCmdCount);
							// In this class the flag is cleared only here, so it stays true until
							// every pending query has finished.
							BaseApplication.isRefreshData = false;
							onSendBroadcast("com.calvotra.base.actton.refresh.ui");
						}
						
					}
				}
			}
		}

		@Override
		public void receive_27_28_AccessoryUpdate(String parentUID, int versionID, Accessory[] accessorys) {
			Glog.E(logTag, "mIRegisterGatewaySensorListener*-*-*-------receive_27_28_AccessoryUpdate");
		}

		@Override
		public void receiveDeleteAccessory(String parentUID, int response, int[] aids) {
			Glog.E(logTag, "mIRegisterGatewaySensorListener*-*-*-------receiveDeleteAccessory");
		}

		@Override
		public void receive_27_28_Only_N_DataInfo(String gatewayUID, int info, byte[] array, boolean bl) {
			Glog.E(logTag, "mIRegisterGatewaySensorListener*-*-*-------receive_27_28_Only_N_DataInfo");
		}

		@Override
		public void receive_29_DevVer(String tutkGatewayUID) {
			Glog.E(logTag, "mIRegisterGatewaySensorListener*-*-*-------receive_29_DevVer");
			// The type query for a gateway that refreshGateways connected is sent here; the loop
			// stops at the first device whose UID matches exactly.
			for (SmartDevBase smartDevBase : AllDeviceList.mDeviceList) {
				if (smartDevBase.mstrUid.equals(tutkGatewayUID)) {
					TUTK_Gateway tutkGateway = (TUTK_Gateway)smartDevBase;
					tutkGateway.cmdGetAllType();
					break;
				}
			}
		}
		
		
		@Override
		public void receive_30_Device_Report() {
			Glog.E(logTag, "mIRegisterGatewaySensorListener*-*-*-------receive_30_Device_Report");
		}

		@Override
		public void receive_32_Device_Push_To_Client_Function(String arg0, ArrayList<AccessoryDevicePushDataInfo> arg1) {
			Glog.E(logTag, "mIRegisterGatewaySensorListener*-*-*-------receive_32_Device_Push_To_Client_Function");
		}

		@Override
		public void receive_33_Device_Push_To_Client_Function(String arg0, ArrayList<AccessoryDevicePushDataInfo> arg1) {
			Glog.E(logTag, "mIRegisterGatewaySensorListener*-*-*-------receive_33_Device_Push_To_Client_Function");
		}

		@Override
		public void receiveSensorAllType(final String UID, final ArrayList<Integer> arrayList) {
			Glog.E(logTag, "mIRegisterGatewaySensorListener*-*-*-------receiveSensorAllType");
			if(arrayList!= null){
				// The worker thread adds get17CMDInfo's count under lock, so concurrent type
				// replies from several gateways sum correctly.
				new Thread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							pendingCmdCount += AllDeviceList.get17CMDInfo(mIRegisterGatewaySensorListener, UID, arrayList, 0);
						}
						// With an empty type list or nothing pending, refresh.ui is sent at once
						// rather than waiting for receiveAccessoryAll; isRefreshData is left
						// unchanged.
						if (arrayList.size() == 0 || pendingCmdCount == 0) {
							onSendBroadcast("com.calvotra.base.actton.refresh.ui");
						}
					}
				}).start();
			}else{
				// A null type list still goes through get17CMDInfo. The gateway's stored row is
				// then reset to aid -1, type -1 and no accessory, and refresh.ui is sent.
				new Thread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							pendingCmdCount += AllDeviceList.get17CMDInfo(mIRegisterGatewaySensorListener, UID, arrayList, 0);
						}
						DeviceBase info;
						try {
							info = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID","=",UID).findFirst();
							if(info != null){
								info.setAccessoryAid(-1);
								info.setAccessoryType(-1);
								info.setmIsHaveAccessory(false);
								BaseApplication.getDbManager().saveOrUpdate(info);
							}
						} catch (DbException e) {
							e.printStackTrace();
						}
						onSendBroadcast("com.calvotra.base.actton.refresh.ui");
					}
				}).start();
			}
			
		}
	};
	
}
