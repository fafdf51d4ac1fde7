package calvotra.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * 在SharedPreferences中 以文件的形式 添加、修改、删除、查询 数据和删除文件
 */
public class SharedPreUtils {
	private final String tag = "SharedPreUtils";
	public final static String SHARED_PREF_FILE_NAME = "CalvoTra";
	/**
	 * The first Context given wins; later calls to getInstance ignore their argument. Not
	 * synchronised.
	 */
	private static SharedPreUtils instance;
	private Context appContext;

	public SharedPreUtils(Context context) {
		// The application context is kept so an Activity passed in is not held after it ends.
		this.appContext = context.getApplicationContext();
	}

	public static void clearData(Context context) {
		SharedPreferences mInfo = context
				.getSharedPreferences("CalvoTra", 0);
		mInfo.edit().clear().commit();
	}

	public static SharedPreUtils getInstance(Context context) {
		if (instance == null) {
			instance = new SharedPreUtils(context);
		}
		return instance;
	}

	/**
	 * 向默认文件添加或修改一条float类型数据
	 * 
	 * @param key
	 *            键名
	 * @param value
	 *            键值
	 * @return 是否成功
	 */
	public boolean addOrModify(String key, float value) {
		return addOrModify(SHARED_PREF_FILE_NAME, key, value);
	}

	/**
	 * 向默认文件添加或修改一条int类型数据
	 * 
	 * @param key
	 *            键名
	 * @param value
	 *            键值
	 * @return 是否成功
	 */
	public boolean addOrModify(String key, int value) {
		return addOrModify(SHARED_PREF_FILE_NAME, key, value);
	}

	/**
	 * 向默认文件添加或修改一条long类型数据
	 * 
	 * @param key
	 *            键名
	 * @param value
	 *            键值
	 * @return 是否成功
	 */
	public boolean addOrModify(String key, long value) {
		return addOrModify(SHARED_PREF_FILE_NAME, key, value);
	}

	/**
	 * 向默认文件添加或修改一条String类型数据
	 * 
	 * @param key
	 *            键名
	 * @param value
	 *            键值
	 * @return 是否成功
	 */
	public boolean addOrModify(String key, String value) {
		return addOrModify(SHARED_PREF_FILE_NAME, key, value);
	}

	/**
	 * 向指定存储文件中添加或修改一条float类型数据
	 * 
	 * @param sharedPreName
	 *            存储该键值对的文件名称
	 * @param key
	 *            键名
	 * @param value
	 *            键值
	 * @return 是否成功
	 */
	public boolean addOrModify(String sharedPreName, String key, float value) {
		SharedPreferences.Editor edtr = appContext.getSharedPreferences(sharedPreName,
				Context.MODE_PRIVATE).edit();
		edtr.putFloat(key, value);
		// commit writes synchronously and returns false if the write fails, so avoid calling from
		// the main thread with large data.
		return edtr.commit();
	}

	/**
	 * 向指定存储文件中添加或修改一条int类型数据
	 * 
	 * @param sharedPreName
	 *            存储该键值对的文件名称
	 * @param key
	 *            键名
	 * @param value
	 *            键值
	 * @return 是否成功
	 */
	public boolean addOrModify(String sharedPreName, String key, int value) {
		SharedPreferences.Editor edtr = appContext.getSharedPreferences(sharedPreName,
				Context.MODE_PRIVATE).edit();
		edtr.putInt(key, value);
		return edtr.commit();
	}

	/**
	 * 向指定存储文件中添加或修改一条long类型数据
	 * 
	 * @param sharedPreName
	 *            存储该键值对的文件名称
	 * @param key
	 *            键名
	 * @param value
	 *            键值
	 * @return 是否成功
	 */
	public boolean addOrModify(String sharedPreName, String key, long value) {
		SharedPreferences.Editor edtr = appContext.getSharedPreferences(sharedPreName,
				Context.MODE_PRIVATE).edit();
		edtr.putLong(key, value);
		return edtr.commit();
	}

	/**
	 * 向指定存储文件中添加或修改一条String类型数据
	 * 
	 * @param sharedPreName
	 *            存储该键值对的文件名称
	 * @param key
	 *            键名
	 * @param value
	 *            键值
	 * @return 是否成功
	 */
	public boolean addOrModify(String sharedPreName, String key, String value) {
		SharedPreferences.Editor edtr = appContext.getSharedPreferences(sharedPreName,
				Context.MODE_PRIVATE).edit();
		edtr.putString(key, value);
		return edtr.commit();
	}

	/**
	 * 向指定存储文件中添加或修改一条boolean类型数据
	 * 
	 * @param sharedPreName
	 *            存储该键值对的文件名称
	 * @param key
	 *            键名
	 * @param value
	 *            键值
	 * @return 是否成功
	 */
	public boolean addOrModify(String sharedPreName, String key, boolean value) {
		SharedPreferences.Editor edtr = appContext.getSharedPreferences(sharedPreName,
				Context.MODE_PRIVATE).edit();
		edtr.putBoolean(key, value);
		return edtr.commit();
	}

	/**
	 * 向默认文件添加或修改一条boolean类型数据
	 * 
	 * @param key
	 *            键名
	 * @param value
	 *            键值
	 * @return 是否成功
	 */
	public boolean addOrModify(String key, boolean value) {
		return addOrModify(SHARED_PREF_FILE_NAME, key, value);
	}

