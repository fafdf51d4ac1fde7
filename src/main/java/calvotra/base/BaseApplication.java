/*
 * Holds app-wide state reached through getInstance. onCreate stores the instance, then configures
 * ImageLoadTool, xUtils (an HTTPS hostname verifier and a database config) and IOTC, and logs the
 * RDT API version. Four HomeAutomationCamera lists and four synchronized DeviceCameraInfo lists
 * are kept, one of each per device kind, and getCamera picks a camera list from a numeric device
 * type. getDbManager only works after onCreate has run initXUtils, because daoConfig is null until
 * then.
 */
package calvotra.base;

import android.app.Application;

import com.tutk.Logger.Glog;
import com.tutk.smarthome.IOTCHomeAutomationCtrl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.xutils.DbManager;
import org.xutils.x;

import calvotra.data.DeviceCameraInfo;
import calvotra.data.device.HomeAutomationCamera;
import calvotra.util.ImageLoadTool;

public class BaseApplication extends Application {

    public static boolean isBingCamera = false;
    public static final String ACTION_REFRESH_DATA = "com.calvotra.base.actton.refresh.data";
    public static final String ACTION_REFRESH_UI = "com.calvotra.base.actton.refresh.ui";
    public static boolean isRefreshData = false;
    private final String tag = "BaseApplication";
    public final String DEVICE_PWD = "888888";



    /**
     * These camera lists are plain ArrayLists, unlike the device lists below, so concurrent use
     * needs outside locking.
     */
    public List<HomeAutomationCamera> mCameraList = new ArrayList<>();
    public List<HomeAutomationCamera> mCameraPirList = new ArrayList<>();
    public List<HomeAutomationCamera> mCameraList_Trunity = new ArrayList<>();
    public List<HomeAutomationCamera> mCameraListCeilingLamp = new ArrayList<>();

    /**
     * synchronizedList locks single calls only, so iterating still needs a synchronized block on
     * the list. A list passed to a setter replaces this one whether it is synchronized or not.
     */
    public List<DeviceCameraInfo> DeviceList = Collections.synchronizedList(new ArrayList<DeviceCameraInfo>());
    public List<DeviceCameraInfo> DevicePirList = Collections.synchronizedList(new ArrayList<DeviceCameraInfo>());
    public List<DeviceCameraInfo> DeviceListTrinity = Collections.synchronizedList(new ArrayList<DeviceCameraInfo>());
    public List<DeviceCameraInfo> DeviceListCeilingLamp = Collections.synchronizedList(new ArrayList<DeviceCameraInfo>());

    private boolean online = false;

    /**
     * Set at the start of onCreate, and getInstance returns null before that.
     */
    private static BaseApplication instance;
    private static DbManager.DaoConfig daoConfig;

    private void initXUtils() {
        x.Ext.init(this);
        // Hostname checks for xUtils HTTPS requests are handed to the platform's default
        // HttpsURLConnection verifier.
        x.Ext.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String arg0, SSLSession arg1) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(arg0, arg1);
            }
        });
        //数据库配置
        daoConfig = new DbManager.DaoConfig()
                .setDbName("gartevan_db")
                .setDbVersion(1)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    // Runs on each database open and switches the connection to write-ahead
                    // logging.
                    @Override
                    public void onDbOpened(DbManager db) {
                        db.getDatabase().enableWriteAheadLogging();
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

                    }
                });
    }

    public List<HomeAutomationCamera> getmCameraList() {
        return mCameraList;
    }

    /**
     * Replaces the reference rather than the contents, so a list a caller got earlier from the
     * getter is no longer the stored one.
     */
    public void setmCameraList(List<HomeAutomationCamera> mCameraList) {
        this.mCameraList = mCameraList;
    }

    public List<HomeAutomationCamera> getmCameraPirList() {
        return mCameraPirList;
    }

    public void setmCameraPirList(List<HomeAutomationCamera> mCameraPirList) {
        this.mCameraPirList = mCameraPirList;
    }

    public List<HomeAutomationCamera> getmCameraList_Trunity() {
        return mCameraList_Trunity;
    }
    public List<HomeAutomationCamera> getmCameraListCeilingLamp() {
        return mCameraListCeilingLamp;
    }

    public void setmCameraList_Trunity(List<HomeAutomationCamera> mCameraList_Trunity) {
        this.mCameraList_Trunity = mCameraList_Trunity;
    }

    public void setmCameraListCeilingLamp(List<HomeAutomationCamera> mCameraListTrunity) {
        this.mCameraListCeilingLamp = mCameraListTrunity;
    }

    /**
     * The camera in the list of this device type (41, 44, 45, otherwise 4) whose UUID and UID match,
     * ignoring case; a null uid matches any UID. Null when none matches.
     */
    public MyCamera getCamera(int deviceType, String uuid, String uid) {
        List<HomeAutomationCamera> list;
        // Any type code other than 41, 44 or 45, for example 0 or 99, falls through to
        // mCameraList.
        switch (deviceType) {
            case 41: list = mCameraList_Trunity; break;
            case 44: list = mCameraPirList; break;
            case 45: list = mCameraListCeilingLamp; break;
            default: list = mCameraList; break;
        }
        for (HomeAutomationCamera mCamera : list) {
            // uuid must not be null, since its equalsIgnoreCase is called, and the first match in
            // list order wins. With uid null and uuid "ab", a camera whose UUID is "AB" matches.
            if (uuid.equalsIgnoreCase(mCamera.getCamera().getUUID()) && (uid == null || uid.equalsIgnoreCase(mCamera.getCamera().getUID()))) {
                return mCamera.getCamera();
            }
        }
        return null;
    }

    public List<DeviceCameraInfo> getDeviceList() {
        return DeviceList;
    }

    /**
     * The same replace-the-reference rule as the camera setters applies, so pass a synchronized
     * list to keep single calls thread-safe.
     */
    public void setDeviceList(List<DeviceCameraInfo> deviceList) {
        DeviceList = deviceList;
    }

    public List<DeviceCameraInfo> getDeviceListCeilingLamp() {
        return DeviceListCeilingLamp;
    }

    public void setDeviceListCeilingLamp(List<DeviceCameraInfo> DeviceListCeilingLamp) {
        this.DeviceListCeilingLamp = DeviceListCeilingLamp;
    }
    public List<DeviceCameraInfo> getDeviceListTrinity() {
        return DeviceListTrinity;
    }

    public void setDeviceListTrinity(List<DeviceCameraInfo> DeviceListTrinity) {
        this.DeviceListTrinity = DeviceListTrinity;
    }
    public List<DeviceCameraInfo> getDevicePirList() {
        return DevicePirList;
    }

    public void setDevicePirList(List<DeviceCameraInfo> devicePirList) {
        DevicePirList = devicePirList;
    }
    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /**
     * Each call asks xUtils for the DbManager built from daoConfig, and a call before onCreate
     * passes a null config.
     */
    public static DbManager getDbManager() {
        return x.getDb(daoConfig);
    }

    public static BaseApplication getInstance() {
        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the other setup so that getInstance already works during the rest of
        // onCreate.
        instance = this;
        ImageLoadTool.config(this);
        //初始化XUtils框架
        initXUtils();
        //初始化IOTC
        IOTCHomeAutomationCtrl.initIOTC();
        // Logs the RDT API version at warning level on every app start.
        Glog.W(tag, "RDTAPIsVerion:" + IOTCHomeAutomationCtrl.getRDTAPIsVerion());
    }
}
