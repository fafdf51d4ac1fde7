/*
 * Keeps a base activity's device entries in step with camera connection events for one device type
 * chosen from the launch extras. onCreate reads DeviceType, then initCameraList registers the
 * activity as AV observer on each camera of that type and restarts each camera's session, pairing
 * the n-th camera with the n-th device entry. The IOTC callbacks receiveSessionInfo,
 * receiveChannelInfo and receiveIOCtrlData package their arguments into a Message for
 * messageHandler. The handler updates Status, Online, connect_count and Mode on the matching
 * DeviceCameraInfo, then calls an empty protected hook that subclasses can override. A
 * ReconnectThread, shared through the reconnectThread field and the static startTime, retries
 * disconnected or timed-out cameras; onDestroy unregisters the receiver and the observers.
 */
package calvotra.view.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.Logger.Glog;

import java.util.List;

import org.xutils.ex.DbException;

import gartevan.com.insraHome.R;

import calvotra.base.BaseActivity;
import calvotra.base.BaseApplication;
import calvotra.base.MyCamera;
import calvotra.data.DeviceBase;
import calvotra.data.DeviceCameraInfo;
import calvotra.data.RemovePNS;
import calvotra.data.device.HomeAutomationCamera;
import calvotra.widget.DatabaseManager;
import calvotra.widget.IOTC_GCM_IntentService;
import calvotra.widget.ThreadTPNS;

/**
 * Base activity that registers for camera callbacks and keeps the device
 * status of the current device type up to date.
 * Device types: 4 = IP camera, 41 = Trinity, 44 = PIR, 45 = ceiling lamp.
 */
public class InitCamActivity extends BaseActivity implements IRegisterIOTCListener {

	/**
	 * Holds at most one retry thread at a time. The disconnect and timeout branches create a new
	 * one only when this is null or no longer alive, and a CONNECTED event or initCameraList ends
	 * its loop by setting connected, then clears the field.
	 */
	private ReconnectThread reconnectThread = null;

	/**
	 * Time in milliseconds when the latest retry was scheduled; ReconnectThread waits until more
	 * than 30000 ms have passed since this value. It is static, so every instance of this activity
	 * and every ReconnectThread share it.
	 */
	public static long startTime = 0;
	/**
	 * Selects which pair of camera and device lists from BaseApplication this activity works on.
	 * It defaults to 4 and is overwritten in onCreate from the DeviceType extra; when extras exist
	 * but lack that key, Bundle.getInt returns 0, which falls to the default branches (main device
	 * list in the receiver, nothing in initCameraList, no device match in the handler).
	 */
	public int deviceType = 4;

	/**
	 * Static gate for automatic retries: while it is false, DISCONNECTED and TIMEOUT events still
	 * mark the device offline but start no ReconnectThread.
	 */
	public static boolean noResetWiFi = true;

	/**
	 * When true, messageHandler drops IOTYPE_USER_IPCAM_EVENT_REPORT messages instead of passing
	 * them to the hook. onCreate clears the same-named flags on IOTC_GCM_IntentService and
	 * ThreadTPNS but not this one.
	 */
	public static boolean mSupportBaidu = false;

	public static MyCamera CloudServer;

