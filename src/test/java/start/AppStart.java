/*
 * Runs the whole app on the host as a scripted phone session: it starts the push server, restores
 * saved app storage, launches the launcher activity and plays each step of start.tap, printing the
 * screen after every step. Steps act on the top window chosen by popup, dialog and top; after each
 * step settle pumps the looper, refreshes Wi-Fi scans and runs started services, and a loop then
 * opens and closes screens and passes results down as the system would. The screen stack, the
 * request intents and the controllers map must stay in step. The finally block saves storage back
 * even when a step fails.
 */
package start;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.media.AudioRecord;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import com.baidu.android.pushservice.PushManager;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.tutk.IOTC.SimDevices;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.pushserver.PushServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part only. Launches the manifest's launcher activity (with the manifest's
 * Application) under Robolectric, lets it run a few seconds and prints what the screen shows.
 * -Dstart.tap="Step1,Step2" then goes on as a user (and the phone) would, printing each screen that follows:
 * TEXT taps the view showing that text, content description or resource id name (a clickable one first);
 * "back" presses the Back key; "type:TEXT" types into the first empty field, "retype:OLD=NEW" retypes a filled one;
 * "press:X"/"release:X" touch X and lift the finger; "seek:ID=VALUE" drags a seek bar to VALUE;
 * "off:UID"/"on:UID" switch a simulated device off/on; "fcm:UID=ALERT" (data; "fcm:UID=" without alert) or
 * "fcm:TEXT" (notification only), "c2dm:UID=ALERT" or "c2dm:TOKEN" (registration) and "baidu:UID=ALERT" deliver a
 * push; "notification" taps the newest notification; "open:URI" opens a link; "wait" waits a few seconds.
 * Only the window on top (the pop-up, else the dialog, else the screen) takes a step; a disabled view takes no
 * touch; a touch goes to the view on top at that point; a list row off the screen is scrolled into view first.
 * Back on the last screen closes the app and ends the run.
 * A screen that finishes hands its result to the one below it, as the phone does. The phone has joined the
 * Wi-Fi network HomeNet, its scans list that and the simulated devices' access points, and it joins the
 * network the app enables; its storage is mounted. The push server stand-in runs for the whole run, so no
 * real push host is contacted. The app's storage (databases, shared_prefs) is kept between runs in -Dstart.data
 * (default target/start-data), like a phone's; delete that directory to start as a new user.
 * Run: mvn -B -ntp -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.MediaScanner.class)
public class AppStart {

    /** The phone's media scanner: it scans each file handed to it and tells the caller when done. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        /**
         * Calls back for each path at once, with a file URI when the path is an existing file and
         * null otherwise; with no callback nothing is reported.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
            for (String path : paths)
                if (callback != null) callback.onScanCompleted(path, new File(path).isFile() ? Uri.fromFile(new File(path)) : null);
        }
    }

    /**
     * The toast last printed, so print shows each toast once.
     */
    private static Toast lastToast;

    @Test
    public void start() throws Exception {
        // Started before anything else and stopped in finally, so it serves the whole session even
        // when a step throws.
        PushServer pushServer = PushServer.start();
        File store = new File(System.getProperty("start.data", "target/start-data"));
        File dataDir = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
        try {
            // Storage is copied in before the app starts and out again after a final settle, so
            // writes from the last steps are saved too.
            copyStorage(store, dataDir);
            run();
        } finally {
            settle();
            copyStorage(dataDir, store);
            System.out.println("(push server stand-in: " + pushServer.requests().size() + " requests)");
            pushServer.stop();
        }
    }

