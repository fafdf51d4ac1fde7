/*
 * Runs one HTTP GET on a background thread and hands the response body to a listener on the main
 * thread. Callers run execute with the URL first and, optionally, a uid second. When the body
 * contains "200 Success." the task sends a "tpns" broadcast holding that uid and the type given to
 * the constructor. The listener is static, so it is shared by every task.
 */
package pushservice;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class TPNSTask extends AsyncTask<String, Void, String> {
    private final String TAG = TPNSTask.class.getSimpleName();
    private final int timeoutMillis = 10000;
    private String uid;
    private Context context;
    private int type = -1;
    /**
     * Static, so the last listener registered gets the results of all tasks, including ones
     * started before it was registered.
     */
    private static ResponseListener responseListener;
    private TimerTask timerTask;
    private Timer timer;

    public TPNSTask(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * Cancels both the timer and its task, then clears them so a second call does nothing.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timerTask.cancel();
            timer = null;
            timerTask = null;
        }
    }

    public interface ResponseListener {
        void httpResponse(String response);
    }

    public static void registResponseListener(ResponseListener listener) {
        responseListener = listener;
    }

    @Override
    protected String doInBackground(String... urls) {
        // urls[0] is the address; urls[1] is an optional uid that goes into the success broadcast.
        String url = urls[0];
        HttpURLConnection connection = null;
        BufferedReader responseReader = null;
        if (urls.length > 1) {
            if (urls[1] != null) {
                uid = urls[1];
            }
        }
        Log.i(TAG, "url:" + url);
        StringBuilder response = new StringBuilder();
        if (urls == null || urls.length == 0) {
            return response.toString();
        }
        try {
            URL serverUrl = new URL(url);
            connection = (HttpURLConnection) serverUrl.openConnection();
            // Connecting and each read may each take up to 5 seconds before an IOException ends
            // the request.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");

            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            responseReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            String line;
            // Every line gets a trailing newline, so "ok" comes back as "ok\n".
            while ((line = responseReader.readLine()) != null) {
                response.append(line).append("\n");
            }
            // Closed and nulled here so the finally block skips a second close on the success
            // path.
            responseReader.close();
            connection.disconnect();
            responseReader = null;
            connection = null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (responseReader != null) {
                    responseReader.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response.toString();
    }

    @Override
    protected void onCancelled(String s) {
        super.onCancelled(s);
        cancelTimer();
    }

    @Override
    protected void onPostExecute(String result) {
        Log.i(TAG, "response:" + result);
        if (responseListener != null) {
            responseListener.httpResponse(result);
        }
        // A plain substring check, so the marker may appear anywhere in the body; the listener has
        // already been called whether or not it matches.
        if (result.contains("200 Success.")) {

            cancelTimer();
            Intent intent = new Intent("tpns");
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            bundle.putInt("type", type);
            intent.putExtras(bundle);
            context.sendBroadcast(intent);
        }
    }
}
