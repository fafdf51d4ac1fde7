/*
 * Starts an asynchronous xUtils request like XHttpUtils does, but every request carries a JSON
 * content type, a platform header and the current time in seconds. It also carries a token derived
 * from that time with MD5, a fixed prefix and SHA. GET parameters go into the query string under
 * the same type filter, while for other methods the whole map is serialized as one JSON body.
 * Headers, time, token and JSON are logged on every call, and the parameter summary only when
 * Debug is set.
 */
package util;

import android.util.Log;

import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class XHttpUtilsQiWoo {

	public static boolean Debug = true;
	private static SSLContext sslContext = null;


	/**
	 * 获取当前时间的秒
	 *
	 * @return 当前时间的秒
	 */
	private static String nowTimeSeconds() {
		long time = System.currentTimeMillis();
		String t = String.valueOf(time);
		// Dropping the last three digits of the millisecond count gives whole seconds, so
		// "12345678" becomes "12345".
		t = t.substring(0, t.length() - 3);
		return t;
	}

	/**
	 * @param method 传入参数为get、post、put或delete，其他值按get处理
	 */
	public static <T> Helper sendHttpRequest(final String method, final String url, final Map<String, Object> params, final Callback.CommonCallback<T> paramsCommonCallback) {

		final HttpMethod httpMethod;
		HttpManager httpManager;
		httpManager = x.http();
		if (method.toLowerCase().equals("post")) {
			httpMethod = HttpMethod.POST;
		} else if (method.toLowerCase().equals("get")) {
			httpMethod = HttpMethod.GET;
		} else if (method.toLowerCase().equals("put")) {
			httpMethod = HttpMethod.PUT;
		} else if (method.toLowerCase().equals("delete")) {
			httpMethod = HttpMethod.DELETE;
		}else{
			httpMethod = HttpMethod.GET;
		}
		RequestParams requestParams = new RequestParams(url);


		// One seconds string feeds both X-time and the token, so the two always agree within a
		// request.
		String timeStemp=nowTimeSeconds();
		String nowTime=MD5Util.getMd5Value(timeStemp);
		nowTime="YOUR_API_SALT"+nowTime;

		String apiToken= MD5Util.encryptToSHA(nowTime);

		//头部的token生成规则：当前时间的秒先MD5加密，拼接固定字符串后再通过SHA加密
		requestParams.setHeader("Content-Type","application/json");
		requestParams.setHeader("X-platform","1");
		requestParams.setHeader("X-time",timeStemp);//当前时间的秒
		requestParams.setHeader("X-apiToken",apiToken);//根据当前秒生成的加密值


		Log.e("http:","requestParams:"+requestParams.toString());
		// Header entries are read by index and logged one per line.
		for(int i=0;i<requestParams.getHeaders().size();i++){
			Log.e("http:",i+"--requestParams:"+requestParams.getHeaders().get(i).toString());
		}
		Log.e("http:","nowTime:"+timeStemp);
		Log.e("http:","apiToken加密:"+apiToken);



		if (httpMethod == HttpMethod.GET) {
			if (params != null && params.size() > 0) {
				Set<String> key = params.keySet();
				for (Object o : key) {
					String mykey = o.toString();
					Object value = params.get(mykey);
					if (value instanceof String || value instanceof Number || value instanceof Boolean) {
						requestParams.addQueryStringParameter(mykey, "" + value);
						Log.e("http:",mykey+" ："+value);
					}
				}
			}
		}
			// A null map gives "{}". The JSON is built for every method but is only sent as the
			// body below.
			JSONObject jsonObject=params == null ? new JSONObject() : new JSONObject(params);
					String parms=jsonObject.toString();
			Log.e("http","params:"+parms);
			// With a null or empty map, a non-GET request sends the headers but no body content.
			if (params != null && params.size() > 0 && httpMethod != HttpMethod.GET) {
				requestParams.setBodyContent(parms);
					Log.e("http","getBodyContent:"+requestParams.getBodyContent());
			}
		// Returns at once and the callback fires later, and the Helper's Cancelable can stop the
		// request.
		Callback.Cancelable cancelable =httpManager.request(httpMethod, requestParams, paramsCommonCallback);

		Helper helper = new Helper();
		helper.cancelable = cancelable;
		helper.httpManager = httpManager;
		// Debug starts as true in this class, so this block runs unless it is changed.
		if (Debug) {
			Log.e("http:" ,"-----------------" + System.currentTimeMillis() + "-----------------");
			Log.e("http:" ,"Method：" + method);
			Log.e("http:" ,"Url：" + url);
			StringBuffer paramsLog = new StringBuffer();
			if (params != null) {
				Set<String> key = params.keySet();
				for (Object o : key) {
					String myKey = o.toString();
					// A null map value is logged as "null".
					paramsLog.append("__").append(myKey).append(":").append(String.valueOf(params.get(myKey)));
				}
			}
			Log.e("http:" ,"Params：" + paramsLog.toString());
			Log.e("http:" ,"------------------------------------------------");
		}
		return helper;
	}

	public static class Helper {
		private Callback.Cancelable cancelable;
		private HttpManager httpManager;

		public Callback.Cancelable getCancelable() {
			return cancelable;
		}

		public HttpManager getHttpManager() {
			return httpManager;
		}
	}

}
