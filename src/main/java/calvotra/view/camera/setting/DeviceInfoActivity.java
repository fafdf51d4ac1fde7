/*
 * Shows a camera's model, vendor, version and storage sizes on a settings screen. onCreate finds
 * the camera whose UUID and UID match the intent extras, searching one of the application's camera
 * lists chosen by the deviceType extra. It then registers this activity as that camera's IOTC
 * listener and sends a device-info request on channel 0. The reply arrives in receiveIOCtrlData,
 * which cuts the fixed-layout payload into strings and ints and hands them to the UI thread. Until
 * then, or for good when no camera matches, every field shows the retrieving text, and onDestroy
 * removes the listener.
 */
package calvotra.view.camera.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.R;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import calvotra.base.BaseActivity;
import calvotra.base.BaseApplication;
import calvotra.base.MyCamera;
import calvotra.data.device.HomeAutomationCamera;

public class DeviceInfoActivity extends BaseActivity implements IRegisterIOTCListener{

    /**
     * Stays null until onCreate finds a match; every use checks for null, so an unmatched device
     * just leaves the placeholder text showing.
     */
    private MyCamera camera = null;
    private TextView deviceModelText;
    private TextView deviceVersionText;
    private TextView vendorNameText;
    private TextView storageTotalSizeText;
    private TextView storageFreeSizeText;
    private RelativeLayout deviceModelLayout;
    private RelativeLayout deviceVersionLayout;
    private RelativeLayout vendorNameLayout;
    private RelativeLayout storageTotalSizeLayout;
    private RelativeLayout storageFreeSizeLayout;
    private int deviceType = 0;

    // Reads a zero-terminated ASCII string from a fixed-size byte buffer
    private static String bytesToString(byte[] data){
        StringBuilder sb = new StringBuilder();
        for(int i =0;i<data.length;i++){
            // The first zero ends the string; a buffer with no zero yields all its bytes, so a
            // 16-byte field gives at most 16 characters.
            if(data[i] == 0){
                break;
            }
            sb.append((char)data[i]);
        }
        return sb.toString();
    }

