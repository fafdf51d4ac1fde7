/*
 * Builds request URLs for the push server's apns.php endpoint and hands them to TPNSTask together
 * with a request type code. Every URL carries a device ID from uid_Produce, which is generated
 * once and then cached in the "setting" preferences. The isGoogle flag picks os=android with the
 * google app ID, or os=baidu with the baidu one. register and mapping build their URL and start a
 * task with it, while syncMapping passes its argument to the task directly.
 */
package calvotra.widget.serve;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.Charset;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import pushservice.TPNSTask;

public class CommonTUTKPush {


	final public static String Package_name_baidu = "com.example.home.baidu";
	final public static String PUSH_SERVER = "http://push.iotcplatform.com";
	final public static String HeadUrl = "http://push.iotcplatform.com/apns/apns.php";
	/**
	 * Type codes handed to TPNSTask: register sends 0, mapping 1 and syncMapping 3; no method in
	 * this class sends 2.
	 */
	final public static int TPNS_TYPE_REGISTER = 0;
	final public static int TPNS_TYPE_MAPPING = 1;
	public final static int TPNS_TYPE_UNMAPPING = 2;
    public final static int TPNS_TYPE_SYNCMAPPING = 3;

	/**
	 * cmd=client request that carries the push token in token and the default locale's language in
	 * lang, for example lang=en.
	 */
	public static String getClientUrl(Context context, boolean isGoogle, String parameter) {
		String url = null;
		if (isGoogle) {
			url = HeadUrl + "?cmd=client&os=android&appid=com.example.home.google&udid=" + uid_Produce(context) + "&token=" + parameter + "&lang=" + get_language();
		} else {
			url = HeadUrl + "?cmd=client&os=baidu&appid=com.example.home.baidu&udid=" + uid_Produce(context) + "&token=" + parameter + "&lang=" + get_language();
		}
		return url;
	}

	/**
	 * cmd=mapping request that pairs the device UID given in parameter with this phone's udid.
	 */
	public static String getMappingUrl(Context context, boolean isGoogle, String parameter) {
		String url = null;
		if (isGoogle) {
			url = HeadUrl + "?cmd=mapping&os=android&appid=com.example.home.google&uid=" + parameter + "&udid=" + uid_Produce(context);
		} else {
			url = HeadUrl + "?cmd=mapping&os=baidu&appid=com.example.home.baidu&uid=" + parameter + "&udid=" + uid_Produce(context);
		}
		return url;
	}
    /**
     * A null map gives a bare cmd=mapsync URL. Otherwise the map is serialized as a JSON object,
     * encoded as UTF-8 and Base64, and appended as map, so {"a":1} becomes map=eyJhIjoxfQ==.
     */
    public static String getRefreshUidUrl(Context context, boolean isGoogle, Map<String,Object> parameter) {
        String url = null;
        String strBase64;
        if(parameter == null) {
            if (isGoogle) {
                url = HeadUrl + "?cmd=mapsync&os=android&appid=com.example.home.google&udid=" + uid_Produce(context);
            } else {
                url = HeadUrl + "?cmd=mapsync&os=baidu&appid=com.example.home.baidu&udid=" + uid_Produce(context);
            }
        } else {
            JSONObject orignalparams = new JSONObject(parameter);
            String strOrignalparams = orignalparams.toString();
            // NO_WRAP keeps the Base64 text on one line, because the default flags insert line
            // breaks that would split the query string.
            strBase64 = Base64.encodeToString(strOrignalparams.getBytes(Charset.forName("Utf-8")), Base64.NO_WRAP);
            Log.e("http",  "getRefreshUidUrl---params:" + strOrignalparams);
            Log.e("http",  "getRefreshUidUrl---strBase64:" + strBase64);
            if (isGoogle) {
                url = HeadUrl + "?cmd=mapsync&os=android&appid=com.example.home.google&udid=" + uid_Produce(context) + "&map=" + strBase64;
            } else {
                url = HeadUrl + "?cmd=mapsync&os=baidu&appid=com.example.home.baidu&udid=" + uid_Produce(context) + "&map=" + strBase64;
            }

        }
        return url;
    }
    /**
     * Same fields as the mapping URL, sent under cmd=rm_mapping.
     */
    public static String getRemoveMappingUrl(Context context, boolean isGoogle, String parameter) {
		String url = null;
		if (isGoogle) {
			url = HeadUrl + "?cmd=rm_mapping&os=android&appid=com.example.home.google&uid=" + parameter + "&udid=" + uid_Produce(context);
		} else {
			url = HeadUrl + "?cmd=rm_mapping&os=baidu&appid=com.example.home.baidu&uid=" + parameter + "&udid=" + uid_Produce(context);
		}
		return url;
	}

