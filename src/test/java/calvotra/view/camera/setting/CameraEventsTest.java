/*
 * Drives three camera screens under Robolectric against a camera added through addCamera. The
 * event list hands a chosen recording to playback, the SD-format screen clears the card, and a
 * snapshot from the live view shows up in the gallery beside a recording. Each test builds its
 * screen from an Intent carrying the camera's UID and UUID, clicks real views, and waits through
 * waitFor for asynchronous answers before asserting. Results are checked on the views, or by
 * asking the camera directly with ask and reading bytes from its reply. The tests share no fields,
 * and each adds its own camera first.
 */
package calvotra.view.camera.setting;

import static calvotra.view.camera.setting.CamTestSupport.addCamera;
import static calvotra.view.camera.setting.CamTestSupport.ask;
import static calvotra.view.camera.setting.CamTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.MediaCodecMonitor;
import com.tutk.IOTC.Packet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import calvotra.data.DeviceCameraInfo;
import calvotra.view.camera.EventListActivity;
import calvotra.view.camera.GridViewGalleryActivity;
import calvotra.view.camera.PlaybackActivity;
import calvotra.view.camera.pir_camera.LiveViewActivity_Pir;
import calvotra.widget.wheel.WheelView;
import gartevan.com.insraHome.R;

/** Event list and playback, gallery, SD format, against the simulated camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraEventsTest {

    @Test
    public void listEventsAndPlayOneBack() throws Exception {
        // The camera is added before any screen is built, so the UID, UUID and nickname copied
        // into the extras belong to a registered device.
        DeviceCameraInfo info = addCamera("CAMERA40000000000001", 4, "admin");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EventListActivity.class);
        intent.putExtra("dev_uid", info.UID);
        intent.putExtra("dev_uuid", info.UUID);
        intent.putExtra("dev_nickname", info.NickName);
        intent.putExtra("view_acc", "admin");
        intent.putExtra("view_pwd", "admin");
        intent.putExtra("camera_channel", 0);
        intent.putExtra("deviceType", 4);
        // setup() takes the activity through create, start, resume and visible, so its views are
        // ready for clicks as soon as get() returns.
        final EventListActivity list = Robolectric.buildActivity(EventListActivity.class, intent).setup().get();
        final ListView events = (ListView) list.findViewById(R.id.lstEventList);
        // At least two events must arrive under the default search range, so that the wider search
        // below can show it adds more.
        waitFor(new Callable<Boolean>() { public Boolean call() { return events.getAdapter() != null && events.getAdapter().getCount() >= 2; } });
        // the search panel's wheel picks "within a week": the older recordings join the list
        list.findViewById(R.id.btnSearch).performClick();
        ((WheelView) list.findViewById(R.id.wheelSearch)).setCurrentItem(3);
        list.findViewById(R.id.btnSearchOK).performClick();
        // Six or more rows means the week range brought in at least four events beyond the first
        // two.
        waitFor(new Callable<Boolean>() { public Boolean call() { return events.getAdapter().getCount() >= 6; } });
        // Robolectric records the started playback Intent instead of launching it, and
        // getNextStartedActivity hands that Intent back.
        events.performItemClick(null, 0, 0);
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), play.getComponent().getClassName());
        // The chosen event's time travels to playback as an array of exactly eight bytes.
        assertEquals(8, play.getByteArrayExtra("event_time2").length);

        // The recorded Intent is reused to build the playback screen, so it receives exactly what
        // the list sent.
        final PlaybackActivity pb = Robolectric.buildActivity(PlaybackActivity.class, play).setup().get();
        final ImageView monitor = (ImageView) pb.findViewById(R.id.playbackMonitor);
        final TextView status = (TextView) pb.findViewById(R.id.txtPlaybackStatus);
        // A BitmapDrawable in the monitor shows that a frame was drawn, and only then is the
        // status expected to read playing.
        waitFor(new Callable<Boolean>() { public Boolean call() { return monitor.getDrawable() instanceof BitmapDrawable; } });
        assertEquals(pb.getString(R.string.tips_playback_playing), status.getText().toString());
        pb.findViewById(R.id.btnPlayPause).performClick();
        // Pause is waited for rather than asserted at once, because the status text may change
        // after the click returns.
        waitFor(new Callable<Boolean>() { public Boolean call() { return pb.getString(R.string.tips_playback_paused).equals(status.getText().toString()); } });
        pb.findViewById(R.id.btnPlayStop).performClick();
        // Stop, unlike pause, is asserted straight after the click, and it must also leave the
        // pause button disabled.
        assertEquals(pb.getString(R.string.tips_playback_stopped), status.getText().toString());
        assertTrue(!pb.findViewById(R.id.btnPlayPause).isEnabled());
    }

    @Test
    public void formatSdCard() throws Exception {
        DeviceCameraInfo info = addCamera("CAMERA40000000000001", 4, "admin");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FormatSDActivity.class);
        intent.putExtra("dev_uid", info.UID);
        intent.putExtra("dev_uuid", info.UUID);
        final FormatSDActivity a = Robolectric.buildActivity(FormatSDActivity.class, intent).setup().get();
        a.findViewById(R.id.btnFormatSDCard).performClick();
        a.ok();   // the confirmation dialog's OK
        // Success is judged only by the text in txtFormatResult matching the success string
        // resource.
        waitFor(new Callable<Boolean>() { public Boolean call() {
            return a.getString(R.string.tips_format_sdcard_success).equals(((TextView) a.findViewById(R.id.txtFormatResult)).getText().toString()); } });
        // The device information is fetched straight from the camera by sending DEVINFO_REQ and
        // waiting for DEVINFO_RESP, so this check does not depend on the screen.
        byte[] dev = ask(info.getmMyCamera(), AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_REQ, AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent(), AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP);
        // After the format, the two little-endian ints at byte offsets 40 and 44 of the reply must
        // be equal.
        assertEquals(Packet.byteArrayToInt_Little(dev, 40), Packet.byteArrayToInt_Little(dev, 44));   // nothing recorded any more
    }

    @Test
    public void galleryShowsSnapshotsAndRecordings() throws Exception {
        // Storage and audio permissions are granted and external storage is marked mounted before
        // the live view opens, because the snapshot folder lies under the external storage
        // directory.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DeviceCameraInfo info = addCamera("CAMERA44000000000001", 44, "admin");
        Intent live = new Intent(RuntimeEnvironment.getApplication(), LiveViewActivity_Pir.class);
        live.putExtra("dev_uid", info.UID);
        live.putExtra("dev_uuid", info.UUID);
        live.putExtra("camera_channel", 0);
        Activity a = Robolectric.buildActivity(LiveViewActivity_Pir.class, live).setup().get();
        // the folders the camera list's photo button hands to the gallery
        final File dir = new File(Environment.getExternalStorageDirectory(), "Snapshot/" + info.UID);
        File videos = new File(Environment.getExternalStorageDirectory(), "Record/" + info.UID);
        final MediaCodecMonitor monitor = (MediaCodecMonitor) a.findViewById(R.id.softMonitor);
        // The snapshot button is pressed only after the monitor reports a video width above zero.
        waitFor(new Callable<Boolean>() { public Boolean call() { return monitor.getVideoWidth() > 0; } });
        a.findViewById(R.id.button_snapshot).performClick();   // a snapshot taken in the live view
        // dir.list() returns null while the folder does not exist, so both checks are needed.
        waitFor(new Callable<Boolean>() { public Boolean call() { return dir.list() != null && dir.list().length > 0; } });
        // An empty rec1.mp4 is written by hand, giving the gallery one recording next to the one
        // snapshot.
        videos.mkdirs();
        new FileOutputStream(new File(videos, "rec1.mp4")).close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GridViewGalleryActivity.class);
        intent.putExtra("snap", info.UID);
        intent.putExtra("images_path", dir.getPath());
        intent.putExtra("videos_path", videos.getPath());
        intent.putExtra("deviceType", 4);
        GridViewGalleryActivity g = Robolectric.buildActivity(GridViewGalleryActivity.class, intent).setup().get();
        GridView grid = (GridView) g.findViewById(R.id.gridGallery);
        // Two items are expected: the snapshot and rec1.mp4.
        assertEquals(2, grid.getAdapter().getCount());
        // The test does not fix the order of the two items, so it finds the photo's position from
        // its name: 0 if item 0 ends in .jpg, otherwise 1.
        int photo = ((File) grid.getAdapter().getItem(0)).getName().endsWith(".jpg") ? 0 : 1;
        grid.performItemClick(null, photo, photo);
        // Tapping the photo must show it full size in imgFull, with a drawable set.
        assertEquals(View.VISIBLE, g.findViewById(R.id.imgFull).getVisibility());
        assertNotNull(((ImageView) g.findViewById(R.id.imgFull)).getDrawable());
    }
}