    // Formats an int as dotted quad, most significant byte first
    private String intToIp(int i) {
        byte[] bytes = new byte[4];
        StringBuffer sb = new StringBuffer();
        bytes[3] = (byte) (i & 0xff);
        bytes[2] = (byte) ((i >> 8) & 0xff);
        bytes[1] = (byte) ((i >> 16) & 0xff);
        bytes[0] = (byte) (i >>> 24);
        sb.append(bytes[0] & 0xff).append('.').append(bytes[1] & 0xff).append('.').append(bytes[2] & 0xff).append('.').append(bytes[3] & 0xff);
        return sb.toString();
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(gartevan.com.insraHome.R.drawable.btn_back_selector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(gartevan.com.insraHome.R.id.text_title);
        title.setText(getString(gartevan.com.insraHome.R.string.txtDeviceInfo));
    }

    private void requestDeviceInfo() {
        // Every field shows the retrieving text until receiveIOCtrlData overwrites it; with no
        // camera nothing overwrites it.
        deviceModelText.setText(getText(gartevan.com.insraHome.R.string.tips_wifi_retrieving));
        deviceVersionText.setText(getText(gartevan.com.insraHome.R.string.tips_wifi_retrieving));
        vendorNameText.setText(getText(gartevan.com.insraHome.R.string.tips_wifi_retrieving));
        storageTotalSizeText.setText(getText(gartevan.com.insraHome.R.string.tips_wifi_retrieving));
        storageFreeSizeText.setText(getText(gartevan.com.insraHome.R.string.tips_wifi_retrieving));
        if (camera != null) {
            // The request body comes from the SDK's own builder, and the matching reply type
            // checked in receiveIOCtrlData is IOTYPE_USER_IPCAM_DEVINFO_RESP.
            byte[] data = AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent();
            camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(gartevan.com.insraHome.R.layout.device_info);
        initToolbar();
        String deviceUUID = getIntent().getStringExtra("dev_uuid");
        String deviceUID = getIntent().getStringExtra("dev_uid");
        // A missing extra reads as 0, which falls into the default list.
        deviceType = getIntent().getIntExtra("deviceType",0);

        // Each case scans a different application list and otherwise works the same way: the first
        // entry whose camera matches both UUID and UID, ignoring case, is taken.
        switch(deviceType){
            case 41:
                for (HomeAutomationCamera mHomeAutomationCamera : BaseApplication.getInstance().getmCameraList_Trunity()) {
                    if (deviceUUID.equalsIgnoreCase(mHomeAutomationCamera.getCamera().getUUID()) && deviceUID.equalsIgnoreCase(mHomeAutomationCamera.getCamera().getUID())) {
                        camera = mHomeAutomationCamera.getCamera();
                        // This break leaves only the for loop; the case's own break follows it.
                        break;
                    }
                }
                break;
            case 44:
                for (HomeAutomationCamera mHomeAutomationCamera : BaseApplication.getInstance().getmCameraPirList()) {
                    if (deviceUUID.equalsIgnoreCase(mHomeAutomationCamera.getCamera().getUUID()) && deviceUID.equalsIgnoreCase(mHomeAutomationCamera.getCamera().getUID())) {
                        camera = mHomeAutomationCamera.getCamera();
                        break;
                    }
                }
                break;
            case 45:
                for (HomeAutomationCamera mHomeAutomationCamera : BaseApplication.getInstance().getmCameraListCeilingLamp()) {
                    if (deviceUUID.equalsIgnoreCase(mHomeAutomationCamera.getCamera().getUUID()) && deviceUID.equalsIgnoreCase(mHomeAutomationCamera.getCamera().getUID())) {
                        camera = mHomeAutomationCamera.getCamera();
                        break;
                    }
                }
                break;
            default:
                for (HomeAutomationCamera mHomeAutomationCamera : BaseApplication.getInstance().getmCameraList()) {
                    if (deviceUUID.equalsIgnoreCase(mHomeAutomationCamera.getCamera().getUUID()) && deviceUID.equalsIgnoreCase(mHomeAutomationCamera.getCamera().getUID())) {
                        camera = mHomeAutomationCamera.getCamera();
                        break;
                    }
                }
                break;
        }

        // Views must be looked up before requestDeviceInfo runs, because it writes to them.
        deviceModelText = (TextView) findViewById(gartevan.com.insraHome.R.id.txtDeviceModel);
        deviceVersionText = (TextView) findViewById(gartevan.com.insraHome.R.id.txtDeviceVersion);
        vendorNameText = (TextView) findViewById(gartevan.com.insraHome.R.id.txtVenderName);
        storageTotalSizeText = (TextView) findViewById(gartevan.com.insraHome.R.id.txtStorageTotalSize);
        storageFreeSizeText = (TextView) findViewById(gartevan.com.insraHome.R.id.txtStorageFreeSize);

        deviceModelLayout = (RelativeLayout) findViewById(gartevan.com.insraHome.R.id.layoutDeviceModel);
        deviceVersionLayout = (RelativeLayout) findViewById(gartevan.com.insraHome.R.id.layoutDeviceVersion);
        vendorNameLayout = (RelativeLayout) findViewById(gartevan.com.insraHome.R.id.layoutDeviceVenderName);
        storageTotalSizeLayout = (RelativeLayout) findViewById(gartevan.com.insraHome.R.id.layoutStorageTotalSize);
        storageFreeSizeLayout = (RelativeLayout) findViewById(gartevan.com.insraHome.R.id.layoutStorageFreeSize);


        // The listener is registered before the request is sent, so the reply can reach
        // receiveIOCtrlData.
        if (camera != null) camera.registerIOTCListener(this);
        requestDeviceInfo();
    }

    @Override
    protected void onDestroy() {

        if (camera != null) {
            // Unregistering stops the camera from calling back into this activity after it is
            // destroyed.
            camera.unregisterIOTCListener(this);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes the screen here and returns false instead of passing the key to the
                // superclass.
                this.finish();
                return false;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The video, frame, session and channel callbacks are not used by this screen and are left
     * empty.
     */
    @Override
    public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {

    }

    @Override
    public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {

    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {

    }

    @Override
    public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {

    }

    @Override
    public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
        // Only the device-info reply is handled; any other message type is ignored.
        if (avIOCtrlMsgType == AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP) {
            byte[] dModel = new byte[0x10];
            byte[] vName = new byte[0x10];
            // Payload layout as read here: bytes 0-15 hold the model, 16-31 the vendor, an int at
            // 32 is shown as the version, total storage is at 40 and free storage at 44, so data
            // must hold at least 48 bytes.
            System.arraycopy(data, 0, dModel, 0, 0x10);
            System.arraycopy(data, 0x10, vName, 0, 0x10);
            final String deviceModel = bytesToString(dModel);
            final String vendorName = bytesToString(vName);
            // The version is rendered with intToIp, so a value of 0x01020304 shows as 1.2.3.4.
            final int deviceVersion = Packet.byteArrayToInt_Little(data, 0x20);
            final int storageFreeSize = Packet.byteArrayToInt_Little(data, 0x2C);
            final int storageTotalSize = Packet.byteArrayToInt_Little(data, 0x28);
            // Values are parsed on the callback thread and captured as finals; only the view
            // updates are posted to the UI thread, since Android views may only be changed there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deviceModelText.setText(deviceModel);
                    deviceVersionText.setText(intToIp(deviceVersion));
                    vendorNameText.setText(vendorName);
                    // Sizes are shown as plain numbers with an MB suffix; for example, 512 gives
                    // "512 MB".
                    storageFreeSizeText.setText(String.valueOf(storageFreeSize) + " MB");
                    storageTotalSizeText.setText(String.valueOf(storageTotalSize) + " MB");
                }
            });
        }
    }

    /**
     * Left empty, like the other stream callbacks.
     */
    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int sessionChannel, byte[] buffer, int length, int frameNo, byte[] frameInfo, boolean isIFrame, int codecId) {

    }
}