	/**
	 * Passes the client URL to a new TPNSTask with the register type; nothing is returned to the
	 * caller.
	 */
	public static void register(Context context, boolean isGoogle, String parameter) {
		String t = getClientUrl(context, isGoogle, parameter);
		new TPNSTask(context, TPNS_TYPE_REGISTER).execute(t);
	}

	public static void mapping(Context context, boolean isGoogle, String parameter) {
		String t = getMappingUrl(context, isGoogle, parameter);
		// The task receives the UID as a second argument alongside the URL.
		new TPNSTask(context, TPNS_TYPE_MAPPING).execute(t, parameter);
	}

    /**
     * listUID is passed to the task as given rather than as a URL; the StringBuilder only copies
     * it, and no URL builder is called here.
     */
    public static void syncMapping(Context context, String listUID) {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append(listUID);
        Log.i("http", "syncMapping: " + stringbuilder.toString());
        new TPNSTask(context, TPNS_TYPE_SYNCMAPPING).execute(stringbuilder.toString());
    }

	/**
	 * ISO language code of the default locale, such as "en" or "zh".
	 */
	public static String  get_language(){
		Locale l = Locale.getDefault();
		return  l.getLanguage();
	}

	/**
	 * Returns the ID cached under "device_imei", or builds one from the serial and the Wi-Fi MAC
	 * address, stores it and returns it, so later calls reuse the same value.
	 */
	public static String uid_Produce(Context context){
		
		String szImei = "";
		String szDevIDShort = "";
		String szBTMac = "";
		
		
		SharedPreferences prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		String uid = prefs.getString("device_imei", "");
		if (uid.equals("")) {
			// Build.SERIAL exists from API 9 onward; older releases start with an empty serial and
			// take the random branch below.
			if(Build.VERSION.SDK_INT >= 9){
				szImei = Build.SERIAL;
			}else{
				szImei = "";
			}
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifi != null) {
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null)
					szBTMac = info.getMacAddress();
			}
	
			if (TextUtils.isEmpty(szImei)) {
				//替代IMEI的方案
				int val=0;
				val += (int)((Math.random()*(1+1-1))+1);
				val += (int)((Math.random()*(10+1-1))+1);
				val += (int)((Math.random()*(100+1-1))+1);
				val += (int)((Math.random()*(1000+1-1))+1);
				val += (int)((Math.random()*(10000+1-1))+1);
				val += (int)((Math.random()*(100000+1-1))+1);
				val += (int)((Math.random()*(1000000+1-1))+1);
				val += (int)((Math.random()*(10000000+1-1))+1);
				
				if(val<10000000){
					val+=10000000;
				}
				szImei = String.valueOf(val);
				
			}
	
			// Without a MAC address the current local time is used, formatted with colons so that
			// it yields 14 digits once the colons are removed.
			if (TextUtils.isEmpty(szBTMac)) {
				SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
				long lCurTime = System.currentTimeMillis();
				Date curDate = new Date(lCurTime);
				String strDate = sdfDate.format(curDate);
				szBTMac = strDate;
			}
			
			// With the colons removed, the MAC part is split after 6 characters and the serial
			// after 4, and the pieces are interleaved. MAC characters ABCDEFGHIJKL with serial
			// 12345678 give ANABCDEF5678GHIJKL1234. The splits require at least 6 MAC characters
			// and 4 serial characters.
			szDevIDShort = szBTMac.replace(":", "");
			String[] szNewBtVal = {
					szDevIDShort.substring(0, 6),
					szDevIDShort.substring(6)
			};
			String[] szNewImeiVal = {
					szImei.substring(0, 4),
					szImei.substring(4)
			};
			
			String strVal ="AN" + szNewBtVal[0]+ szNewImeiVal[1]+szNewBtVal[1]+szNewImeiVal[0];
			// commit() writes synchronously, so the ID is stored before it is returned.
			prefs.edit().putString("device_imei", strVal).commit();
			return  "AN" + szNewBtVal[0]+ szNewImeiVal[1]+szNewBtVal[1]+szNewImeiVal[0];
		} else {
			return uid;
		}
	}


    
}
