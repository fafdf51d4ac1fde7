/*
 * Keeps the push-registration bookkeeping and device helpers used by the push code.
 * check_mapping_list records each stored device UID in the "Preference" preferences and starts two
 * ThreadTPNS workers per device. It then calls check_remove_list, which starts one worker for each
 * UID still queued in the RemovePNS table; add_remove_list and delete_remove_list maintain that
 * table. uid_Produce builds a phone identifier once and caches it in the "setting" preferences.
 * The other static methods convert bitmaps to and from bytes and report OS version, model,
 * language and app version, while the instance methods read preferences through the stored
 * context.
 */
package calvotra.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.xutils.ex.DbException;

import calvotra.base.BaseApplication;
import calvotra.data.DeviceBase;
import calvotra.data.RemovePNS;

public class DatabaseManager {

    public static final String Device_On_Cloud_URL = "http://p2pcamweb.tutk.com/DeviceCloud/api.php";
    public static final String s_GCM_SYNC_PHP_URL = "http://push.tutk.com/apns/sync.php";

    public static String s_GCM_token;
    public static final String s_GCM_PHP_URL = "http://push.tutk.com/apns/apns.php";

    public static final String s_GCM_sender = "YOUR_GCM_SENDER_ID";

    public static final String s_Package_name = "com.tutk.p2pcamlive.2(Android)";
    public static final String s_Package_name_baidu = "baidu.tutk.p2pcamlive.2(Android)";

    /**
     * Interval codes run from 0 for no limit to 6 for off, with the timed steps in between in
     * increasing order.
     */
    public final static int INTERVAL_NO_LIMIT = 0;
    public final static int INTERVAL_1_MIN = 1;
    public final static int INTERVAL_3_MIN = 2;
    public final static int INTERVAL_5_MIN = 3;
    public final static int INTERVAL_10_MIN = 4;
    public final static int INTERVAL_30_MIN = 5;
    public final static int INTERVAL_OFF = 6;

    /**
     * Needed only by the instance preference readers getGCMUID and getLoginPassword.
     */
    private Context context;

    public DatabaseManager(Context context) {
        super();
        this.context = context;
    }

