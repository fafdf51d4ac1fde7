/*
 * Starts an asynchronous xUtils HTTP request from a method name, a URL and a parameter map. The
 * name is mapped to an HttpMethod, and map entries are copied, filtered by value type, into the
 * query string for GET or into the body otherwise. The request then goes to x.http() with the
 * caller's callback. The returned Helper holds the Cancelable and the manager, and when Debug is
 * set the request is also logged.
 */
package util;

import android.util.Log;

import java.io.File;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class XHttpUtils {

	public static boolean Debug = false;
	private static SSLContext sslContext = null;

	/**
	 * @param method 传入参数为get、post、put或delete，其他值按get处理
	 */
	public static <T> Helper sendHttpRequest(final String method, final String url, final Map<String, Object> params, final Callback.CommonCallback<T> paramsCommonCallback) {

		final HttpMethod httpMethod;
		HttpManager httpManager;
		httpManager = x.http();
		// A null method throws NullPointerException here, and an unknown name such as "PATCH" ends
		// up as GET.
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
		// For GET, String, number and Boolean values are sent, as query parameters. Files and other
		// types are dropped without notice.
		if (httpMethod == HttpMethod.GET) {
			if (params != null && params.size() > 0) {
				Set<String> key = params.keySet();
				for (Object o : key) {
					String mykey = o.toString();
					Object value = params.get(mykey);
					if (value instanceof String || value instanceof Number || value instanceof Boolean) {
						// The value is turned into text by concatenation, so Boolean true becomes
						// "true" and 2.5 becomes "2.5".
						requestParams.addQueryStringParameter(mykey, "" + value);
					}
				}
			}
		}
			// For other methods, Files go in the body as uploads. String and Integer values are
			// passed as plain text and encoded by the library. Other types are dropped.
			if (params != null && params.size() > 0 && httpMethod != HttpMethod.GET) {
				Set<String> key = params.keySet();
				for (Object o : key) {
					String myKey = o.toString();
					Object value = params.get(myKey);
					if (value instanceof File) {
						requestParams.addBodyParameter(myKey, (File) value);
					} else if (value instanceof String || value instanceof Integer) {
						requestParams.addBodyParameter(myKey, value.toString());
					}
				}
			}
		// The call returns at once and the callback runs later, so the Helper can be used to
		// cancel a request still in flight.
		Callback.Cancelable cancelable =httpManager.request(httpMethod, requestParams, paramsCommonCallback);

		Helper helper = new Helper();
		helper.cancelable = cancelable;
		helper.httpManager = httpManager;
		if (Debug) {
			Log.e("http:" ,"-----------------" + System.currentTimeMillis() + "-----------------");
			Log.e("http:" ,"Method：" + method);
			Log.e("http:" ,"Url：" + url);
			StringBuffer paramsLog = new StringBuffer();
			if (params != null) {
				Set<String> key = params.keySet();
				for (Object o : key) {
					String myKey = o.toString();
					// Logs every entry, including those filtered out of the request above.
					paramsLog.append("__").append(myKey).append(":").append(params.get(myKey).toString());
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
