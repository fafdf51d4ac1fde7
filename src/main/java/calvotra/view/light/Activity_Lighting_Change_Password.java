/*
 * Lets the user change a device password. The activity reads a device uid, the current password,
 * an accessory id, a bound flag and a device type from the launching intent. It then takes a
 * gateway object: one built from the stored DeviceBase row through SmartDevFactory when bound,
 * otherwise the one already held by AllDeviceList. Saving checks the three fields and sends the
 * change through a matching accessory or through the gateway. gatewaySettingListener handles the
 * reply by writing the new password to the database and calling navigateAfterChange, which either
 * opens model selection or returns the new password to the caller.
 */
package calvotra.view.light;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.dev.Accessory.Accessory;
import com.tutk.smarthome.dev.AllDeviceList;
import com.tutk.smarthome.dev.CMDType;
import com.tutk.smarthome.dev.ClassCode;
import com.tutk.smarthome.dev.DevConnStatus;
import com.tutk.smarthome.dev.IRegisterGatewaySettingListener;
import com.tutk.smarthome.dev.IRegisterSmartDevListener;
import com.tutk.smarthome.dev.TUTK_Gateway;

import org.xutils.ex.DbException;

import gartevan.com.insraHome.R;

import calvotra.base.BaseActivity;
import calvotra.base.BaseApplication;
import calvotra.control.SmartDevFactory;
import calvotra.data.DeviceBase;
import calvotra.util.EasyPermissions;
import calvotra.view.add.Activity_Model_Select;

public class Activity_Lighting_Change_Password extends BaseActivity
{

	public final String TAG = Activity_Lighting_Change_Password.class.getSimpleName();
	private String devUid;
	/**
	 * The password passed in by the caller; submitPassword compares the typed old password against
	 * it, ignoring case.
	 */
	private String devPassword;
	/**
	 * Used with devUid to look up an accessory in AllDeviceList; when none matches, the change is
	 * sent by the gateway itself.
	 */
	private int accessoryAid;
	private EditText oldPasswordField;
	private EditText newPasswordField;
	private EditText confirmPasswordField;
	private ImageButton seeOldButton;
	private ImageButton seeNewButton;
	private ImageButton seeConfirmButton;
	private Button saveButton;
	/**
	 * Read from the "bing" extra and false when absent. When true, the old password is fixed and
	 * locked, the gateway is built from the database, and navigation continues to
	 * Activity_Model_Select. When false, the shared gateway is reused and its cached mstrPwd is
	 * updated after success.
	 */
	private boolean bound = false;

	private TUTK_Gateway gateway = null;
	private Accessory accessory;
	/**
	 * Set by submitPassword before sending and read later by the reply handler and
	 * navigateAfterChange; null until Save has been pressed.
	 */
	private String newPassword;
	private int deviceType;