	// Counts incoming notifications for the device named in the broadcast
	private class DeviceUpdateReceiver extends BroadcastReceiver {
		/**
		 * Runs for broadcasts whose action is the MultiViewActivity class name. A missing dev_uid
		 * extra is ignored; otherwise every entry whose UID equals it exactly (case-sensitive,
		 * unlike the handler lookup) has its n_gcm_count raised, so duplicate UIDs are each
		 * counted.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String recv_mapping_List_dev_uid = intent.getStringExtra("dev_uid");
			if (recv_mapping_List_dev_uid != null) {
				// Types 44, 41 and 45 use their own lists; 4 and any other value use
				// getDeviceList.
				switch (deviceType) {
				case 44:
					for (int i = 0; i < BaseApplication.getInstance().getDevicePirList().size(); i++) {
						if (BaseApplication.getInstance().getDevicePirList().get(i).UID.equals(recv_mapping_List_dev_uid)) {
							BaseApplication.getInstance().getDevicePirList().get(i).n_gcm_count++;
						}
					}
					break;
				case 41:
					for (int i = 0; i < BaseApplication.getInstance().getDeviceListTrinity().size(); i++) {
						if (BaseApplication.getInstance().getDeviceListTrinity().get(i).UID.equals(recv_mapping_List_dev_uid)) {
							BaseApplication.getInstance().getDeviceListTrinity().get(i).n_gcm_count++;
						}
					}
					break;
				case 45:
					for (int i = 0; i < BaseApplication.getInstance().getDeviceListCeilingLamp().size(); i++) {
						if (BaseApplication.getInstance().getDeviceListCeilingLamp().get(i).UID.equals(recv_mapping_List_dev_uid)) {
							BaseApplication.getInstance().getDeviceListCeilingLamp().get(i).n_gcm_count++;
						}
					}
					break;
				default:
					for (int i = 0; i < BaseApplication.getInstance().getDeviceList().size(); i++) {
						if (BaseApplication.getInstance().getDeviceList().get(i).UID.equals(recv_mapping_List_dev_uid)) {
							BaseApplication.getInstance().getDeviceList().get(i).n_gcm_count++;
						}
					}
					break;
				}
			}
		}
	}

	/**
	 * Created and registered at the end of onCreate and unregistered in onDestroy; each activity
	 * instance holds its own receiver.
	 */
	private DeviceUpdateReceiver receiver;

	/**
	 * Order matters here: deviceType must be read before initCameras so that the right camera list
	 * gets this activity as observer.
	 */
	@Override
	@TargetApi(4)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Glog.E("Toco", "InitCamActivity*********");

		// Extras are optional; with none, deviceType stays 4 and no launch notification is
		// counted.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			deviceType = bundle.getInt("DeviceType");
		}

		initCameras();

		IntentFilter filterDeviceUpdate = new IntentFilter();
		filterDeviceUpdate.addAction(MultiViewActivity.class.getName());

		if (bundle != null) {
			// Counts the notification that opened this activity, in the same way the receiver
			// counts broadcasts. For example, launched with DeviceType 41 and a dev_uid matching
			// one Trinity entry whose count is 0, that entry's n_gcm_count becomes 1 before any
			// broadcast arrives. A null dev_uid matches nothing, because String.equals returns
			// false for null.
			String View_Device_DEV_UID = bundle.getString("dev_uid");
			switch (deviceType) {
			case 44:
				for (int i = 0; i < BaseApplication.getInstance().getDevicePirList().size(); i++) {
					if (BaseApplication.getInstance().getDevicePirList().get(i).UID.equals(View_Device_DEV_UID)) {
						BaseApplication.getInstance().getDevicePirList().get(i).n_gcm_count++;
					}
				}
				break;
			case 41:
				for (int i = 0; i < BaseApplication.getInstance().getDeviceListTrinity().size(); i++) {
					if (BaseApplication.getInstance().getDeviceListTrinity().get(i).UID.equals(View_Device_DEV_UID)) {
						BaseApplication.getInstance().getDeviceListTrinity().get(i).n_gcm_count++;
					}
				}
				break;
			case 45:
				for (int i = 0; i < BaseApplication.getInstance().getDeviceListCeilingLamp().size(); i++) {
					if (BaseApplication.getInstance().getDeviceListCeilingLamp().get(i).UID.equals(View_Device_DEV_UID)) {
						BaseApplication.getInstance().getDeviceListCeilingLamp().get(i).n_gcm_count++;
					}
				}
				break;
			default:
				for (int i = 0; i < BaseApplication.getInstance().getDeviceList().size(); i++) {
					if (BaseApplication.getInstance().getDeviceList().get(i).UID.equals(View_Device_DEV_UID)) {
						BaseApplication.getInstance().getDeviceList().get(i).n_gcm_count++;
					}
				}
				break;
			}
		}

		// Listens for the action named after MultiViewActivity's class; the receiver counts the
		// dev_uid extra of each such broadcast.
		IntentFilter filter = new IntentFilter();
		filter.addAction(MultiViewActivity.class.getName());
		receiver = new DeviceUpdateReceiver();
		registerReceiver(receiver, filter);