	/**
	 * 删除指定存储文件
	 * 
	 * @param sharedPreName
	 *            指定要删除的存储文件
	 * @return 是否成功
	 */
	@SuppressLint("SdCardPath")
	public boolean deleteAll(String sharedPreName) {
		boolean isSuc = false;
		// Builds the path from the app's data directory; the loaded SharedPreferences object in
		// this process is cleared before the file is removed on disk.
		File deleteFile = new File(appContext.getApplicationInfo().dataDir
				+ "/shared_prefs", sharedPreName
				+ ".xml");
		if (deleteFile.exists()) {
			appContext.getSharedPreferences(sharedPreName, Context.MODE_PRIVATE)
					.edit().clear().commit();
			isSuc = deleteFile.delete();
		} else {
			Glog.D(tag, "SharedPreferences file: " + sharedPreName
					+ " no exist");
		}
		return isSuc;
	}

	/**
	 * 删除默认文件中的一条key数据
	 * 
	 * @param key
	 *            键名
	 * @return 是否成功
	 */
	public boolean deleteItem(String key) {
		return deleteItem(SHARED_PREF_FILE_NAME, key);
	}

	/**
	 * 删除指定存储文件中的一条key数据
	 * 
	 * @param sharedPreName
	 *            指定存储文件
	 * @param key
	 *            键名
	 * @return 是否成功
	 */
	public boolean deleteItem(String sharedPreName, String key) {
		boolean isSuc = false;
		SharedPreferences mInfo = null;
		mInfo = appContext.getSharedPreferences(sharedPreName,
				Context.MODE_PRIVATE);
		// Returns false both for a missing key and for a failed commit.
		if (mInfo.contains(key)) {
			SharedPreferences.Editor edtr = mInfo.edit();
			edtr.remove(key);
			isSuc = edtr.commit();
		} else {
			Glog.D(tag, "deleteItem " + key + " in SharedPreferences: "
					+ sharedPreName + " no exist");
		}
		return isSuc;
	}

	/**
	 * 从默认文件获取一条boolean类型数据
	 * 
	 * @param key
	 *            键名
	 * @param defaultValue
	 *            找不到数据时的返回值
	 * @return 读取到的数据，找不到时返回默认值
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		return getBoolean(SHARED_PREF_FILE_NAME, key, defaultValue);
	}

	/**
	 * 从指定存储文件中获取一条boolean类型数据
	 * 
	 * @param sharedPreName
	 *            指定存储文件
	 * @param key
	 * @param defaultValue
	 *            未找到数据的时候的默认返回数据
	 */
	public boolean getBoolean(String sharedPreName, String key,
			boolean defaultValue) {
		boolean res = false;
		SharedPreferences mInfo = appContext.getSharedPreferences(
				sharedPreName, Context.MODE_PRIVATE);
		res = mInfo.getBoolean(key, defaultValue);
		return res;
	}

	/**
	 * Missing key counts as true, so a fresh install reads as first launch until setFistApp(false)
	 * is stored.
	 */
	public Boolean getFistApp() {
		return getBoolean("FistLoginApp", true);
	}

	/**
	 * 从默认文件获取一条float类型数据
	 * 
	 * @param key
	 * @param defaultValue
	 */
	public float getFloat(String key, float defaultValue) {
		return getFloat(SHARED_PREF_FILE_NAME, key, defaultValue);
	}

	/**
	 * 从指定文件获取一条float类型数据
	 * 
	 * @param sharedPreName
	 * @param key
	 * @param defaultValue
	 */
	public float getFloat(String sharedPreName, String key, float defaultValue) {
		float res = 0;
		SharedPreferences mInfo = appContext.getSharedPreferences(
				sharedPreName, Context.MODE_PRIVATE);
		res = mInfo.getFloat(key, defaultValue);
		return res;
	}

	/**
	 * 从默认文件获取一条int类型数据
	 * 
	 * @param key
	 * @param defaultValue
	 */
	public int getInt(String key, int defaultValue) {
		return getInt(SHARED_PREF_FILE_NAME, key, defaultValue);
	}

	/**
	 * 从指定文件获取一条int类型数据
	 * 
	 * @param sharedPreName
	 * @param key
	 * @param defaultValue
	 */
	public int getInt(String sharedPreName, String key, int defaultValue) {
		int res = 0;
		SharedPreferences mInfo = appContext.getSharedPreferences(
				sharedPreName, Context.MODE_PRIVATE);
		res = mInfo.getInt(key, defaultValue);
		return res;
	}

	/**
	 * 从默认文件获取一条long类型数据
	 * 
	 * @param key
	 * @param defaultValue
	 */
	public long getLong(String key, long defaultValue) {
		return getLong(SHARED_PREF_FILE_NAME, key, defaultValue);
	}

	/**
	 * 从指定文件获取一条long类型数据
	 * 
	 * @param sharedPreName
	 * @param key
	 * @param defaultValue
	 */
	public long getLong(String sharedPreName, String key, long defaultValue) {

		long res = 0;
		SharedPreferences mInfo = appContext.getSharedPreferences(
				sharedPreName, Context.MODE_PRIVATE);
		res = mInfo.getLong(key, defaultValue);
		return res;
	}

	/**
	 * 从默认文件获取一条String类型数据
	 * 
	 * @param key
	 * @param defaultValue
	 */
	public String getString(String key, String defaultValue) {
		return getString(SHARED_PREF_FILE_NAME, key, defaultValue);
	}

	/**
	 * 从指定存储文件中获取一条String类型数据
	 * 
	 * @param sharedPreName
	 * @param key
	 * @param defaultValue
	 */
	public String getString(String sharedPreName, String key,
			String defaultValue) {

		SharedPreferences mInfo = appContext.getSharedPreferences(
				sharedPreName, Context.MODE_PRIVATE);
		return mInfo.getString(key, defaultValue);
	}

	public boolean setFistApp(Boolean flag) {
		// A null flag throws NullPointerException when unboxed for the boolean overload.
		return addOrModify("FistLoginApp", flag);
	}
}
