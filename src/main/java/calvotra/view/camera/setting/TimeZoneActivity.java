/*
 * Reads the camera from the launching intent, sends one time zone query and lists every zone of
 * the resource array with its offset as of now. Replies reach receiveIOCtrlData on the listener's
 * thread. The Handler passes them to the UI thread, where currentZone is updated and the list
 * redrawn. A tap stores requestedZone and sends the set request. The set reply closes the screen
 * only when it echoes that name and carries 1 at byte 8. The listener stays registered from
 * onCreate until onDestroy.
 */
package calvotra.view.camera.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.util.Locale;
import java.util.TimeZone;

import gartevan.com.insraHome.R;

import calvotra.base.BaseActivity;
import calvotra.base.BaseApplication;
import calvotra.base.MyCamera;

/**
 * The camera's time zone (edit screen, request 2; extras dev_uuid, dev_uid, deviceType). Lists
 * the zones of R.array.camera_time_zones with their present GMT offset, marks the one the camera
 * reports (GET_TIMEZONE_RESP name @12), and on a tap sends SET_TIMEZONE_REQ {268, offset in
 * minutes, 1, name}; when the camera answers with that name it returns RESULT_OK with "name".
 */
public class TimeZoneActivity extends BaseActivity implements IRegisterIOTCListener {

    /**
     * Null when the application has no camera for the extras; every camera call is then skipped
     * and a tap does nothing.
     */
    private MyCamera camera;
    private String[] zones;
    /**
     * Starts empty so no row is checked until the camera's stored name or a reply fills it; rows
     * are matched with equals against the array entries.
     */
    private String currentZone = "";
    /**
     * Set on each tap and read by the set reply; a later tap overwrites it, so only the last
     * choice can close the screen.
     */
    private String requestedZone;
    private ZoneAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_zone_settings);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.btn_back_selector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.text_title)).setText(getString(R.string.txtTimeZone));

        String devUuid = getIntent().getStringExtra("dev_uuid");
        String devUid = getIntent().getStringExtra("dev_uid");
        // deviceType falls back to 4 when the intent carries no such extra.
        camera = BaseApplication.getInstance().getCamera(getIntent().getIntExtra("deviceType", 4), devUuid, devUid);

        zones = getResources().getStringArray(R.array.camera_time_zones);
        if (camera != null) {
            // The camera's last known name marks a row at once, before the query below is
            // answered.
            currentZone = new String(camera.getTimeZoneString());
            // Registered before the query is sent, so its reply cannot arrive while nobody
            // listens.
            camera.registerIOTCListener(this);
            camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.parseContent());
        }
        ListView listView = (ListView) findViewById(R.id.lvTimeZone);
        adapter = new ZoneAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (camera == null) {
                    return;
                }
                requestedZone = zones[position];
                // Offset at this moment, daylight saving included, in whole minutes; Asia/Kolkata
                // gives 19800000 ms / 60000 = 330. An id the runtime does not know becomes GMT and
                // sends 0.
                int minutes = TimeZone.getTimeZone(requestedZone).getOffset(System.currentTimeMillis()) / 60000;
                // The dialog stays up until the set reply; dismissDialog is called only from that
                // branch.
                showDialog();
                camera.sendIOCtrl(0, AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_REQ, AVIOCTRLDEFs.SMsgAVIoctrlSetTimeZone.parseContent(minutes, requestedZone));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the camera from posting replies into a finished screen.
        if (camera != null) {
            camera.unregisterIOTCListener(this);
        }
    }

    /** "(GMT+08:00) Asia/Shanghai" */
    private static String label(String zone) {
        // Same offset rule as the set request. 330 minutes gives abs 330, 330 / 60 = 5 and 330 %
        // 60 = 30, so "(GMT+05:30) Asia/Kolkata"; -210 gives "(GMT-03:30)". The label follows
        // today's date, so it shifts with daylight saving.
        int minutes = TimeZone.getTimeZone(zone).getOffset(System.currentTimeMillis()) / 60000;
        int abs = Math.abs(minutes);
        return String.format(Locale.US, "(GMT%s%02d:%02d) %s", minutes < 0 ? "-" : "+", abs / 60, abs % 60, zone);
    }

    /**
     * Reads the NUL-ended zone name that starts at byte 12, stopping after 256 bytes or at the end
     * of the array. For "Asia/Tokyo" followed by 0, len reaches 10 and the string is bytes 12 to
     * 21.
     */
    private static String zoneName(byte[] data) {
        int len = 0;
        while (len < 256 && 12 + len < data.length && data[12 + len] != 0) {
            len++;
        }
        return new String(data, 12, len);
    }

    /**
     * Created with the activity on the UI thread, so its messages run there and may touch the
     * adapter and the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            byte[] data = msg.getData().getByteArray("data");
            // Replies shorter than the time zone struct are dropped before any field is read.
            if (data == null || data.length < AVIOCTRLDEFs.SMsgAVIoctrlTimeZone.SIZE) {
                return;
            }
            switch (msg.what) {
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP:
                    currentZone = zoneName(data);
                    adapter.notifyDataSetChanged();
                    break;
                case AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SET_TIMEZONE_RESP:
                    // Any set reply ends the wait, whether or not it succeeded.
                    dismissDialog();
                    currentZone = zoneName(data);
                    adapter.notifyDataSetChanged();
                    // Success needs both the int at byte 8 equal to 1 and the reported name equal
                    // to the tapped one; otherwise the list shows the camera's reported zone
                    // checked and a toast appears.
                    if (Packet.byteArrayToInt_Little(data, 8) == 1 && currentZone.equals(requestedZone)) {
                        Intent intent = new Intent();
                        intent.putExtra("name", currentZone);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(TimeZoneActivity.this, getText(R.string.tips_timezone_failed), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        // Only the camera opened by this screen is handled, compared by reference; data from any
        // other camera is ignored.
        if (this.camera != camera) return;
        // The bytes travel in a Bundle and msg.what carries the command type that handleMessage
        // switches on.
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        Message msg = handler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
    }

    @Override
    public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
    }

    @Override
    public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo, byte[] pFrmInfoBuf, boolean isIframe, int codecId) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
    }

    /**
     * Reads zones and currentZone of the activity directly, so notifyDataSetChanged after either
     * changes redraws the check marks.
     */
    private class ZoneAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        ZoneAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return zones.length;
        }

        @Override
        public Object getItem(int position) {
            return zones[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused; text and check visibility are both set below for every
                // position, so a recycled row never keeps another zone's mark.
                convertView = inflater.inflate(R.layout.item_settings_wifi, null);
            }
            ((TextView) convertView.findViewById(R.id.txtName)).setText(label(zones[position]));
            ((ImageView) convertView.findViewById(R.id.imgRight)).setVisibility(zones[position].equals(currentZone) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
