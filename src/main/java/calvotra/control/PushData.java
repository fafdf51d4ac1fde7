/*
 * Sends two HTTP requests through XHttpUtilsQiWoo, using URLs taken from CommonPush. checkVersion
 * issues a GET, and init issues a PUT carrying the UIDs of every device stored in the local
 * database. Both callbacks decline cached responses and only log what comes back.
 */
package calvotra.control;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.ex.HttpException;

import pushservice.CommonPush;

import util.XHttpUtilsQiWoo;

import calvotra.base.BaseApplication;
import calvotra.data.DeviceBase;

public class PushData {

	private Context context = null;

	public PushData(Context context) {
		this.context = context;
	}

	/**
	 * GET with no parameters; the response body is only written to the log under the tag "http".
	 */
	public void checkVersion() {
		XHttpUtilsQiWoo.sendHttpRequest("get", CommonPush.getInstance()
				.getCheckVersion(), null, new Callback.CacheCallback() {

			public void logSuccess(String result) {
				Log.e("http", "-----http--onSuccess--getCheckVersion--result:"
						+ result);
			}

			@Override
			public boolean onCache(Object arg0) {
				// Always false, so a cached response is never used in place of the network result.
				return shouldUseCache((String) arg0);
			}

			@Override
			public void onCancelled(Callback.CancelledException arg0) {
			}

			@Override
			public void onError(Throwable arg0, boolean arg1) {
				if (arg0 instanceof HttpException) {
					HttpException httpEx = (HttpException) arg0;
					int code = httpEx.getCode();
					String msg = httpEx.getMessage();
					String result = httpEx.getResult();
				}
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(Object arg0) {
				logSuccess((String) arg0);

			}

			public boolean shouldUseCache(String result) {
				return false;
			}

		});
	}

	/**
	 * Loads every DeviceBase row, copies each device UID in row order, and PUTs them as p2pUids to
	 * the upload URL. For example, two rows give a two-element array; an empty table sends an
	 * empty array. A null list sends nothing, and a DbException is printed with no request made.
	 */
	public void init(String userUID) {
		try {
			List<DeviceBase> list_cameras = BaseApplication.getDbManager()
					.findAll(DeviceBase.class);
			if (list_cameras != null) {
				String[] uids = new String[list_cameras.size()];
				for (int i = 0; i < list_cameras.size(); i++) {
					uids[i] = list_cameras.get(i).getDevUID();
				}
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("p2pUids", uids);
				// userUID is appended directly, with no separator added, so the base URL from
				// CommonPush must already end where the user id belongs.
				XHttpUtilsQiWoo.sendHttpRequest("put",
						CommonPush.getInstance().getUploadUID() + userUID,
						params, new Callback.CacheCallback() {

							public void logUploadSuccess(String result) {
								Log.e("http",
										"-----sendHttpRequest--onSuccess--getUploadUID--result:"
												+ result);
							}

							public boolean shouldUseUploadCache(String result) {
								Log.e("http", "-----sendHttpRequest--onCache");
								return false;
							}

							// Declines any cached response after logging that the cache was
							// offered.
							@Override
							public boolean onCache(Object arg0) {
								return shouldUseUploadCache((String) arg0);
							}

							@Override
							public void onCancelled(Callback.CancelledException arg0) {
								Log.e("http",
										"-----sendHttpRequest--onCancelled");

							}

							@Override
							public void onError(Throwable arg0, boolean arg1) {
								Log.e("http", "-----sendHttpRequest--onError--:"
										+ arg0.getMessage());
								// HTTP failures additionally log the status code, message and
								// response body; other errors log only their message.
								if (arg0 instanceof HttpException) {
									HttpException httpEx = (HttpException) arg0;
									int code = httpEx.getCode();
									String msg = httpEx.getMessage();
									String result = httpEx.getResult();
									Log.e("http",
											"-----sendHttpRequest--onError--responseCode:"
													+ code);
									Log.e("http",
											"-----sendHttpRequest--onError--responseMsg:"
													+ msg);
									Log.e("http",
											"-----sendHttpRequest--onError--errorResult:"
													+ result);
								}

							}

							@Override
							public void onFinished() {
								Log.e("http", "-----sendHttpRequest--onFinished");

							}

							@Override
							public void onSuccess(Object arg0) {
								logUploadSuccess((String) arg0);

							}

						});
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