    /**
     * Each UID is written under itself as key, which getGCMUID later reads back; the two workers
     * per device differ only in their last argument, 1 and 2. A DbException leaves the list null,
     * so mapping is skipped but check_remove_list still runs. Each commit() writes synchronously.
     */
    public static void check_mapping_list(Context mContext) {
        List<DeviceBase> list = null;
        try {
            list = BaseApplication.getDbManager().findAll(DeviceBase.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (list != null) {
            SharedPreferences preferences = mContext.getSharedPreferences("Preference", Context.MODE_PRIVATE);
            for (DeviceBase deviceInfo : list) {
                preferences.edit().putString(deviceInfo.getDevUID(), deviceInfo.getDevUID()).commit();
                new ThreadTPNS(mContext, deviceInfo.getDevUID(), 2, 1).start();
                new ThreadTPNS(mContext, deviceInfo.getDevUID(), 2, 2).start();
            }
        }
        check_remove_list(mContext);
    }

    /**
     * A database error stops the loop and is only printed; workers already started keep running.
     */
    public static void check_remove_list(Context mContext) {
        List<RemovePNS> list;
        try {
            list = BaseApplication.getDbManager().findAll(RemovePNS.class);
            if (list != null) {
                for (RemovePNS removePNS : list) {
                    new ThreadTPNS(mContext, removePNS.getUid(), 1, 1).start();
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses an existing row for the UID so saveOrUpdate updates it instead of inserting a
     * duplicate. Returns true when saved and false on a database error.
     */
    public boolean add_remove_list(String mUid) {
        boolean result = false;
        try {
            RemovePNS removePNS = BaseApplication.getDbManager().selector(RemovePNS.class).where("uid", "=", mUid).findFirst();
            if (removePNS == null) {
                removePNS = new RemovePNS();
            }
            removePNS.setUid(mUid);
            BaseApplication.getDbManager().saveOrUpdate(removePNS);
            result = true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns false both when no row has this UID and when the database fails, so callers cannot
     * tell the two apart.
     */
    public boolean delete_remove_list(String mUid) {
        boolean result = false;
        try {
            RemovePNS removePNS = BaseApplication.getDbManager().selector(RemovePNS.class).where("uid", "=", mUid).findFirst();
            if (removePNS != null) {
                BaseApplication.getDbManager().delete(removePNS);
                result = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 生成并缓存本机标识：
     * "AN" + MAC(或当前时间)前6位 + 序列号后段 + MAC(或当前时间)其余部分 + 序列号前4位
     *
     * @param context
     * @return
     */
    public static String uid_Produce(Context context) {
        String result = "";
        SharedPreferences sharedPreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // The identifier is generated once; later calls return the cached "device_imei" value, so
        // it stays the same until the app's preferences are cleared.
        if (sharedPreferences.getString("device_imei", "").equals("")) {
            // 需要生成的唯一字符
            String id = "";
            // Serial Number(序列号)
            String serialNumber = "";
            if (Build.VERSION.SDK_INT >= 9) {
                serialNumber = android.os.Build.SERIAL;
            }
            // 通过WifiManager获得服务
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // 通过服务获取对象
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    // 获得MAC地址
                    id = wifiInfo.getMacAddress();
                }
            }
            // 当MAC地址为空时候(比如没有连上WIFI),用當前日期取代
            if (id == null || id.equals("")) {
                SimpleDateFormat df = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
                id = df.format(new Date(System.currentTimeMillis()));
            }
            //去掉“:”号
            id = id.replace(":", "");


            // 当 serialNumber为空时，生成8位随机数替代
            if (serialNumber == null || serialNumber.equals("")) {
                double _1to9 = (Math.random() * 1) + 1;
                double _10to99 = (Math.random() * 10) + 1;
                double _100to999 = (Math.random() * 100) + 1;
                double _1000to9999 = (Math.random() * 1000) + 1;
                double _10000to99999 = (Math.random() * 10000) + 1;
                double _100000to999999 = (Math.random() * 100000) + 1;
                double _1000000to9999999 = (Math.random() * 1000000) + 1;
                double _10000000to19999999 = (Math.random() * 10000000) + 1;
                // Each term truncates to its own range, so the sum is between 8 and 11111111. A
                // sum below 10000000 gets 10000000 added, e.g. 5432100 becomes 15432100, which
                // always gives exactly 8 digits.
                int _10000000to99999999 = (int) _1to9 + (int) _10to99 + (int) _100to999 + (int) _1000to9999 + (int) _10000to99999 + (int) _100000to999999 + (int) _1000000to9999999 + (int) _10000000to19999999;
                // 确保一定是8位
                if (_10000000to99999999 < 10000000) {
                    _10000000to99999999 = _10000000to99999999 + 10000000;
                }
                serialNumber = String.valueOf(_10000000to99999999);
            }

            // 将 id 分为2段

            String idTemp[] = new String[2];
            // substring(0, 6) and substring(0, 4) need at least 6 id characters and 4 serial
            // characters, otherwise StringIndexOutOfBoundsException is thrown.
            idTemp[0] = id.substring(0, 6);
            idTemp[1] = id.substring(6);
            // 将 serialNumber 分为2段
            String serialTemp[] = new String[2];
            serialTemp[0] = serialNumber.substring(0, 4);
            serialTemp[1] = serialNumber.substring(4);

            // Interleaves the halves, e.g. id "abcdef123456" and serial "12345678" give "AN" +
            // "abcdef" + "5678" + "123456" + "1234" = "ANabcdef56781234561234".
            id = "AN" + idTemp[0] + serialTemp[1] + idTemp[1] + serialTemp[0];
            sharedPreferences.edit().putString("device_imei", id).commit();
            result = id;
        } else {
            result = sharedPreferences.getString("device_imei", "");
        }

        return result;
    }

    /**
     * Returns the preference stored under the given key, or "" if there is none. Because
     * check_mapping_list stores each UID under itself, passing a known UID returns that UID.
     */
    public String getGCMUID(String time) {
        SharedPreferences preferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        String result = "";

        result = preferences.getString(time, "");
        return result;
    }

    public static byte[] getByteArrayFromBitmap(Bitmap bitmap) {
        byte[] data = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 does not reduce image detail; a null or
            // recycled bitmap yields null.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
            data = baos.toByteArray();
        }
        return data;
    }

    public static Bitmap getBitmapFromByteArray(byte[] bitmap) {
        // Decodes with inSampleSize 2, so each side is halved: a 640x480 image comes back as
        // 320x240.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(bitmap), null, getBitmapOptions(2));
    }

    /**
     * inNativeAlloc is set by reflection. When the field is missing or inaccessible, the exception
     * is printed and the options are returned without it.
     */
    public static BitmapFactory.Options getBitmapOptions(int bitmapSize) {
        BitmapFactory.Options bitmapFatoryOptions = new BitmapFactory.Options();
        bitmapFatoryOptions.inPurgeable = true;
        bitmapFatoryOptions.inInputShareable = true;
        bitmapFatoryOptions.inSampleSize = bitmapSize;
        try {
            Class<?> bitmapFatoryOptionsClass = BitmapFactory.Options.class;
            Field innerNativeAllocField = bitmapFatoryOptionsClass.getField("inNativeAlloc");
            innerNativeAllocField.setBoolean(bitmapFatoryOptions, true);
        } catch (IllegalArgumentException e1) {
            e1.printStackTrace();
        } catch (SecurityException e2) {
            e2.printStackTrace();
        } catch (IllegalAccessException e2) {
            e2.printStackTrace();
        } catch (NoSuchFieldException e3) {
            e3.printStackTrace();
        }
        return bitmapFatoryOptions;
    }

    /**
     * Reads "Password" from the "Preference" preferences and returns "" when it was never saved.
     */
    public String getLoginPassword() {
        SharedPreferences preferences = context.getSharedPreferences("Preference", Context.MODE_PRIVATE);
        String result = "";

        result = preferences.getString("Password", "");
        return result;
    }

    public static String get_osver() {
        return Build.VERSION.RELEASE;

    }

    public static String get_model() {

        // Spaces become %20 so the model can be placed straight into a URL query, e.g. "Model X 1"
        // becomes "Model%20X%201".
        return Build.MODEL.replace(" ", "%20");
    }

    public static String get_language() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Returns "" when versionName is null or empty, or when the package lookup throws.
     */
    public static String get_appver(Context mContext) {
        String result = "";
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), 0);
            result = info.versionName;
            if (TextUtils.isEmpty(result)) {
                result = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