	/**
	 * The back key does nothing, so the screen is left through the toolbar navigation icon, which
	 * calls navigateAfterChange.
	 */
	@Override
	public void onBackPressed()
	{

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gateway_change_password);
		initViews();
		initToolbar();
	}

	/**
	 * Attached to the gateway so it has a device listener; every callback is empty, so connection
	 * and read/write events are ignored on this screen.
	 */
	private IRegisterSmartDevListener smartDevListener = new IRegisterSmartDevListener()
	{
		@Override
		public void connectionStatusChanged(String uid, DevConnStatus status, int errorCode) {

		}

		@Override
		public void didResponse_queryDevicePassword(String uid, short passwordValidateStatus) {

		}

		@Override
		public void didCompleteWriteData(int CMD, String uid, int Result, int SubCMD, int SubSN, Object ArrayListData) {

		}

		@Override
		public void didCompleteReadData(String uid, int CMD, int packageIndex, int check, Object arrayListData) {

		}
	};


	/**
	 * Dismisses the progress dialog on any reply, then acts only when the uid equals devUid and
	 * the operation is TYPE_8_CHANGE_PASSWORD; replies for other uids are only logged and other
	 * operations are dropped.
	 */
	private IRegisterGatewaySettingListener gatewaySettingListener = new IRegisterGatewaySettingListener()
	{
		@Override
		public void receiveGatewaySetting(String uid, CMDType operation, boolean isSecuess)
		{
			dismissDialog();
			Glog.E(TAG, "--" + "uid:" + uid);
			Glog.E(TAG, "--" + "isSuccess:" + isSecuess);
			Glog.E(TAG, "--" + "operation:" + operation);
			if( uid.equals(devUid) )
			{
				if( operation == CMDType.TYPE_8_CHANGE_PASSWORD )
				{
					if( isSecuess )
					{
						Glog.E(TAG, "--" + "receiveGatewaySetting");
						try
						{
							// The row is updated first so the new password is stored; if no row is
							// found a failure toast is shown and the screen stays open, even
							// though the device reported success.
							DeviceBase device = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", devUid).findFirst();
							if( null != device )
							{
								device.setDevPassword( newPassword );
								BaseApplication.getDbManager().saveOrUpdate(device);
								Glog.E(TAG, device.toString());

								// When not bound, the gateway is the shared AllDeviceList
								// instance, so its in-memory password is updated to match the
								// database.
								if( !bound ){
									AllDeviceList.getGatewayByUID(devUid).mstrPwd = newPassword;
								}

								navigateAfterChange();
							}
							else
								showToast( getString(R.string.tips_change_pwd_failed));
						}
						catch( DbException e )
						{
							// A database error is only logged: no toast, no navigation, and the
							// screen stays open.
							e.printStackTrace();
						}
					}
					else
					{
						showToast( getString(R.string.tips_change_pwd_failed));
					}
				}
			}
			else
				Glog.E(TAG, "--" + "uid!!!=" + uid);
		}
	};

	private void initViews()
	{
		oldPasswordField = (EditText) findViewById(R.id.editText_old_password);
		newPasswordField = (EditText) findViewById(R.id.editText_new_password);
		confirmPasswordField = (EditText) findViewById(R.id.editText_confirm_password);
		seeOldButton = (ImageButton) findViewById(R.id.see_old_password);
		seeNewButton = (ImageButton) findViewById(R.id.see_new_password);
		seeConfirmButton = (ImageButton) findViewById(R.id.see_confirm_password);
		// Press to reveal: ACTION_DOWN shows the text plainly and ACTION_UP masks it again;
		// returning false lets the button go on handling the touch. The two listeners below work
		// the same way.
		seeOldButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if( event.getAction() == MotionEvent.ACTION_UP )
				{
					Log.d("test", "cansal button ---> cancel");
					oldPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				if( event.getAction() == MotionEvent.ACTION_DOWN )
				{
					Log.d("test", "cansal button ---> down");
					oldPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				return false;
			}
		});
		seeNewButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if( event.getAction() == MotionEvent.ACTION_UP )
				{
					Log.d("test", "cansal button ---> cancel");
					newPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				if( event.getAction() == MotionEvent.ACTION_DOWN )
				{
					Log.d("test", "cansal button ---> down");
					newPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				return false;
			}
		});
		seeConfirmButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if( event.getAction() == MotionEvent.ACTION_UP )
				{
					Log.d("test", "cansal button ---> cancel");
					confirmPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				if( event.getAction() == MotionEvent.ACTION_DOWN )
				{
					Log.d("test", "cansal button ---> down");
					confirmPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				return false;
			}
		});
		// getExtras returns null when the intent has no extras, so the caller must supply a
		// bundle; absent keys give null strings, 0 ints and false.
		Bundle bundle = getIntent().getExtras();
		devUid = bundle.getString("dev_uid");
		devPassword = bundle.getString("dev_password");
		accessoryAid = bundle.getInt("accessoryAID");
		bound = bundle.getBoolean("bing", false);
		deviceType = bundle.getInt("deviceType");
		if( bound )
		{
			// In bound mode the old-password field holds a fixed value and cannot be edited, so
			// the submit check passes only if the caller's dev_password equals it, ignoring case.
			oldPasswordField.setText("888888");
			oldPasswordField.setEnabled(false);
			try
			{
				DeviceBase device = BaseApplication.getDbManager().selector(DeviceBase.class).where("devUID", "=", devUid).findFirst();
				if( null != device )
				{
					// If the row is missing or the read fails, gateway stays null and Save does
					// nothing after its checks pass.
					ClassCode classCode = ClassCode.map((short) device.getDevClassCode());
					gateway = (TUTK_Gateway) SmartDevFactory.onStart_NewSmartDev(device.getDevUID(), classCode, device.getDevPassword(), device.getStrProdName(), device.getNickName(), device.getMnSmartLoc(), smartDevListener);
				}
			}
			catch( DbException e )
			{
				e.printStackTrace();
			}
		}
		else
		{
			// Null when AllDeviceList holds no gateway for this uid, with the same effect on Save.
			gateway = AllDeviceList.getGatewayByUID(devUid);
		}
	}

	private void initToolbar()
	{
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);

		toolbar.setNavigationIcon(R.drawable.btn_back_selector);
		// Runs the same exit path as a successful change; when not bound it returns RESULT_OK with
		// newPwd, which is null if Save was never pressed.
		toolbar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				navigateAfterChange();
			}
		});
		TextView title = (TextView) findViewById(R.id.text_title);
		title.setText(getString(R.string.change_password));

		saveButton = (Button) findViewById(R.id.btn_right);
		saveButton.setText(getString(R.string.btn_save));
		saveButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submitPassword();
			}
		});
		saveButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Checks run in order: all three fields non-empty, old password equal to devPassword, new
	 * equal to confirmation, the last two ignoring case. The first failing check shows its toast
	 * and stops; for example, old "abc" against stored "ABC" passes.
	 */
	private void submitPassword()
	{
		// The dialog is shown only when the change is sent; gatewaySettingListener dismisses it.
		Glog.E(TAG, "--" + "onSave--");

		String oldPassword = oldPasswordField.getText().toString();
		newPassword    	   = newPasswordField.getText().toString();
		String cfmPassword = confirmPasswordField.getText().toString();

		if( oldPassword.length() == 0 || newPassword.length() == 0 || cfmPassword.length() == 0 )
		{
			showToast( getString(R.string.tips_all_field_can_not_empty));
		}
		else
		{
			if( !oldPassword.equalsIgnoreCase(devPassword) )
			{
				showToast( getString(R.string.tips_old_password_is_wrong));
			}
			else if( !newPassword.equalsIgnoreCase(cfmPassword) )
			{
				showToast( getString(R.string.tips_new_passwords_do_not_match));
			}
			else
			{
				if( null != gateway )
				{
					showDialog();
					// Listeners are attached just before sending so the reply reaches
					// gatewaySettingListener in this activity.
					gateway.listener = smartDevListener;
					gateway.delegate_Gateway_Setting = gatewaySettingListener;
					// A matching accessory takes the gateway's control handle and sends the
					// change; otherwise the gateway sends its own change-password command.
					accessory = AllDeviceList.getAccByUIDAID(devUid, accessoryAid);
					if( accessory != null )
					{
						accessory.setIotcHACtrl(gateway.mIotcHACtrl);
						accessory.sendChangePassword(devUid, oldPassword, newPassword);
					}
					else
					{
						gateway.cmd8ChangePassword(oldPassword, newPassword);
					}
				}
			}

		}
	}

	/**
	 * Bound: starts Activity_Model_Select with request code 0, passing uid, device type and the
	 * bound flag; this screen stays open until that result arrives. Not bound: returns RESULT_OK
	 * with "newPwd" and finishes.
	 */
	private void navigateAfterChange()
	{
		Intent intent = new Intent();
		if(bound){
			intent.setClass(Activity_Lighting_Change_Password.this, Activity_Model_Select.class);
			Bundle b = new Bundle();
			b.putString("dev_uid", devUid);
			b.putInt("deviceType", deviceType);
			b.putBoolean("bing", true);
			intent.putExtras(b);
			startActivityForResult(intent, 0);
		}else{
			Bundle b = new Bundle();
			b.putString("newPwd", newPassword);
			intent.putExtras(b);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		Intent intent = new Intent();
		// Code 0 is the model selection from navigateAfterChange: whatever its result code, this
		// screen finishes with RESULT_OK and its own launching intent. After the app settings
		// screen, it closes if fine location is still not granted.
		switch( requestCode )
		{
			case 0:
				Glog.E(TAG, "resultCode == RESULT_OK");
				setResult(Activity.RESULT_OK, getIntent());
				finish();
				break;
			case EasyPermissions.SETTINGS_REQ_CODE:
				Glog.D(TAG, "从应用程序设置Activity回来");
				if( !EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION) )
					finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
}
