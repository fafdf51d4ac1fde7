/*
 * Lets the user change a camera's password and sends the change to the device, choosing one of two
 * setup paths from the launching intent's "bing" extra. When that extra is true, onCreate builds a
 * fresh device from its stored database row; otherwise it looks up the camera and its info in
 * application-wide lists chosen by deviceType. Pressing OK checks the three fields, then either
 * sends the set-password command at once or connects first and sends it when the camera reports a
 * connection. All camera callbacks are turned into messages for one Handler, which sends the
 * deferred request, retries connecting, and on a zero result saves the new password in memory and
 * in the database before finishing.
 */
package calvotra.view.camera.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.Logger.Glog;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.SmartDevBase;

import org.xutils.ex.DbException;

import gartevan.com.insraHome.R;

import calvotra.base.BaseActivity;
import calvotra.base.BaseApplication;
import calvotra.base.MyCamera;
import calvotra.control.SmartDevFactory;
import calvotra.data.DeviceBase;
import calvotra.data.DeviceCameraInfo;
import calvotra.data.device.HomeAutomationCamera;
import calvotra.view.add.Activity_Model_Select;
import calvotra.widget.DatabaseManager;

public class SecurityPasswordActivity extends BaseActivity implements IRegisterIOTCListener{
	
	private EditText oldPwdEdit;
	private EditText newPwdEdit;
	private EditText confirmPwdEdit;
	private ImageButton oldPwdToggle;
	private ImageButton newPwdToggle;
	private ImageButton confirmPwdToggle;
	private DeviceCameraInfo cameraInfo;
	private Button confirmButton;
	private MyCamera camera;

	/**
	 * True from the moment the set-password request goes out until its response arrives; while
	 * true the back key is swallowed by onKeyDown.
	 */
	private boolean passwordSubmitted;
	/** Set when OK found the camera offline: the change goes out once it connects. */
	private boolean sendOnConnect;

	/**
	 * Read from the "bing" intent extra; it picks the database-backed setup path, locks the
	 * old-password field and sends the finished flow on to Activity_Model_Select instead of
	 * returning to the caller.
	 */
	private boolean bound;	
	
	private String devUid;
	/**
	 * The default of 4 matches the default branch of the switch in onCreate, so a missing extra
	 * searches the plain camera lists.
	 */
	private int deviceType = 4;
	
	DeviceBase deviceBase = null;
	
	/**
	 * Passed to the device factory when the bound path builds its device; each callback only logs.
	 */
	private IRegisterSmartDevListener smartDevListener = new IRegisterSmartDevListener() {
		
		@Override
		public void connectionStatusChanged(String dev_uuid, DevConnStatus state, int errorCode) {
			Glog.E(TAG,"mIRegisterSmartDevListener*-*-*-------connectionStatusChanged");
			
		}
		
		@Override
		public void didCompleteReadData(String dev_uuid, int errorCode, int readResult, int totalResult, Object resultData) {
			Glog.E(TAG,"mIRegisterSmartDevListener*-*-*-------didCompleteReadData");
		}
		
		@Override
		public void didCompleteWriteData(int errorCode, String dev_uuid, int writeResult, int totalResult, int writeItemIndex, Object resultData) {
			 Glog.E(TAG,"mIRegisterSmartDevListener*-*-*-------didCompleteWriteData");
		}
		
		@Override
		public void didResponse_queryDevicePassword(String dev_uuid, short result) {
			Glog.E(TAG,"mIRegisterSmartDevListener*-*-*-------didResponse_queryDevicePassword");
		}
	};
	