    private void run() throws Exception {
        // the user allows what the app asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // the phone: storage mounted, Wi-Fi joined to the home network
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // its microphone: a read returns when that much sound (here silence) has been recorded, in real time
        ShadowAudioRecord.setSourceProvider(new ShadowAudioRecord.AudioRecordSourceProvider() {
            @Override
            public ShadowAudioRecord.AudioRecordSource get(final AudioRecord record) {
                return new ShadowAudioRecord.AudioRecordSource() {
                    @Override
                    public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                        try {
                            // Sleeps as long as the requested bytes last at two bytes a sample:
                            // e.g. 3200 bytes at 8000 Hz mono take 3200 × 1000 / (8000 × 1 × 2) =
                            // 200 ms; data is not written.
                            Thread.sleep(size * 1000L / (record.getSampleRate() * record.getChannelCount() * 2));
                        } catch (InterruptedException e) {
                            // An interrupted read reports 0 bytes.
                            return 0;
                        }
                        return size;
                    }
                };
            }
        });
        join(HOME_NETWORK);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is loaded by name from the manifest's launch intent, so no activity
        // is named in this code.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> first = Robolectric.buildActivity(launcher, launch).setup();
        Activity activity = first.get();
        // Every live screen keeps its controller here; stack holds the screens below the top one,
        // and requests the intent that started the screen above each.
        controllers.put(activity, first);
        Deque<Activity> stack = new ArrayDeque<>();
        Deque<Intent> requests = new ArrayDeque<>();
        settle();
        print(activity);
        // An empty start.tap splits into one empty step, which is skipped, so the run just prints
        // the first screen.
        for (String step : System.getProperty("start.tap", "").split(",")) {
            // arg is everything after the first colon, or the whole step when there is none
            // (indexOf gives -1, so substring(0)); kv splits at the first '=' only, e.g.
            // "retype:a=b=c" gives "a" and "b=c".
            String text = step.trim(), arg = text.substring(text.indexOf(':') + 1);
            String[] kv = arg.split("=", 2);
            if (text.isEmpty()) continue;
            // what the app's threads handed the UI thread since is handled before the user acts, as on the phone
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(">>> " + text);
            if (text.equals("back")) {
                // the Back key goes to the window on top: a pop-up, a dialog or the screen
                PopupWindow pop = popup(activity);
                Dialog dialog = dialog(activity);
                // Down and up go to the same window, as one key press does.
                for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                    if (pop != null) pop.getContentView().getRootView().dispatchKeyEvent(key);
                    else if (dialog != null) dialog.dispatchKeyEvent(key);
                    else activity.dispatchKeyEvent(key);
                }
            } else if (text.startsWith("type:") || text.startsWith("retype:")) {
                // type: looks for the first empty field, retype: for the field holding OLD.
                EditText field = field(top(activity), text.startsWith("type:") ? "" : kv[0]);
                if (field == null) {
                    System.out.println("    no such field");
                    // A step that cannot be carried out ends the script; the remaining steps are
                    // not run.
                    break;
                }
                field.requestFocus();
                if (field.getRootView() == activity.getWindow().getDecorView()) shadowOf(activity).setCurrentFocus(field);   // the screen's focus, as its window tracks it
                // "retype:OLD" without '=' clears the field.
                field.setText(text.startsWith("type:") ? arg : kv.length > 1 ? kv[1] : "");
                // continue skips settle, the screen loop and the print, so typing shows no new
                // screen.
                continue;
            } else if (text.startsWith("off:") || text.startsWith("on:")) {
                // Powers a simulated device by UID; on: switches it on, off: switches it off.
                SimDevices.power(arg, text.startsWith("on:"));
            } else if (text.startsWith("fcm:")) {
                Map<String, String> data = new HashMap<>();
                data.put("uid", kv[0]);
                if (kv.length > 1 && !kv[1].isEmpty()) data.put("alert", kv[1]);   // "fcm:UID=": a data push without an alert
                // With '=' a data message carrying uid, and alert when given, is built; without it
                // the whole arg becomes the text of a notification-only message.
                FirebaseMessagingService.deliver(RuntimeEnvironment.getApplication(), kv.length > 1
                        ? new RemoteMessage("push", data, null) : new RemoteMessage("push", null, new RemoteMessage.Notification(arg)));
            } else if (text.startsWith("c2dm:")) {
                // the legacy C2DM service's broadcast to the app: a message (uid, alert) or a registration id
                String pkg = RuntimeEnvironment.getApplication().getPackageName();
                Intent c2dm = new Intent(kv.length > 1 ? "com.google.android.c2dm.intent.RECEIVE" : "com.google.android.c2dm.intent.REGISTRATION")
                        .addCategory(pkg).setPackage(pkg);
                // One part means a registration id; with '=' it is a message from c2dm carrying
                // the uid and, when not empty, the alert.
                if (kv.length < 2) c2dm.putExtra("registration_id", arg);
                else c2dm.putExtra("from", "c2dm").putExtra("uid", kv[0]);
                if (kv.length > 1 && !kv[1].isEmpty()) c2dm.putExtra("alert", kv[1]);
                RuntimeEnvironment.getApplication().sendOrderedBroadcast(c2dm, null);
            } else if (text.startsWith("baidu:")) {
                // The payload carries uid, alert, an empty sound, event type "1" and the time in
                // seconds; a false return is printed and the script goes on.
                if (!PushManager.deliverMessage(RuntimeEnvironment.getApplication(),
                        new JSONObject().put("uid", kv[0]).put("alert", kv.length > 1 ? kv[1] : "").put("sound", "").put("event_type", "1")
                                .put("event_time", String.valueOf(System.currentTimeMillis() / 1000)).toString(), null))
                    System.out.println("    not delivered: the app is not bound to Baidu push");
            } else if (text.equals("notification")) {
                // newestNotification is set by print, so only a notification already shown at an
                // earlier print can be tapped.
                if (newestNotification == null) {
                    System.out.println("    no notification");
                    break;
                }
                // Sending the content intent is what tapping the notification does.
                newestNotification.contentIntent.send();
            } else if (text.startsWith("open:")) {
                // a link opens as the phone opens it: a VIEW intent, resolved through the manifest
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(arg)).addCategory(Intent.CATEGORY_BROWSABLE);
                // MATCH_DEFAULT_ONLY keeps only activities that take the default category, as a
                // link opened by the phone needs.
                ResolveInfo app = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
                if (app == null) {
                    System.out.println("    no app opens it");
                    break;
                }
                // NEW_TASK is required when an activity is started from the application context.
                RuntimeEnvironment.getApplication().startActivity(view.setClassName(app.activityInfo.packageName, app.activityInfo.name)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } else if (!text.equals("wait")) {
                // Any step but "wait" names a view: press, release and seek by the part before
                // '=', the rest by the whole step.
                boolean press = text.startsWith("press:"), release = text.startsWith("release:"), seek = text.startsWith("seek:");
                View v = find(top(activity), press || release || seek ? kv[0] : text);
                if (v == null) {
                    System.out.println("    not on the screen");
                    break;
                }
                // A disabled view is found and reported but gets no event, and the script goes on.
                if (!v.isEnabled()) {
                    System.out.println("    [disabled]: it takes no touch");
                } else if (press || release) {
                    // The touch lands at the horizontal middle of the view.
                    touch(v, press ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, v.getWidth() / 2f);
                } else if (seek && v instanceof SeekBar) {
                    // a finger puts the thumb at that value and lifts
                    SeekBar bar = (SeekBar) v;
                    // x is the thumb's place along the padded track: width 500, padding 10 each
                    // side, min 0, max 100 and value 30 give 10 + 480 × 30 / 100 = 154.
                    float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight())
                            * (Integer.parseInt(kv[1]) - bar.getMin()) / (float) (bar.getMax() - bar.getMin());
                    touch(bar, MotionEvent.ACTION_DOWN, x);
                    touch(bar, MotionEvent.ACTION_UP, x);
                } else if (!v.isClickable() && v.getParent() instanceof AdapterView) {
                    // a row of a list: the list reports the item click
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    // The position comes from the list, so a recycled row still reports the item
                    // it shows now.
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                } else {
                    // Anything else is clicked directly, running its click listener without a
                    // touch event.
                    v.performClick();
                }
            }
            // Settles first so the step's effects, including any screen it starts or finishes, are
            // done before the loop looks.
            settle();
            // the screens that start or close in turn, as the phone shows them
            while (true) {
                // Taking the next started activity removes it from the queue, so each start is
                // handled once; the loop ends when nothing starts or finishes.
                ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
                Intent next = started == null ? null : started.intent;
                // An intent without a component falls through to the other cases and is never
                // opened.
                if (next != null && next.getComponent() != null) {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    Activity caller = activity;
                    // A finishing caller is not kept below, so no result goes back to it; it is
                    // destroyed once the new screen is up.
                    if (!activity.isFinishing()) {
                        stack.push(activity);
                        requests.push(next);
                    }
                    // the screen below pauses, the new one comes up, the one below stops (or closes)
                    controllers.get(caller).pause();
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next);
                    // startActivity uses request code -1, so only a start for result tells the new
                    // screen which screen called it.
                    if (started.requestCode >= 0)
                        shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
                    activity = controller.setup().get();
                    controllers.put(activity, controller);
                    if (caller.isFinishing()) controllers.remove(caller).stop().destroy();
                    else controllers.get(caller).stop();
                } else if (activity.isFinishing() && stack.isEmpty()) {
                    // the last screen closed: the app is gone from the screen
                    controllers.remove(activity).pause().stop().destroy();
                    System.out.println("=== no screen left: the app has closed");
                    return;
                } else if (activity.isFinishing()) {
                    // A finished screen with others below: the one below comes back and gets the
                    // result of the request that started the finished one.
                    Activity done = activity;
                    activity = stack.pop();
                    controllers.get(done).pause();
                    try {
                        // requests.pop runs before receiveResult, so the request queue stays in
                        // step with the stack even when no result is delivered.
                        shadowOf(activity).receiveResult(requests.pop(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // started without startActivityForResult: no result to hand back
                    }
                    // the screen below comes back, the closed one goes
                    controllers.get(activity).restart().resume();
                    controllers.remove(done).stop().destroy();
                } else {
                    break;
                }
                // Settles after each change so a screen that starts or finishes as soon as it
                // comes up is handled in the next round.
                settle();
            }
            // Only the screen on top after all moves is printed.
            print(activity);
        }
    }

    /** Copies the app's databases and shared_prefs from one data directory to the other. */
    private static void copyStorage(File from, File to) throws IOException {
        // Only these two directories are kept; a missing source directory is skipped, so the first
        // run, with no saved store, starts with none.
        for (String dir : new String[]{"databases", "shared_prefs"}) {
            File[] files = new File(from, dir).listFiles();
            if (files == null) continue;
            new File(to, dir).mkdirs();
            // Only plain files are copied, each replacing one of the same name; files in the
            // target but not in the source stay.
            for (File f : files)
                if (f.isFile())
                    Files.copy(f.toPath(), new File(new File(to, dir), f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    /**
     * One instance per service class for the whole run, so a second start reuses it.
     */
    private static final Map<Class<?>, Service> services = new HashMap<>();
    /**
     * Start ids rise across all services during the run, from 1.
     */
    private static int startId;

    private static final String HOME_NETWORK = "HomeNet";
    /**
     * The last enabled-network record already acted on, compared by identity so the same record is
     * not joined twice.
     */
    private static Pair<Integer, Boolean> joined;

    /** The phone joins a Wi-Fi network: connection info, the devices' side, and the connectivity broadcast. */
    private static void join(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is put in quotes, the form WifiInfo reports a UTF-8 name in.
        shadowOf(info).setSSID("\"" + ssid + "\"");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(info);
        // Tells the device simulation which network the phone is on.
        SimDevices.phoneNetwork = ssid;
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ni);
        // The connectivity broadcast lets the app's receivers learn of the change.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, ni));
    }

    /** The phone's Wi-Fi: scans list the home network and the devices' access points; a network the app enables is joined. */
    private static void wifi() {
        WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
        List<ScanResult> scan = new ArrayList<>();
        // The home network comes first in the scan, then each device's access point when it has
        // one.
        List<String> ssids = new ArrayList<>(Collections.singletonList(HOME_NETWORK));
        for (SimDevices.Entry e : SimDevices.all())
            if (SimDevices.accessPoint(e) != null) ssids.add(SimDevices.accessPoint(e));
        for (String ssid : ssids) {
            ScanResult r = new ScanResult();
            r.SSID = ssid;
            r.capabilities = "[WPA2-PSK-CCMP][ESS]";
            scan.add(r);
        }
        shadowOf(wifi).setScanResults(scan);
        Pair<Integer, Boolean> last = shadowOf(wifi).getLastEnabledNetwork();
        // No enabled network yet, or the record already handled: nothing to join.
        if (last == null || last == joined) return;
        joined = last;
        // Only a configured network with that id whose unquoted SSID is in the scan is joined, so
        // enabling a network not in range changes nothing.
        for (WifiConfiguration c : wifi.getConfiguredNetworks())
            if (c.networkId == last.first && ssids.contains(c.SSID.replace("\"", ""))) join(c.SSID.replace("\"", ""));
    }

    /** Runs the main looper while the app's own threads work, and the services the app starts. */
    private static void settle() throws Exception {
        // 30 rounds of 100 ms looper time and 100 ms real sleep: about 3 s a settle, with Wi-Fi
        // and started services checked every round.
        for (int i = 0; i < 30; i++) {
            wifi();
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Creates each started service once and hands it every start request, as the system does. */
    private static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Starts without a component are dropped.
            if (intent.getComponent() == null) continue;
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = services.get(cls);
            if (service == null) {
                // A new service is created with its first intent before any onStartCommand; flags
                // are always 0.
                service = Robolectric.buildService(cls, intent).create().get();
                services.put(cls, service);
            }
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    /** The window on top, the one that takes the user's steps: the open pop-up, else the dialog, else the screen. */
    private static View top(Activity activity) {
        // A pop-up wins over a dialog, a dialog over the screen.
        if (popup(activity) != null) return popup(activity).getContentView();
        if (dialog(activity) != null) return dialog(activity).getWindow().getDecorView();
        return activity.getWindow().getDecorView();
    }

    /** The open pop-up window or dialog of that screen (one of a screen below is hidden), or null. */
    private static PopupWindow popup(Activity activity) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Only the newest pop-up counts, and only while showing and owned by this screen, so one
        // left by a screen below takes no steps.
        return pop != null && pop.isShowing() && owner(pop.getContentView().getContext()) == activity ? pop : null;
    }

    private static Dialog dialog(Activity activity) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && owner(dialog.getContext()) == activity ? dialog : null;
    }

    /**
     * Unwraps context wrappers until an activity or a plain context is reached; the result is
     * compared with the screen by identity.
     */
    private static Context owner(Context c) {
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        return c;
    }

    /** The first shown field holding that text ("" = the first empty field). */
    private static EditText field(View v, String text) {
        // A hidden view and everything under it is skipped.
        if (v.getVisibility() != View.VISIBLE) return null;
        // A disabled field is never chosen; "" matches only a field with no text.
        if (v instanceof EditText) return v.isEnabled() && text.contentEquals(((EditText) v).getText()) ? (EditText) v : null;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText f = field(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * A finger touching (ACTION_DOWN) or leaving (ACTION_UP) the view at x, halfway down: the window takes the
     * touch at that point, so a view covering it there gets it. The view is scrolled on the screen first.
     */
    private static void touch(View v, int action, float x) {
        // Asks the parents to scroll the whole view onto the screen at once, before its position
        // is read.
        v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // Window coordinates: the view's left plus x, and its top plus half its height.
        MotionEvent e = MotionEvent.obtain(now, now, action, at[0] + x, at[1] + v.getHeight() / 2f, 0);
        // Dispatched from the root, so the window's hit testing picks the view that takes it.
        v.getRootView().dispatchTouchEvent(e);
        // Recycled after dispatch, since obtain took it from a pool.
        e.recycle();
    }

    /**
     * The view showing that text, content description or resource id name; a clickable one that takes a touch
     * first. A row of a list that is off the screen is scrolled into view first, as a finger does.
     */
    private static View find(View v, String text) {
        View f = shown(v, text);
        // Searches the shown views first; only when nothing is found and a list was scrolled to
        // the text is the search run again.
        return f != null || !scrollTo(v, text) ? f : shown(v, text);
    }

    private static View shown(View v, String text) {
        // An enabled clickable match is preferred; failing that any match is taken.
        View f = find(v, text, true);
        return f != null ? f : find(v, text, false);
    }

    /** Scrolls a list under v to the first row, off the screen, that shows the text; false when none does. */
    private static boolean scrollTo(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) v;
            // A row is off the screen when the list has no child for it; its view is built from
            // the adapter only to test the text.
            for (int p = 0; p < list.getCount(); p++)
                if (list.getChildAt(p - list.getFirstVisiblePosition()) == null
                        && find(list.getAdapter().getView(p, null, list), text, false) != null) {
                    // setSelection scrolls the list so that row comes into view.
                    list.setSelection(p);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the list lays out its new rows
                    return true;
                }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (scrollTo(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static View find(View v, String text, boolean clickable) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // A match is by resource id name, by the text of a TextView, or by the content description
        // of a clickable view.
        boolean named = text.equals(idName(v)), shows = named || v instanceof TextView && text.contentEquals(((TextView) v).getText())
                || v.isClickable() && v.getContentDescription() != null && text.contentEquals(v.getContentDescription());
        // With clickable set only an enabled clickable match counts; otherwise any shown match
        // does.
        if (shows && (v.isClickable() && v.isEnabled() || !clickable)) {
            View c = v;   // a text shown inside a clickable view taps that view
            while (!named && !c.isClickable() && c.getParent() instanceof View && !(c.getParent() instanceof AdapterView))
                c = (View) c.getParent();
            // Returns the nearest clickable ancestor, stopping below a list so the row, not the
            // list, is tapped; a match by id name is returned as it is.
            return c;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text, clickable);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static String idName(View v) {
        try {
            // Ids of 0 or less have no name, and a lookup that throws for an id missing from the
            // resources gives null too.
            return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : null;
        } catch (RuntimeException noName) {
            return null;
        }
    }

    /**
     * An identity set, so each posted notification is printed once even if two compare equal.
     */
    private static final Set<Notification> notifications = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());
    private static Notification newestNotification;

    /**
     * Prints the screen's tree, then the dialog and pop-up that belong to it, then a new toast and
     * new notifications.
     */
    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "");
        if (dialog(activity) != null) {
            System.out.println("  --- dialog");
            print(dialog(activity).getWindow().getDecorView(), "  ");
        }
        if (popup(activity) != null) {
            System.out.println("  --- pop-up");
            print(popup(activity).getContentView(), "  ");
        }
        // Only a toast other than the last one printed is shown.
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("  --- toast: " + ShadowToast.getTextOfLatestToast());
        }
        // the notifications posted since, as the phone's shade shows them
        for (Notification n : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications())
            if (notifications.add(n)) {
                // The newest is the last unseen one in the manager's list at this print.
                newestNotification = n;
                System.out.println("  --- notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
    }

    /**
     * One line per readable view, indented by depth; hidden views and everything under them are
     * left out.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        // a view with nothing to read is named by its resource id, as a tap can name it; one that takes no touch is marked
        String off = !v.isEnabled() && (v.isClickable() || v instanceof SeekBar || v instanceof EditText) ? "[disabled] " : "";
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            // Check boxes show [x] or [ ], buttons [button].
            String kind = off + (v instanceof CompoundButton ? "[" + (((CompoundButton) v).isChecked() ? "x" : " ") + "] "
                    : v instanceof Button ? "[button] " : "");
            // A text view with no text is listed by #id only when clickable or a check box, the
            // same name a tap step can use.
            if (t != null && t.length() > 0) System.out.println(indent + kind + t);
            else if ((v.isClickable() || v instanceof CompoundButton) && idName(v) != null) System.out.println(indent + kind + "#" + idName(v));
        } else if (v.isClickable() && v.getContentDescription() != null) {
            System.out.println(indent + off + "[" + v.getContentDescription() + "]");
        } else if (v instanceof SeekBar && idName(v) != null) {
            // A seek bar shows progress over max, e.g. #seekbar 40/100.
            System.out.println(indent + off + "#" + idName(v) + " " + ((SeekBar) v).getProgress() + "/" + ((SeekBar) v).getMax());
        } else if (v.isClickable() && idName(v) != null && !(v instanceof AdapterView)) {
            System.out.println(indent + off + "[#" + idName(v) + "]");
        }
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            // every row of a list, in order: the rows off the screen as the list makes them when scrolled to
            AdapterView<?> list = (AdapterView<?>) v;
            for (int p = 0; p < list.getCount(); p++) {
                // Rows on the screen are printed as shown; the others are built from the adapter
                // with no view to reuse.
                View row = list.getChildAt(p - list.getFirstVisiblePosition());
                print(row != null ? row : list.getAdapter().getView(p, null, list), indent + "  ");
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }
}
