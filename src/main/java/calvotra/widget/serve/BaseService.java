/*
 * Service base that logs each lifecycle callback and refuses binding by returning null from
 * onBind, so subclasses are driven only by start requests; two helpers broadcast either a prepared
 * intent or an intent carrying just an action string.
 */
package calvotra.widget.serve;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class BaseService extends Service {
	
	/**
	 * Log entries from this class appear under RefreshDataServer's simple name, not BaseService's.
	 */
	private final String tag = RefreshDataServer.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(tag, "onBind~~~~~~~~~~~~");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(tag, "onCreate~~~~~~~~~~");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(tag, "onDestroy~~~~~~~~~~~");
	}
	
	public void onSendBroadcast(Intent intent){
		sendBroadcast(intent);
	}
	
	public void onSendBroadcast(String str){
		Intent intent = new Intent();
		intent.setAction(str);
		sendBroadcast(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(tag, "onStartCommand~~~~~~~~~~~~");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(tag, "onUnbind~~~~~~~~~~~~~~~~");
		return super.onUnbind(intent);
	}

	
}