		// Clears the push-related flags in the notification service and TPNS thread classes each
		// time an activity of this kind is created.
		IOTC_GCM_IntentService.mSupportBaidu = false;
		ThreadTPNS.mSupportBaidu = false;
	}

	/**
	 * Undoes the registrations of onCreate: the receiver first, then this activity as AV observer
	 * on the cameras of the current deviceType, so the cameras stop calling back into a destroyed
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		unregisterCameraObservers();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Empty hook called at the end of initCameraList when found_device is true, after every camera
	 * of the current type has been registered and restarted; subclasses can override it to act
	 * once that pass is done.
	 */
	protected void INIT_CAMERA_LIST_OK() {

	}

	/**
	 * Mirrors the registration in initCameraList for types 4, 44, 41 and 45; any other deviceType
	 * registered nothing there and unregisters nothing here.
	 */
	private void unregisterCameraObservers() {
		switch (deviceType) {
		case 4:
			for (HomeAutomationCamera camera : BaseApplication.getInstance().getmCameraList()) {
				camera.unregisterAVobserver(this);
			}
			break;
		case 44:
			for (HomeAutomationCamera camera : BaseApplication.getInstance().getmCameraPirList()) {
				camera.unregisterAVobserver(this);
			}
			break;
		case 41:
			for (HomeAutomationCamera camera : BaseApplication.getInstance().getmCameraList_Trunity()) {
				camera.unregisterAVobserver(this);
			}
			break;
		case 45:
			for (HomeAutomationCamera camera : BaseApplication.getInstance().getmCameraListCeilingLamp()) {
				camera.unregisterAVobserver(this);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Passes true, so onCreate runs the full registration and restart pass.
	 */
	private void initCameras() {
		initCameraList(true);
	}

	/**
	 * With found_device false this only logs. With true, it walks the camera list of deviceType
	 * and takes the device entry at the same index, so the camera and device lists must be in the
	 * same order and the device list at least as long as the camera list, or get throws
	 * IndexOutOfBoundsException.
	 */
	public void initCameraList(boolean found_device) {
		Glog.E("Toco", found_device + "-----------initCameraList---------41");

		if (found_device == true) {
			Glog.E("Toco", found_device + "--------InitCamActivity---initCameraList---------2---deviceType:" + deviceType);
			switch (deviceType) {
			// Each camera is restarted whether or not it is already connected: disconnect, connect
			// by its own UID, then start channel 0 with the device's view account and password. A
			// null device entry leaves the camera registered as observer but not restarted.
			case 4: {
				int deviceList_i = 0;
				for (HomeAutomationCamera camera : BaseApplication.getInstance().getmCameraList()) {
					Glog.E("Toco", "-----------DeviceType.IPCAM**---------");
					camera.registerAVobserver(this);
					DeviceCameraInfo device = BaseApplication.getInstance().getDeviceList().get(deviceList_i);
					if (camera.getCamera().isSessionConnected() && camera.getCamera().isChannelConnected(0)) {
						Glog.E("Toco", "-----------DeviceType.IPCAM**---------isSessionConnected");
						if (device != null) {
							// reconnect the already connected session
							camera.getCamera().disconnect();
							camera.getCamera().connect(camera.getCamera().getUID());
							camera.getCamera().start(0, device.View_Account, device.View_Password);

							// A camera already connected on session and channel 0 stops any
							// running retry thread. connect_count is raised only when such a
							// thread existed; with no thread the count is left as it was.
							if (reconnectThread != null) {
								reconnectThread.connected = true;
								reconnectThread.interrupt();
								reconnectThread = null;
								device.connect_count++;
							}
							// A pending ChangePassword flag is cleared and the UID is deleted from
							// the remove list in the database once the session and channel 0 are
							// connected.
							if (device.ChangePassword) {
								device.ChangePassword = false;
								new DatabaseManager(InitCamActivity.this).delete_remove_list(device.UID);
							}
						}

					} else {
						Glog.E("Toco", "-----------DeviceType.IPCAM**--------nonono---isSessionConnected");
						if (device != null) {
							// A camera that is not connected on both the session and channel 0 is
							// shown as connecting and offline, and connected again, so that its
							// outcome reaches this activity's listener.
							device.Status = getText(R.string.connstus_connecting).toString();
							device.Online = false;
							camera.getCamera().disconnect();
							camera.getCamera().connect(camera.getCamera().getUID());
							camera.getCamera().start(0, device.View_Account, device.View_Password);
						}
					}
					// Advances in step with the camera loop, including when device is null, so the
					// pairing by index holds.
					deviceList_i++;
				}
				break;
			}
			// Same steps as type 4, on the Trinity camera and device lists.
			case 41: {
				Glog.E("Toco", found_device + "--------InitCamActivity---initCameraList---------3--size:" + BaseApplication.getInstance().getmCameraList_Trunity().size());
				int deviceList_i = 0;
				for (HomeAutomationCamera camera : BaseApplication.getInstance().getmCameraList_Trunity()) {
					Glog.E("Toco", "-----------DeviceType.IPCAM_TRUNITY---------");
					camera.registerAVobserver(this);
					DeviceCameraInfo device = BaseApplication.getInstance().getDeviceListTrinity().get(deviceList_i);
					if (camera.getCamera().isSessionConnected() && camera.getCamera().isChannelConnected(0)) {
						Glog.E("Toco", "-----------DeviceType.IPCAM_TRUNITY---------isSessionConnected");
						if (device != null) {
							camera.getCamera().disconnect();
							camera.getCamera().connect(camera.getCamera().getUID());
							camera.getCamera().start(0, device.View_Account, device.View_Password);

							if (reconnectThread != null) {
								reconnectThread.connected = true;
								reconnectThread.interrupt();
								reconnectThread = null;
								device.connect_count++;
							}
							if (device.ChangePassword) {
								device.ChangePassword = false;
								new DatabaseManager(InitCamActivity.this).delete_remove_list(device.UID);
							}
						}

					} else {
						Glog.E("Toco", "-----------DeviceType.IPCAM_TRUNITY--------nononono---isSessionConnected");
						if (device != null) {
							device.Status = getText(R.string.connstus_connecting).toString();
							device.Online = false;
							camera.getCamera().disconnect();
							camera.getCamera().connect(camera.getCamera().getUID());
							camera.getCamera().start(0, device.View_Account, device.View_Password);
						}
					}
					deviceList_i++;
				}
				break;
			}
			// Same steps as type 4, on the PIR camera and device lists.
			case 44: {
				Glog.E("Toco", found_device + "--------InitCamActivity---initCameraList---------4--size:" + BaseApplication.getInstance().getmCameraPirList().size());
				int deviceList_i = 0;
				for (HomeAutomationCamera camera : BaseApplication.getInstance().getmCameraPirList()) {
					Glog.E("Toco", "-----------DeviceType.IPCAM_PIR_OUT---------");
					camera.registerAVobserver(this);
					DeviceCameraInfo device = BaseApplication.getInstance().getDevicePirList().get(deviceList_i);
					if (camera.getCamera().isSessionConnected() && camera.getCamera().isChannelConnected(0)) {
						Glog.E("Toco", "-----------DeviceType.IPCAM_PIR_OUT---------isSessionConnected");
						if (device != null) {
							camera.getCamera().disconnect();
							camera.getCamera().connect(camera.getCamera().getUID());
							camera.getCamera().start(0, device.View_Account, device.View_Password);

							if (reconnectThread != null) {
								reconnectThread.connected = true;
								reconnectThread.interrupt();
								reconnectThread = null;
								device.connect_count++;
							}
							if (device.ChangePassword) {
								device.ChangePassword = false;
								new DatabaseManager(InitCamActivity.this).delete_remove_list(device.UID);
							}
						}

					} else {
						Glog.E("Toco", "-----------DeviceType.IPCAM_TRUNITY--------nononono---isSessionConnected");
						if (device != null) {
							device.Status = getText(R.string.connstus_connecting).toString();
							device.Online = false;
							camera.getCamera().disconnect();
							camera.getCamera().connect(camera.getCamera().getUID());
							camera.getCamera().start(0, device.View_Account, device.View_Password);
						}
					}
					deviceList_i++;
				}
				break;
			}
			// Same steps as type 4, on the ceiling lamp camera and device lists.
			case 45: {
				Glog.E("Toco", found_device + "--------InitCamActivity---initCameraList---------4--size:" + BaseApplication.getInstance().getmCameraListCeilingLamp().size());
				int deviceList_i = 0;
				for (HomeAutomationCamera camera : BaseApplication.getInstance().getmCameraListCeilingLamp()) {
					Glog.E("Toco", "-----------DeviceType.IPCAM_PIR_OUT---------");
					camera.registerAVobserver(this);
					DeviceCameraInfo device = BaseApplication.getInstance().getDeviceListCeilingLamp().get(deviceList_i);
					if (camera.getCamera().isSessionConnected() && camera.getCamera().isChannelConnected(0)) {
						Glog.E("Toco", "-----------DeviceType.IPCAM_PIR_OUT---------isSessionConnected");
						if (device != null) {
							camera.getCamera().disconnect();
							camera.getCamera().connect(camera.getCamera().getUID());
							camera.getCamera().start(0, device.View_Account, device.View_Password);

							if (reconnectThread != null) {
								reconnectThread.connected = true;
								reconnectThread.interrupt();
								reconnectThread = null;
								device.connect_count++;
							}
							if (device.ChangePassword) {
								device.ChangePassword = false;
								new DatabaseManager(InitCamActivity.this).delete_remove_list(device.UID);
							}
						}

					} else {
						Glog.E("Toco", "-----------DeviceType.IPCAM_TRUNITY--------nononono---isSessionConnected");
						if (device != null) {
							device.Status = getText(R.string.connstus_connecting).toString();
							device.Online = false;
							camera.getCamera().disconnect();
							camera.getCamera().connect(camera.getCamera().getUID());
							camera.getCamera().start(0, device.View_Account, device.View_Password);
						}
					}
					deviceList_i++;
				}
				break;
			}
			default:
				break;
			}

			INIT_CAMERA_LIST_OK();
		}
	}

	/**
	 * For every DeviceBase row stored in the database, stores a preference entry keyed and valued
	 * by its UID and starts two ThreadTPNS threads, with arguments (2, 1) and (2, 2).
	 * check_remove_list runs afterwards even when the query threw DbException, because the call
	 * sits after the catch. An empty table starts no threads.
	 */
	public static void check_mapping_list(Context context) {
		List<DeviceBase> find_devbase = null;
		try {
			find_devbase = BaseApplication.getDbManager().findAll(DeviceBase.class);
			if (find_devbase != null) {
				SharedPreferences pref = context.getSharedPreferences("Preference", 0);
				for (DeviceBase recvDevice : find_devbase) {
					Log.e("toco", "--check_mapping_list--dev_uid:" + recvDevice.getDevUID());
					// commit writes synchronously on the calling thread, once per device row.
					pref.edit().putString(recvDevice.getDevUID(), recvDevice.getDevUID()).commit();
					new ThreadTPNS(context, recvDevice.getDevUID(), 2, 1).start();
					new ThreadTPNS(context, recvDevice.getDevUID(), 2, 2).start();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		check_remove_list(context);
	}

	/**
	 * Starts one ThreadTPNS with arguments (1, 1) for each stored RemovePNS row; the
	 * wrong-password branch of messageHandler starts the same kind of thread for a single UID. On
	 * DbException the trace is printed and no threads start.
	 */
	public static void check_remove_list(Context context) {
		List<RemovePNS> find_intelligent_detect = null;
		try {
			find_intelligent_detect = BaseApplication.getDbManager().findAll(RemovePNS.class);
			if (find_intelligent_detect != null) {
				for (RemovePNS recvDevice : find_intelligent_detect) {
					new ThreadTPNS(context, recvDevice.getUid(), 1, 1).start();
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps an AVIOCTRL event code to a localized label; unknown codes return the empty string. For
	 * AVIOCTRL_EVENT_ALL the recording flag picks the label: true gives evttype_all, false gives
	 * evttype_fulltime_recording.
	 */
	public static final String getEventType(Context context, int event, boolean recording) {
		String type = "";
		switch (event) {
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_MOTIONDECT:
			type = context.getText(R.string.evttype_motion_detection).toString();
			break;
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_VIDEOLOST:
			type = context.getText(R.string.evttype_video_lost).toString();
			break;
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_IOALARM:
			type = context.getText(R.string.evttype_io_alarm).toString();
			break;
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_MOTIONPASS:
			type = context.getText(R.string.evttype_motion_pass).toString();
			break;
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_VIDEORESUME:
			type = context.getText(R.string.evttype_video_resume).toString();
			break;
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_IOALARMPASSED:
			type = context.getText(R.string.evttype_io_alarm_pass).toString();
			break;
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_EXPT_REBOOT:
			type = context.getText(R.string.evttype_expt_reboot).toString();
			break;
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_SDFAULT:
			type = context.getText(R.string.evttype_sd_fault).toString();
			break;
		case AVIOCTRLDEFs.AVIOCTRL_EVENT_ALL:
			if (recording)
				type = context.getText(R.string.evttype_all).toString();
			else
				type = context.getText(R.string.evttype_fulltime_recording).toString();
			break;
		default:
			break;
		}
		return type;
	}

	/**
	 * Handles every session, channel and IO control callback on the Looper of the thread that
	 * created the activity, so the device entries and reconnectThread are updated from that one
	 * thread. msg.what holds either a connection state code or an IO control type, and msg.obj
	 * holds the MyCamera that reported it.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String requestDevice = bundle.getString("requestDevice");
			byte[] data = bundle.getByteArray("data");

			// The cast requires every observed Camera to be a MyCamera; the callbacks below cast
			// it the same way when reading the UUID.
			MyCamera currentCamera = (MyCamera) msg.obj;

			// find the device info of the camera that sent the message
			DeviceCameraInfo device = null;
			// The lookup ignores case and stops at the first match. For a deviceType outside 4,
			// 41, 44 and 45, device stays null, so the state branches change no entry and only the
			// hooks run.
			switch (deviceType) {
			default:
				device = null;
				break;
			case 4:
				for (int i = 0; i < BaseApplication.getInstance().getDeviceList().size(); i++) {
					if (BaseApplication.getInstance().getDeviceList().get(i).UID.equalsIgnoreCase(currentCamera.getUID())) {
						device = BaseApplication.getInstance().getDeviceList().get(i);
						break;
					}
				}
				break;
			case 44:
				for (int i = 0; i < BaseApplication.getInstance().getDevicePirList().size(); i++) {
					if (BaseApplication.getInstance().getDevicePirList().get(i).UID.equalsIgnoreCase(currentCamera.getUID())) {
						device = BaseApplication.getInstance().getDevicePirList().get(i);
						break;
					}
				}
				break;
			case 41:
				for (int i = 0; i < BaseApplication.getInstance().getDeviceListTrinity().size(); i++) {
					if (BaseApplication.getInstance().getDeviceListTrinity().get(i).UID.equalsIgnoreCase(currentCamera.getUID())) {
						device = BaseApplication.getInstance().getDeviceListTrinity().get(i);
						break;
					}
				}
				break;
			case 45:
				for (int i = 0; i < BaseApplication.getInstance().getDeviceListCeilingLamp().size(); i++) {
					if (BaseApplication.getInstance().getDeviceListCeilingLamp().get(i).UID.equalsIgnoreCase(currentCamera.getUID())) {
						device = BaseApplication.getInstance().getDeviceListCeilingLamp().get(i);
						break;
					}
				}
				break;
			}

			switch (msg.what) {
			// Marks the device as connecting only when the camera is not fully connected, so a
			// late CONNECTING report does not overwrite a connected status.
			case Camera.CONNECTION_STATE_CONNECTING:
				if (currentCamera != null && (!currentCamera.isSessionConnected() || !currentCamera.isChannelConnected(0))) {
					if (device != null) {
						device.Status = getText(R.string.connstus_connecting).toString();
						device.Online = false;
					}
				}
				CONNECTION_STATE_CONNECTING(true);
				break;
			// Both session and channel 0 must be up before the device is marked online.
			// connect_count resets to 0 and then becomes 1 if a retry thread was stopped, so after
			// a retry-driven reconnect the next disconnects allow two more automatic retries (1 to
			// 2, 2 to 3) before the limit of 3.
			case Camera.CONNECTION_STATE_CONNECTED:
				Glog.E("myCamera", "**CONNECTION_STATE_CONNECTED----" + (device != null ? device.UID : null));
				if (currentCamera != null && currentCamera.isSessionConnected() && currentCamera.isChannelConnected(0)) {
					if (device != null) {
						device.Status = getText(R.string.connstus_connected).toString();
						device.Online = true;
						device.connect_count = 0;
						if (reconnectThread != null) {
							reconnectThread.connected = true;
							reconnectThread.interrupt();
							reconnectThread = null;
							device.connect_count++;
						}
						Glog.E("myCamera", "**device != null----" + device.Status);
						if (device.ChangePassword) {
							device.ChangePassword = false;
							new DatabaseManager(InitCamActivity.this).delete_remove_list(device.UID);
						}
					}
				}
				// The hook gets the device UID and is skipped when no device entry matched.
				if (device != null) {
					CONNECTION_STATE_CONNECTED(true, device.UID);
				}
				break;
			case Camera.CONNECTION_STATE_CONNECT_FAILED:
				if (device != null) {
					Glog.E("myCamera", "**CONNECTION_STATE_CONNECT_FAILED----" + device.UID);
					device.Status = getText(R.string.connstus_connection_failed).toString();
					device.Online = false;
				}
				CONNECTION_STATE_CONNECT_FAILED(true);
				break;
			// Starts a retry thread only while fewer than 3 attempts are counted, noResetWiFi is
			// true and no retry thread is alive. For example, a count of 2 starts one and becomes
			// 3, after which later disconnects only mark the device offline. The camera is
			// disconnected in every case, even when a retry is scheduled, as the thread restarts
			// it from scratch after its 30 second wait.
			case Camera.CONNECTION_STATE_DISCONNECTED:
				Glog.E("myCamera", "**CONNECTION_STATE_DISCONNECTED----" + (device != null ? device.UID : null));
				if (device != null) {
					device.Status = getText(R.string.connstus_disconnect).toString();
					device.Online = false;
					if (device.connect_count < 3 && noResetWiFi) {
						if (reconnectThread == null || !reconnectThread.isAlive()) {
							startTime = System.currentTimeMillis();
							reconnectThread = new ReconnectThread(currentCamera, device);
							reconnectThread.start();
							device.connect_count++;
						}
					}
				}
				if (currentCamera != null) {
					currentCamera.disconnect();
				}
				CONNECTION_STATE_DISCONNECTED(true);
				break;
			// Same retry rule as DISCONNECTED, but the camera is disconnected only once the count
			// has reached 3; it is left alone while retries remain or while noResetWiFi blocks
			// them.
			case Camera.CONNECTION_STATE_TIMEOUT:
				Glog.E("myCamera", "**CONNECTION_STATE_TIMEOUT----" + (device != null ? device.UID : null));
				if (device != null) {
					device.Status = getText(R.string.connstus_disconnect).toString();
					device.Online = false;
					if (device.connect_count < 3 && noResetWiFi) {
						if (reconnectThread == null || !reconnectThread.isAlive()) {
							startTime = System.currentTimeMillis();
							reconnectThread = new ReconnectThread(currentCamera, device);
							reconnectThread.start();
							device.connect_count++;
						}
					} else if (device.connect_count >= 3) {
						currentCamera.disconnect();
					}
				}
				CONNECTION_STATE_TIMEOUT(true);
				break;
			case Camera.CONNECTION_STATE_UNKNOWN_DEVICE:
				Glog.E("myCamera", "**CONNECTION_STATE_UNKNOWN_DEVICE----" + (device != null ? device.UID : null));
				if (device != null) {
					device.Status = getText(R.string.connstus_disconnect).toString();
					device.Online = false;
				}
				CONNECTION_STATE_UNKNOWN_DEVICE(true);
				break;

			// Starts ThreadTPNS with (1, 1) for this UID, the same call check_remove_list makes
			// for each stored RemovePNS entry.
			case Camera.CONNECTION_STATE_WRONG_PASSWORD:
				Glog.E("myCamera", "**CONNECTION_STATE_WRONG_PASSWORD----" + (device != null ? device.UID : null));
				if (device != null) {
					device.Status = getText(R.string.connstus_wrong_password).toString();
					device.Online = false;
					new ThreadTPNS(InitCamActivity.this, device.UID, 1, 1).start();
				}
				// The disconnect is posted 1000 ms later on a Handler bound to the current Looper,
				// so the status change and the hook below run before it.
				if (currentCamera != null) {
					// disconnect a little later
					Handler handler = new Handler();
					final MyCamera camera = currentCamera;
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							camera.disconnect();
						}

					}, 1000);
				}
				CONNECTION_STATE_WRONG_PASSWORD(true);
				break;
			// Event reports reach the hook only while mSupportBaidu is false; device may be null
			// when no entry matched the camera.
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EVENT_REPORT:
				if (!mSupportBaidu)
					IOTYPE_USER_IPCAM_EVENT_REPORT(device, data);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP:
				IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP(data);
				break;
			case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP:
				IOTYPE_USER_IPCAM_DEVINFO_RESP(currentCamera, device, data);
				break;
			}

			// Records the session mode for every message that matched a device, whatever its type.
			if (device != null && currentCamera != null) {
				device.Mode = currentCamera.getSessionMode();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Empty hooks called by messageHandler after it has updated the device entry; every shown call
	 * passes success as true.
	 */
	protected void CONNECTION_STATE_CONNECTING(boolean success) {

	}

	protected void CONNECTION_STATE_CONNECTED(boolean success, String uuid) {

	}

	protected void CONNECTION_STATE_CONNECT_FAILED(boolean success) {

	}

	protected void CONNECTION_STATE_TIMEOUT(boolean success) {

	}

	protected void CONNECTION_STATE_UNKNOWN_DEVICE(boolean success) {

	}

	protected void CONNECTION_STATE_DISCONNECTED(boolean success) {

	}

	protected void CONNECTION_STATE_WRONG_PASSWORD(boolean success) {

	}

	/**
	 * Empty IO control hooks; data is the raw payload as it came in through receiveIOCtrlData, not
	 * parsed.
	 */
	protected void IOTYPE_USER_IPCAM_EVENT_REPORT(final DeviceCameraInfo deviceBase, byte[] data) {

	}

	protected void IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP(byte[] data) {

	}

	protected void IOTYPE_USER_IPCAM_DEVINFO_RESP(MyCamera camera, DeviceCameraInfo deviceInfo, byte[] data) {

	}

	/**
	 * Frame and frame info callbacks are accepted and ignored; only session, channel and IO
	 * control callbacks reach messageHandler.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {

	}

	public void receiveFrameData(Camera camera, int avChannel, byte[] data) {

	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

	}

	/**
	 * Posts rather than handling directly, so every update runs on messageHandler's thread,
	 * whatever thread makes the callback. msg.what is the IO control type, so these values share
	 * one switch with the connection state codes.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		Bundle bd = new Bundle();
		bd.putString("requestDevice", ((MyCamera) camera).getUUID());
		bd.putInt("sessionChannel", avChannel);
		bd.putByteArray("data", data);

		Message msg = messageHandler.obtainMessage();
		msg.what = avIOCtrlMsgType;
		msg.obj = camera;
		msg.setData(bd);
		messageHandler.sendMessage(msg);
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		Bundle bd = new Bundle();
		bd.putString("requestDevice", ((MyCamera) camera).getUUID());

		Message msg = messageHandler.obtainMessage();
		msg.what = resultCode;
		msg.obj = camera;
		msg.setData(bd);
		messageHandler.sendMessage(msg);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		Bundle bd = new Bundle();
		bd.putString("requestDevice", ((MyCamera) camera).getUUID());
		bd.putInt("sessionChannel", avChannel);

		Message msg = messageHandler.obtainMessage();
		msg.what = resultCode;
		msg.obj = camera;
		msg.setData(bd);
		messageHandler.sendMessage(msg);
	}

	// Reconnects the camera once 30 seconds have passed since startTime
	class ReconnectThread extends Thread {
		/**
		 * Loop flag: false from the constructor until the retry has run or another path sets it
		 * true. The interrupt sent alongside it does not end the loop, since run never checks the
		 * interrupt status; setting this flag does.
		 */
		boolean connected = true;
		Activity activity = null;
		Camera camera = null;
		DeviceCameraInfo deviceInfo = null;

		/**
		 * Keeps the camera and its device entry; UID and credentials are read only when the retry
		 * fires, so changes made to the entry in the meantime are used.
		 */
		public ReconnectThread(Camera camera, DeviceCameraInfo deviceInfo) {
			connected = false;
			this.camera = camera;
			this.deviceInfo = deviceInfo;
		}

		/**
		 * Polls the clock until more than 30000 ms have passed since the static startTime, then
		 * does one full restart on channel 0 and sends five IO control requests before ending. The
		 * first four ask for device info, supported streams, audio out format and time zone.
		 * Example: scheduled at startTime T, the restart happens at the first check after T +
		 * 30000.
		 */
		@Override
		public void run() {
			while (connected == false) {
				if (System.currentTimeMillis() - startTime > 30000) {
					camera.disconnect();
					camera.connect(deviceInfo.UID);
					camera.start(0, deviceInfo.View_Account, deviceInfo.View_Password);

					camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
					camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETSUPPORTSTREAM_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
					camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GETAUDIOOUTFORMAT_REQ, AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());
					camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
					camera.sendIOCtrl(0, 1280, "0".getBytes());

					connected = true;
				}

			}
		}
	}
}
