/*
 * Handles start requests for a background service that reads a "url" extra and sends a GET request
 * to it through XHttpUtils. The callback only logs: the URL and the body on success, and the
 * status code and message for an HTTP error or the exception message for any other error. Cached
 * responses are turned down, and cancel or finish events are ignored. Start requests are queued by
 * the IntentService base class and handled one at a time on its worker thread.
 */
package pushservice;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;

import util.XHttpUtils;

public class TutkIntentService extends IntentService {
    /**
     * 默认调用父类 + 工作线程名 的构造函数,子类需要提供一个空构造器
     */
    public TutkIntentService() {
        // The name is given to the worker thread that IntentService creates.
        super("TutkIntentService");
        Log.i("http-TutkIntentService", "IntentService构造函数, Thread: " + Thread.currentThread().getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("http-TutkIntentService", "IntentService -> onCreate, Thread: " + Thread.currentThread().getName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("http-TutkIntentService", "IntentService -> onDestroy, Thread: " + Thread.currentThread().getName());
    }

    /**
     * Service创建后不会被马上调用；当客户端调用 Context.startService(Intent) 的时候，
     * 它就会被调用
     * 在此实现你的逻辑代码（当前运行在工作线程中）
     */
    @Override
    protected void onHandleIntent(@Nullable final Intent intent) {

        final String url = intent.getStringExtra("url");

        Log.e("http-TutkIntentService", "-----***--onHandleIntent----blogUrl:" + url);
        XHttpUtils.sendHttpRequest("get", url, null, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                // Returning false tells xUtils not to trust the cached body, so the caller gets
                // the network result.
                return acceptCache(result);
            }

            public void logSuccess(String result) {
                Log.e("http-TutkIntentService", "-----TutkIntentService--onHandleIntent----blogUrl:" + url);
                Log.e("http", "-----http--onSuccess--getClientUrl--result:" + result);
            }

            public boolean acceptCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                logSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                // An HttpException carries the HTTP status code, so a server error such as 404 is
                // logged with its code, while other failures such as a timeout only log the
                // exception's hash code and message.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                    Log.e("http-TutkIntentService", "-----TutkIntentService--onHandleIntent----blogUrl:" + url);
                    Log.e("http", responseCode+"-----http--onError----responseMsg:" + responseMsg);
                } else { // 其他错误
                    Log.e("http", ex.hashCode()+"-----http--onError----其他错误:" + ex.getMessage());
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * 如果实现了 onStartCommand() 方法，请确保服务在工作完成时调用 stopSelf() 或 stopService()，
     * 以停止服务。（如果您只想提供绑定，则不需要实现此方法。）
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returning the base class value lets IntentService queue the intent for onHandleIntent
        // and stop the service once its queue is empty.
        Log.i("http-TutkIntentService", "IntentService -> onStartCommand, Thread: "
                + Thread.currentThread().getName() + " , startId: " + startId);
        return super.onStartCommand(intent, flags, startId);
    }
}