	/**
	 * Counts connection attempts in one submission; submitPasswordChange resets it to 0 and
	 * connectCamera stops calling once it exceeds 3.
	 */
	private int retryCount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.security_pwd);

		initToolbar();
		oldPwdEdit = (EditText)findViewById(R.id.edtOldPwd);
		newPwdEdit = (EditText)findViewById(R.id.edtNewPwd);
		confirmPwdEdit = (EditText)findViewById(R.id.edtConfirmPwd);
		
		oldPwdToggle = (ImageButton)findViewById(R.id.see_edtOldPwd);
		newPwdToggle = (ImageButton)findViewById(R.id.see_edtNewPwd);
		confirmPwdToggle = (ImageButton)findViewById(R.id.see_edtConfirmPwd);
		
		// Each eye button shows its field as plain text while pressed and masks it again on
		// release; returning false leaves the touch unconsumed so the button still gets its normal
		// press handling.
		oldPwdToggle.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
			        //会抬起，则触发cancel事件
					Log.d("test", "cansal button ---> cancel");
					oldPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			    }
			    if(event.getAction() == MotionEvent.ACTION_DOWN){
			        //当按下的时候
			    	Log.d("test", "cansal button ---> down");
			    	oldPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			    }
				return false;
			}
		});
		newPwdToggle.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
			        //会抬起，则触发cancel事件
					Log.d("test", "cansal button ---> cancel");
					newPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			    }
			    if(event.getAction() == MotionEvent.ACTION_DOWN){
			        //当按下的时候
			    	Log.d("test", "cansal button ---> down");
			    	newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			    }
				return false;
			}
		});
		confirmPwdToggle.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
			        //会抬起，则触发cancel事件
					Log.d("test", "cansal button ---> cancel");
					confirmPwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
			    }
			    if(event.getAction() == MotionEvent.ACTION_DOWN){
			        //当按下的时候
			    	Log.d("test", "cansal button ---> down");
			    	confirmPwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			    }
				return false;
			}
		});
		String devUUID = getIntent().getStringExtra("dev_uuid");
		devUid = getIntent().getStringExtra("dev_uid");
		
		deviceType = getIntent().getIntExtra("deviceType", 4);
		bound = getIntent().getBooleanExtra("bing", false);

		// Bound path: the device is rebuilt from its stored database row rather than taken from an
		// in-memory list. A DbException is only printed, leaving camera and cameraInfo null.
		if(bound){
			try{
				deviceBase = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", devUid).findFirst();
				if(deviceBase!=null){
					ClassCode class_code = ClassCode.map((short) deviceBase.getDevClassCode());
					
					
					Bitmap bmp = null;
					if(deviceBase.getSnapshot()!=null&&deviceBase.getSnapshot().length>0)
						bmp = DatabaseManager.getBitmapFromByteArray(deviceBase.getSnapshot());	
					SmartDevBase Device = SmartDevFactory.onStart_NewSmartDev(deviceBase.getDevUID(), 
																			 class_code, 
																			deviceBase.getDevPassword(), 
																			deviceBase.getStrProdName(), 
																			deviceBase.getNickName(),
																			deviceBase.getMnSmartLoc(),
																		  smartDevListener);																		
					// The view account is fixed to "admin" and the stored device password becomes
					// the View_Password that submitPasswordChange compares the old password
					// against.
					cameraInfo = new DeviceCameraInfo(deviceBase.getId(),((HomeAutomationCamera)Device).getCamera().getUUID(),
							deviceBase.getNickName(),deviceBase.getDevUID(),"admin",deviceBase.getDevPassword(),
							"",deviceBase.getEventNotification(),deviceBase.getCamera_channel(),bmp);
					camera = ((HomeAutomationCamera)Device).getCamera();
					// Registers this activity for the camera's session, channel and command
					// callbacks, which the Handler below consumes.
					camera.registerIOTCListener(this);
				}
			}catch(DbException e){
				e.printStackTrace();
			}
			
		}else{
			// Unbound path: each device type keeps its own camera list and info list, and the
			// entry is matched when both UUID and UID match case-insensitively. If nothing
			// matches, the fields stay null and OK silently does nothing.
			switch (deviceType) {
			case 41:
				for (HomeAutomationCamera mCamera : BaseApplication.getInstance().getmCameraList_Trunity()) {
					MyCamera camera = mCamera.getCamera();
					if(devUUID.equalsIgnoreCase(camera.getUUID())&&devUid.equalsIgnoreCase(camera.getUID())) {
						this.camera = camera;
						break;
					}
				}
				for (DeviceCameraInfo deviceInfo : BaseApplication.getInstance().getDeviceListTrinity()) {	
					if(devUUID.equalsIgnoreCase(deviceInfo.UUID)&&devUid.equalsIgnoreCase(deviceInfo.UID)) {
						cameraInfo = deviceInfo;
						break;
					}
				}
				break;
			case 44:
				for (HomeAutomationCamera mCamera : BaseApplication.getInstance().getmCameraPirList()) {
					MyCamera camera = mCamera.getCamera();
					if(devUUID.equalsIgnoreCase(camera.getUUID())&&devUid.equalsIgnoreCase(camera.getUID())) {
						this.camera = camera;
						break;
					}
				}
				for (DeviceCameraInfo deviceInfo : BaseApplication.getInstance().getDevicePirList()) {	
					if(devUUID.equalsIgnoreCase(deviceInfo.UUID)&&devUid.equalsIgnoreCase(deviceInfo.UID)) {
						cameraInfo = deviceInfo;
						break;
					}
				}	
				break;
			case 45:
				for (HomeAutomationCamera mCamera : BaseApplication.getInstance().getmCameraListCeilingLamp()) {
					MyCamera camera = mCamera.getCamera();
					if(devUUID.equalsIgnoreCase(camera.getUUID())&&devUid.equalsIgnoreCase(camera.getUID())) {
						this.camera = camera;
						break;
					}
				}
				for (DeviceCameraInfo deviceInfo : BaseApplication.getInstance().getDeviceListCeilingLamp()) {	
					if(devUUID.equalsIgnoreCase(deviceInfo.UUID)&&devUid.equalsIgnoreCase(deviceInfo.UID)) {
						cameraInfo = deviceInfo;
						break;
					}
				}	
				break;
			case 4:
			default:
				for (HomeAutomationCamera mCamera : BaseApplication.getInstance().getmCameraList()) {
					MyCamera camera = mCamera.getCamera();
					if(devUUID.equalsIgnoreCase(camera.getUUID())&&devUid.equalsIgnoreCase(camera.getUID())) {
						this.camera = camera;
						break;
					}
				}
				for (DeviceCameraInfo deviceInfo : BaseApplication.getInstance().getDeviceList()) {	
					if(devUUID.equalsIgnoreCase(deviceInfo.UUID)&&devUid.equalsIgnoreCase(deviceInfo.UID)) {
						cameraInfo = deviceInfo;
						break;
					}
				}	
				break;
			}
		}

		if(bound){
			// Freshly bound devices still carry the default model password
			oldPwdEdit.setText("888888");
			oldPwdEdit.setEnabled(false);
		}
	}
	private void initToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.btn_back_selector);
		toolbar.setNavigationOnClickListener(navigationClickListener);
		TextView txTitle = (TextView)findViewById(R.id.text_title);
		txTitle.setText(getString(R.string.txtSecuritySetting));
		confirmButton = (Button)findViewById(R.id.btn_right);
		confirmButton.setOnClickListener(confirmClickListener);
		confirmButton.setText(getString(R.string.btn_ok_1));
		confirmButton.setVisibility(View.VISIBLE);
		
	}

	private View.OnClickListener confirmClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			submitPasswordChange();
		}
	};
	
	private View.OnClickListener navigationClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Bound flows always move on to model selection, even without a password change;
			// unbound flows report a cancel to the caller.
			if(bound){
				finishWithResult();
			}else{
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	};

	/**
	 * Runs three checks in order and stops at the first that fails, each with its own alert: no
	 * field may be empty, the old password must equal the stored one, and the new password must
	 * equal the confirmation. Both comparisons ignore case, so "Abc" matches "abc". The
	 * stored-password check is skipped when cameraInfo is null.
	 */
	private void submitPasswordChange(){
		// Each OK press gets a fresh budget of connection attempts.
		retryCount = 0;
		String oldPassword = oldPwdEdit.getText().toString();
		String newPassword = newPwdEdit.getText().toString();
		String confirmPassword = confirmPwdEdit.getText().toString();
		
		if((oldPassword.length() == 0)||(newPassword.length() == 0)||(confirmPassword.length() == 0))
		{
			AlertDialog.Builder bBuilder = new AlertDialog.Builder(this);    
			bBuilder.setMessage(getText(R.string.tips_all_field_can_not_empty));    
			bBuilder.setPositiveButton(getText(R.string.ok),      
		    new DialogInterface.OnClickListener() {     
		        public void onClick(DialogInterface dialog, int whitch) {    
		        }    
		    }).show();
		}
		else 
		{
			if((this.cameraInfo != null)&&(oldPassword.equalsIgnoreCase(cameraInfo.View_Password) == false))
			{
				AlertDialog.Builder bBuilder = new AlertDialog.Builder(this);    
				bBuilder.setMessage(getText(R.string.tips_old_password_is_wrong));    
				bBuilder.setPositiveButton(getText(R.string.ok),      
			    new DialogInterface.OnClickListener() {     
			        public void onClick(DialogInterface dialog, int whitch) {    
			        }    
			        }).show();
			}
			else
			{
				if (newPassword.equalsIgnoreCase(confirmPassword) == false) {
					AlertDialog.Builder bBuilder = new AlertDialog.Builder(this);    
					bBuilder.setMessage(getText(R.string.tips_new_passwords_do_not_match));    
					bBuilder.setPositiveButton(getText(R.string.ok),      
				    new DialogInterface.OnClickListener() {     
				        public void onClick(DialogInterface dialog, int whitch) {    
				        }    
				    }).show();
				} else {

					if (this.camera != null) {
						// When offline, the request is only flagged here; the Handler sends it
						// from the field contents once the camera reports a connection.
						if(!camera.isSessionConnected()){
							sendOnConnect = true;
							connectCamera();
						}else{
							Glog.E(TAG, "mCamera.isSessionConnected():"+camera.isSessionConnected());
							camera.sendIOCtrl(0,
											SET_PASSWORD_REQ,
											AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(oldPassword,
											newPassword));
							// The progress dialog shown here is closed by the Handler when the
							// response arrives or when retries run out.
							showDialog();
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
							passwordSubmitted = true;
						}
					}
				}
			}
		}
	}
	/**
	 * Each call makes one connection attempt and bumps retryCount. Calls are made while retryCount
	 * is 0 to 3, so a submission makes at most four attempts; after the fourth the count is 4 and
	 * further timeouts or failures show the failure toast instead.
	 */
	private void connectCamera(){
		if (this.camera != null) {
			if(retryCount <= 3){
				camera.connect(cameraInfo.UID);
				camera.start(0, cameraInfo.View_Account, cameraInfo.View_Password);
				camera.LastAudioMode = 1;
				retryCount ++;
			}
		}
	}
	/**
	 * Bound: opens model selection with request code 0 and stays open until onActivityResult
	 * finishes it. Unbound: returns the new password to the caller in the "new" extra.
	 */
	private void finishWithResult()
	{
		Intent intent = new Intent();
		if(bound){
			intent.setClass(SecurityPasswordActivity.this, Activity_Model_Select.class);
			Bundle bundle = new Bundle();
			bundle.putString("dev_uid", devUid);
			bundle.putInt("deviceType", deviceType);
			bundle.putBoolean("bing", true);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			
		}else{
			intent.putExtra("new", newPwdEdit.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		// Any return from model selection (request code 0) finishes this screen with RESULT_OK and
		// the original launch intent, whatever result model selection set.
		switch (requestCode) {
		case 0:
			Glog.E(TAG, "resultCode == RESULT_OK");
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back does nothing in the bound flow, so leaving goes through the toolbar button and
		// model selection.
		if(bound == false)
		super.onBackPressed();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// While a submitted request awaits its response, back returns false without calling
			// onBackPressed.
			if( passwordSubmitted == true ) {
				return false;

			}
			else {
				onBackPressed();
			}
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}

		return false;
	}

	/**
	 * Callbacks are received only while the activity is in the foreground; onResume registers the
	 * listener again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(camera != null)
			camera.unregisterIOTCListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(camera != null)
			camera.registerIOTCListener(this);
	}

	/**
	 * These values are matched against msg.what, which holds a session or channel result code or a
	 * command type, depending on which callback posted the message.
	 */
	private static final int CONNET_CAMERA = 0x0002;	//连接摄像头
	private static final int PASSWORD_FAILED = 0x0005;	//密码错误命令
	private static final int CONNECTION_STATE_TIMEOUT = 6;
	private static final int CONNECTION_CONNECT_FAILED = 8;
	private static final int SET_PASSWORD_REQ = 818;
	private static final int SET_PASSWORD_RESP = 819;
	/**
	 * Created on the main thread, so all UI and field access from camera callbacks happens here
	 * rather than on the callback threads.
	 */
	private Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			byte[] bt = data.getByteArray("data");
			int resultCode = msg.what;
			
			switch(resultCode)
			{
			case CONNET_CAMERA:
				// Only a connection that follows an offline OK press sends the request; the flag
				// is cleared first so a later connection report does not send it twice.
				if (!sendOnConnect) break;
				sendOnConnect = false;
				Glog.E(TAG,"Connet Camera and send password");
				// The passwords are read again from the fields as they are now, not as they were
				// when OK was pressed.
				camera.sendIOCtrl(0, SET_PASSWORD_REQ, 
						AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(oldPwdEdit.getText().toString(), 
								newPwdEdit.getText().toString()));
				
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				passwordSubmitted = true;
				
			break;
			case SET_PASSWORD_RESP:
			{
				// The first byte of the response payload is the device's result; 0 means the
				// change was accepted. Any other value only closes the dialog and clears the
				// submitted flag, keeping the screen open.
				int result = bt[0];
				Glog.E(TAG,"设备接收到修改密码信息:change:"+result);
				dismissDialog();
				passwordSubmitted = false;
				if(result == 0){
					
					Toast.makeText(SecurityPasswordActivity.this, getText(R.string.tips_modify_security_code_ok).toString(),Toast.LENGTH_SHORT).show();
					String mNewPassword = newPwdEdit.getText().toString();
					// The in-memory info is updated before the database, so the new password is
					// used for later connections even if the database write throws.
					cameraInfo.View_Password=mNewPassword;
					try {
						// The row is found by UID. If no row exists, the failure toast is shown
						// even though the device accepted the change.
						DeviceBase deviceBase = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", cameraInfo.UID).findFirst();
						if(deviceBase!=null){
							deviceBase.setDevPassword(mNewPassword);
							BaseApplication.getDbManager().saveOrUpdate(deviceBase);
						    Glog.E("--","----修改密码成功----");
						    finishWithResult();
						}else{
							showToast(getString(R.string.tips_change_pwd_failed));
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
					
				}
			}
			break;
				
			case PASSWORD_FAILED:
				showToast(getString(R.string.tips_pwd_failed));
				break;
			case CONNECTION_STATE_TIMEOUT:
				// Timeouts and connection failures are handled the same way: retry while attempts
				// remain, then close the dialog and report failure.
				if(retryCount>3){
					dismissDialog();
					Glog.E("--","----CONNECTION_STATE_TIMEOUT:----tips_change_pwd_failed");
					showToast(getString(R.string.tips_change_pwd_failed));
				}else{
					connectCamera();
				}
				break;
			case CONNECTION_CONNECT_FAILED:
				if(retryCount>3){
					dismissDialog();
					Glog.E("--","----CONNECTION_STATE_CONNECT_FAILED:----tips_change_pwd_failed");
					showToast(getString(R.string.tips_change_pwd_failed));
				}else{
					connectCamera();
				}
				break;
			}
			
		}
	};
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		Glog.E("--","----receiveSessionInfo----");
		Glog.E("--","----receiveSessionInfo----resultCode:"+resultCode);
		
		// Callbacks from other cameras that share the listener are ignored by comparing identity.
		if(this.camera == camera){
			Bundle bundle = new Bundle();
			
			// The bundle is left empty, so session messages carry no "data" array.
			Message msg = messageHandler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			messageHandler.sendMessage(msg);
		}
		
	}
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		Glog.E("--","----receiveChannelInfo----resultCode:"+resultCode);
		Glog.E("--","----receiveChannelInfo----avChannel:"+avChannel);
		
		if(this.camera == camera){
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			
			Message msg = messageHandler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			messageHandler.sendMessage(msg);
		}
		
	}
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		
		if(this.camera == camera){
			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			bundle.putByteArray("data", data);
			
			Message msg = messageHandler.obtainMessage();
			// Command responses are keyed by their command type, so SET_PASSWORD_RESP reaches its
			// case with the payload under "data".
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			messageHandler.sendMessage(msg);
		}
		
		
	}
	/**
	 * Frame callbacks are not needed for a password change and are left empty.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		
	}
	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf,
											boolean isIframe, int codecId) {
		
	}
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
		
	}
}
