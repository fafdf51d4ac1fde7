/*
 * Runs one request per thread. run builds one URL from reg, mark and the push mode, sends it with
 * send, then updates DatabaseManager's pending removal list from the outcome. The Google or Baidu
 * choice is made at run time from SharedPreUtils and the static flag. A failed mapping is only
 * logged, never queued.
 */
package calvotra.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import util.SharedPreUtils;

import calvotra.widget.serve.CommonTUTKPush;

/**
 * Maps (reg 2) or unmaps (reg 1) one device UID with the push server, so that the server sends this
 * phone the device's event pushes or stops sending them. mark 1 sends the device's notification
 * interval (the "Interval" preferences, keyed by UID) with the mapping; mark 2 maps it alone.
 * An unmapping that does not go through is queued in RemovePNS, and check_remove_list replays it; an
 * unmapping or a mapping that goes through takes the UID off that queue.
 */
public class ThreadTPNS extends Thread {
    private static final String TAG = "ThreadTPNS";

    /**
     * Any reg value other than 1 makes a mapping request, not only 2.
     */
    private static final int REG_REMOVE = 1;
    /**
     * Any mark other than 1 sends the mapping without an interval.
     */
    private static final int MARK_INTERVAL = 1;

    /** When true, the mapping is made for the Baidu channel whatever the push mode. */
    public static boolean mSupportBaidu = false;

    private Context context;
    private String uid;
    private int reg;
    private int mark;

    public ThreadTPNS(Context context, String uid, int reg, int mark) {
        this.context = context;
        this.uid = uid;
        this.reg = reg;
        this.mark = mark;
    }

    @Override
    public void run() {
        // Baidu wins whenever mSupportBaidu is set, even when the stored push mode is true.
        boolean isGoogle = SharedPreUtils.getInstance(context).getPushMode() && !mSupportBaidu;
        String url;
        if (reg == REG_REMOVE) {
            url = CommonTUTKPush.getRemoveMappingUrl(context, isGoogle, uid);
        } else {
            url = CommonTUTKPush.getMappingUrl(context, isGoogle, uid);
            if (mark == MARK_INTERVAL) {
                SharedPreferences preferences = context.getSharedPreferences("Interval", Context.MODE_PRIVATE);
                // The interval saved for this UID, or DatabaseManager.INTERVAL_NO_LIMIT when none
                // is saved.
                url += "&interval=" + preferences.getInt(uid, DatabaseManager.INTERVAL_NO_LIMIT);
            }
        }
        boolean success = send(url);
        Log.i(TAG, "reg=" + reg + " mark=" + mark + " uid=" + uid + " success=" + success);

        DatabaseManager databaseManager = new DatabaseManager(context);
        if (success) {
            // A success takes the UID off the removal queue for either request kind, so a later
            // successful mapping also cancels an earlier failed unmapping.
            databaseManager.delete_remove_list(uid);
        } else if (reg == REG_REMOVE) {
            databaseManager.add_remove_list(uid);
        }
    }

    /** GET on the push server; true when the body reports success. */
    private boolean send(String url) {
        HttpURLConnection connection = null;
        StringBuilder response = new StringBuilder();
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each wait at most 5 seconds; a timeout is an IOException and
            // counts as failure.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            // An HTTP error status makes getInputStream throw, so only a readable body can count
            // as success.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line).append("\n");
            }
            reader.close();
        } catch (IOException e) {
            Log.e(TAG, "send: " + e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Success is judged by the body text alone, not by the status code.
        return response.toString().contains("200 Success.");
    }
}
