/*
 * Asks the user to choose automatic or manual setup for a device being added, and requires fine
 * location permission before either choice works. The automatic button returns RESULT_OK to the
 * caller with the starting intent. The manual button opens a WiFi screen for request code 0: the
 * camera WiFi screen for types 4, 41, 44 and 45, and the device WiFi list otherwise. When that
 * screen returns RESULT_OK, this screen returns RESULT_OK as well. If permission is denied,
 * EasyPermissions is asked to offer the app settings, and returning from there without the
 * permission closes the screen.
 */
package calvotra.view.add;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tutk.Logger.Glog;

import java.util.List;

import gartevan.com.insraHome.R;

import calvotra.base.BaseActivity;
import calvotra.util.EasyPermissions;
import calvotra.view.Activity_Device_WifiList;

public class Activity_Model_Select extends BaseActivity implements EasyPermissions.PermissionCallbacks{
    public final String TAG = "Activity_Model_Select";
    /**
     * Request code for the WiFi screen; onActivityResult's parameter of the same name hides this
     * field, and its case 0 matches this value.
     */
    private final int requestCode = 0;
    private Button autoButton;
    private Button noAutoButton;

    /**
     * deviceType and devUid are read from the starting extras in onCreate; deviceType chooses
     * which WiFi screen the manual button opens.
     */
    private int deviceType;
    private String devUid;

    /*
    初始化Button
     */
    private void initButtons(){
        autoButton = (Button) findViewById(R.id.btn_auto);
        noAutoButton = (Button) findViewById(R.id.btn_no_auto);
        autoButton.setText(getString(R.string.btn_text_4));
        noAutoButton.setText(getString(R.string.btn_text_5));
        autoButton.setOnClickListener(clickListener);
        noAutoButton.setOnClickListener(clickListener);
        // Permission is asked for as soon as the buttons exist, and asked again on a click if it
        // is still missing.
        if (!EasyPermissions.hasPermissions(this,Manifest.permission.ACCESS_FINE_LOCATION)){
            EasyPermissions.requestPermissions(this,getString(R.string.permission_text_2),0,Manifest.permission.ACCESS_FINE_LOCATION);
        }

    }

    private void initToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(com.google.android.gms.R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.btn_back_selector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity_Model_Select.this.finish();
            }
        });
        TextView txtTitle = (TextView) this.findViewById(R.id.text_title);
        txtTitle.setText(getString(R.string.add_divice));
    }
    /**
     * 按钮点击监听：自动配置返回结果，手动配置打开WiFi设置界面
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        // A single intent field shared by every click; each branch reassigns it before use.
        Intent intent =null;
        @Override
        public void onClick(View v) {
            boolean hsPer = EasyPermissions.hasPermissions(Activity_Model_Select.this, Manifest.permission.ACCESS_FINE_LOCATION);
            if (hsPer){
                switch (v.getId()){
                    case R.id.btn_auto:
                        // The caller gets back its own starting intent, extras included, as the
                        // result data.
                        intent = Activity_Model_Select.this.getIntent();
                        Activity_Model_Select.this.setResult(RESULT_OK,intent);
                        Activity_Model_Select.this.finish();
                        break;
                    case R.id.btn_no_auto:
                        intent = new Intent();
                        switch (deviceType){
                            case 4:
                            case 41:
                            case 44:
                            case 45:
                                intent.setClass(Activity_Model_Select.this, CameraWiFiActivity.class);
                                break;
                            default:
                                intent.setClass(Activity_Model_Select.this, Activity_Device_WifiList.class);
                                break;
                        }
                        Bundle bnd = new Bundle();
                        // The WiFi screen receives the device uid and "bing" set to true.
                        bnd.putString("dev_uid",devUid);
                        bnd.putBoolean("bing",true);
                        intent.putExtras(bnd);
                        startActivityForResult(intent,requestCode);
                        break;
                }
            }else{
                EasyPermissions.requestPermissions(Activity_Model_Select.this,getString(R.string.permission_text_2),0,Manifest.permission.ACCESS_FINE_LOCATION);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Intent mIntent = new Intent();

        switch (requestCode){
            case 0://请求码：返回设备配置
                // Any result other than RESULT_OK leaves this screen open, so the user can choose
                // again.
                if (resultCode==RESULT_OK){
                    Glog.E(TAG,"resultCode == RESULT_OK");
                    setResult(RESULT_OK,getIntent());
                    finish();
                }

                break;
            case EasyPermissions.SETTINGS_REQ_CODE://从应用程序设置Activity回来
                calvotra.util.Glog.D(TAG,"从应用程序设置Activity回来");
                // Back from the app settings screen: if the permission is still not granted, the
                // screen closes, because neither button can proceed without it.
                boolean hsPer = EasyPermissions.hasPermissions(Activity_Model_Select.this, Manifest.permission.ACCESS_FINE_LOCATION);
                if (!hsPer)
                    finish();
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acty_bing_select);
        initToolbar();
        initButtons();
        // Requires extras: getExtras returns null when the intent has none, and the next line
        // would then throw. A missing deviceType reads as 0 and falls to the default WiFi list.
        Bundle bnd = this.getIntent().getExtras();
        this.devUid = bnd.getString("dev_uid");
        this.deviceType = bnd.getInt("deviceType");
    }

    /**
     * Nothing runs on grant; the user taps a button again to continue.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Given the rationale text, the labels for the settings and cancel buttons, and the denied
        // permissions.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(Activity_Model_Select.this,
                getString(R.string.permission_text_7),
                R.string.action_settings, R.string.btn_Cancel,
               null,
                perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the system's permission result to EasyPermissions, with this activity as the
        // callback receiver.
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults, this);
    }


}
