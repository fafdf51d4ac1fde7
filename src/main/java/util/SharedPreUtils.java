/*
 * Reads and writes typed key-value pairs in Android SharedPreferences, either in the file named by
 * SHARED_PREF_FILE_NAME or in a file the caller names. Each two-argument method forwards to a
 * fileName overload. That overload opens the preferences through the stored application context
 * and writes with commit, which blocks until the data is saved and reports whether it succeeded.
 * getInstance keeps one shared object, while the public constructor lets callers create separate
 * ones over the same files. deleteAll and deleteItem log through Glog and return false when there
 * is nothing to remove.
 */
package util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

 public class SharedPreUtils {


	final static public String SHARED_PREF_FILE_NAME = "CalvoTra";

	/**
	 * Created by the first getInstance call. The context passed on any later call is ignored.
	 */
	private static SharedPreUtils instance = null;

	private final String	tag	= SharedPreUtils.class.getSimpleName();		//用于区分日志输出

	private Context			appContext;

	/**
	 * 最好直接传Application的Context，防患于未然，用的时候才不会NULL
	 * @param context
	 */
	public SharedPreUtils(Context context) {
		// Keeps the application context rather than the one passed in, so the stored object
		// outlives any single screen. A null context throws NullPointerException here.
		appContext = context.getApplicationContext();
	}

	/**
	 * 使用SP时，请统一使用此单例模式 
	 * @param c
	 * @return
	 */
	public static SharedPreUtils getInstance(Context c) {
		if (instance == null) {
			instance = new SharedPreUtils(c);
		}
		return instance;
	}

	public static void clearData(Context c) {
		// Static and independent of any instance, so it can run before getInstance. It empties
		// only the default file and leaves files named by callers alone.
		SharedPreferences shPrefs = c.getSharedPreferences(SHARED_PREF_FILE_NAME, Context.MODE_PRIVATE);
		shPrefs.edit().clear().commit();
	}

	public boolean addOrModify(String key, float value) {
		return addOrModify(SHARED_PREF_FILE_NAME, key, value);
	}

	public boolean addOrModify(String key, int value) {
		return addOrModify(SHARED_PREF_FILE_NAME, key, value);
	}

	public boolean addOrModify(String key, long value) {
		return addOrModify(SHARED_PREF_FILE_NAME, key, value);
	}

	public boolean addOrModify(String key, String value) {
		return addOrModify(SHARED_PREF_FILE_NAME, key, value);
	}
	public boolean addOrModify(String fileName, String key, float value) {
		SharedPreferences shPrefs = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shPrefs.edit();
		editor.putFloat(key, value);
		// commit writes synchronously and returns false if saving failed. An existing value of
		// another type under the same key is replaced.
		return editor.commit();
	}
	public boolean addOrModify(String fileName, String key, int value) {
		SharedPreferences shPrefs = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shPrefs.edit();
		editor.putInt(key, value);
		return editor.commit();
	}
	public boolean addOrModify(String fileName, String key, long value) {
		SharedPreferences shPrefs = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shPrefs.edit();
		editor.putLong(key, value);
		return editor.commit();
	}
	public boolean addOrModify(String fileName, String key, String value) {
		SharedPreferences shPrefs = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shPrefs.edit();
		editor.putString(key, value);
		return editor.commit();
	}


	public boolean addOrModify(String fileName, String key, boolean value) {
		SharedPreferences shPrefs = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shPrefs.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public boolean addOrModify(String key, boolean value) {
		return addOrModify(SHARED_PREF_FILE_NAME, key, value);
	}

	/**
	 * 删除整个名为fileName的SharedPreferences文件
	 * @param fileName
	 */
	@SuppressLint("SdCardPath")
	public boolean deleteAll(String fileName) {
		boolean isDeleted = false;
		// The path is built from the app's data directory. The copy already loaded in memory by
		// getSharedPreferences is cleared before the xml file is deleted.
		File spFile = new File(appContext.getApplicationInfo().dataDir + "/shared_prefs", fileName + ".xml");
		// For a missing file, nothing is cleared and false is returned. If delete fails after the
		// clear, the file stays but holds no entries.
		if (spFile.exists()) {
			appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().clear().commit();
			isDeleted = spFile.delete();
		}
		else {
			Glog.D(tag, "SharedPreferences file: " + fileName + " no exist");
		}
		return isDeleted;
	}

	public boolean deleteItem(String key) {
		return deleteItem(SHARED_PREF_FILE_NAME, key);
	}

	/**
	 * 如果fileName这个SharePreferences或者key这个列表不存在，则什么也不做，忽略
	 * 如果都存在，则删除此行，返回删除是否成功的结果
	 * @param fileName
	 * @param key
	 * @return
	 */
	public boolean deleteItem(String fileName, String key) {
		boolean isDeleted = false;
	
		SharedPreferences shPrefs = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// An absent key returns false, the same value as a failed commit, so callers cannot tell
		// the two cases apart.
		if (shPrefs.contains(key)) {
			SharedPreferences.Editor editor = shPrefs.edit();
			editor.remove(key);
			isDeleted = editor.commit();
		}
		else {
			Glog.D(tag, "deleteItem " + key + " in SharedPreferences: " + fileName + " no exist");
		}
		return isDeleted;
	}

	public boolean getBoolean(String fileName, String key, boolean defaultValue) {
		SharedPreferences shPrefs = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		// Throws ClassCastException if the key holds a value of another type. The other typed
		// getters below behave the same way.
		return shPrefs.getBoolean(key, defaultValue);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return getBoolean(SHARED_PREF_FILE_NAME, key, defaultValue);
	}

	public Boolean getFistApp() {
		// Reads FistLoginApp from the default file, which stays true until setFistApp stores
		// something else.
		return getBoolean("FistLoginApp", true);
	}

	public float getFloat(String key, float defaultValue) {
		return getFloat(SHARED_PREF_FILE_NAME, key, defaultValue);
	}

	public float getFloat(String fileName, String key, float defaultValue) {
		SharedPreferences shPrefs = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return shPrefs.getFloat(key, defaultValue);
	}

	public int getInt(String key, int defaultValue) {
		return getInt(SHARED_PREF_FILE_NAME, key, defaultValue);
	}

	public int getInt(String fileName, String key, int defaultValue) {
		SharedPreferences shPrefs = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return shPrefs.getInt(key, defaultValue);
	}

	public long getLong(String key, long defaultValue) {
		return getLong(SHARED_PREF_FILE_NAME, key, defaultValue);
	}

	public long getLong(String fileName, String key, long defaultValue) {
		SharedPreferences shPrefs = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		return shPrefs.getLong(key, defaultValue);
	}

	public Boolean getPushMode() {
		return getBoolean("PushMode", true);
	}

	public String getPushToken() {
		// Returns an empty string until a token has been stored.
		return getString("PushToken", "");
	}

	public String getString(String key, String defaultString) {
		return getString(SHARED_PREF_FILE_NAME, key, defaultString);
	}

	public String getString(String fileName, String key, String defaultString) {
		SharedPreferences shPrefs = appContext.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		String tmpStr = shPrefs.getString(key, defaultString);
		return tmpStr;
	}

	public boolean setFistApp(Boolean value) {
		// The Boolean is unboxed to select the boolean overload, so passing null throws
		// NullPointerException. setPushMode below does the same.
		return addOrModify("FistLoginApp", value);
	}

	public boolean setPushMode(Boolean value) {
		return addOrModify("PushMode", value);
	}

	public boolean setPushToken(String value) {
		return addOrModify("PushToken", value);
	}
}
