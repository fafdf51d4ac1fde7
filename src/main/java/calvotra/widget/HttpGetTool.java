/*
 * Runs one HTTP GET off the UI thread and announces the response body as a broadcast with the
 * constructor's action and a "result" extra. onPreExecute checks connectivity first. Without an
 * available, connected network, doInBackground skips the request, returns null and sends nothing.
 */
package calvotra.widget;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.tutk.Logger.Glog;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpGetTool extends AsyncTask<String, Void, String> {

    private boolean networkReady;
    private Context context;
    private String action;

    public HttpGetTool(Context context, String action) {
        super();
        this.context = context;
        this.action = action;
        networkReady = false;
    }

    @Override
    protected String doInBackground(String... params) {
        String result = null;
        // Only params[0] is used as the URL; further arguments are ignored.
        if (networkReady && params != null && params.length != 0) {
            DefaultHttpClient client = new DefaultHttpClient();
            HttpGet request = new HttpGet(params[0]);
            request.addHeader("Content-Type", "application/x-www-form-urlencoded");
            BasicResponseHandler handler = new BasicResponseHandler();
            try {
                // BasicResponseHandler returns the body as a string and throws on an error status,
                // which ends here as a null result.
                result = client.execute(request, handler);
            } catch (Exception e) {
                Glog.D("HttpGetTool", "error");
                result = null;
            }
            client.getConnectionManager().shutdown();
        }

        // 发送广播
        if (!isCancelled() && result != null) {
            // Cancelled tasks and failed requests send no broadcast; the broadcast goes out from
            // the background thread, not from onPostExecute.
            Intent intent = new Intent(action);
            intent.putExtra("result", result);
            context.sendBroadcast(intent);
        }

        if (result != null) {
            Glog.D("HttpGetTool", "response: " + result);
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        //判断网络是否可用
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = cm.getActiveNetworkInfo();
        if (netinfo != null && netinfo.isConnected() && netinfo.isAvailable()) {
            networkReady = true;
        }
    }
}
