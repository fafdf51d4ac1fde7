package start;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import stubs.pushserver.PushServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part only. Launches the manifest's launcher activity (with the manifest's
 * Application) under Robolectric, lets it run a few seconds and prints what the screen shows.
 * -Dstart.tap="Text1,Text2" taps the views showing those texts one after the other, printing each
 * screen that follows; "back" presses Back; "type:TEXT" types TEXT into the first empty field. A screen that finishes hands its result to the one
 * below it, as the phone does. The push server stand-in runs for the whole run, so no real push host
 * is contacted. The app's storage (databases, shared_prefs) is kept between runs in -Dstart.data
 * (default target/start-data), like a phone's; delete that directory to start as a new user.
 * Run: mvn -B -ntp -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    private static Toast lastToast;

    @Test
    public void start() throws Exception {
        PushServer pushServer = PushServer.start();
        File store = new File(System.getProperty("start.data", "target/start-data"));
        File dataDir = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
        try {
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
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Deque<Activity> stack = new ArrayDeque<>();
        Deque<Intent> requests = new ArrayDeque<>();
        settle();
        print(activity);
        for (String text : System.getProperty("start.tap", "").split(",")) {
            if (text.trim().isEmpty()) continue;
            if (text.trim().equals("back")) {
                System.out.println(">>> back");
                activity.onBackPressed();
            } else if (text.trim().startsWith("type:")) {
                EditText field = firstEmptyField(activity.getWindow().getDecorView());
                System.out.println(">>> type \"" + text.trim().substring(5) + "\"" + (field == null ? ": no empty field" : ""));
                if (field == null) break;
                field.setText(text.trim().substring(5));
                continue;
            } else {
                Dialog dialog = ShadowDialog.getLatestDialog();
                View v = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text.trim()) : null;
                if (v == null) v = find(activity.getWindow().getDecorView(), text.trim());
                System.out.println(">>> tap \"" + text.trim() + "\"" + (v == null ? ": not on the screen" : ""));
                if (v == null) break;
                if (!v.isClickable() && v.getParent() instanceof AdapterView) {
                    // a row of a list: the list reports the item click
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                } else {
                    v.performClick();
                }
            }
            settle();
            // the screens that start or close in turn, as the phone shows them
            while (true) {
                ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
                Intent next = started == null ? null : started.intent;
                if (next != null && next.getComponent() != null) {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    Activity caller = activity;
                    if (!activity.isFinishing()) {
                        stack.push(activity);
                        requests.push(next);
                    }
                    ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next);
                    if (started.requestCode >= 0)
                        shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
                    activity = controller.setup().get();
                } else if (activity.isFinishing() && !stack.isEmpty()) {
                    Activity done = activity;
                    activity = stack.pop();
                    try {
                        shadowOf(activity).receiveResult(requests.pop(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // started without startActivityForResult: no result to hand back
                    }
                } else {
                    break;
                }
                settle();
            }
            print(activity);
        }
    }

    /** Copies the app's databases and shared_prefs from one data directory to the other. */
    private static void copyStorage(File from, File to) throws IOException {
        for (String dir : new String[]{"databases", "shared_prefs"}) {
            File[] files = new File(from, dir).listFiles();
            if (files == null) continue;
            new File(to, dir).mkdirs();
            for (File f : files)
                if (f.isFile())
                    Files.copy(f.toPath(), new File(new File(to, dir), f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static final Map<Class<?>, Service> services = new HashMap<>();
    private static int startId;

    /** Runs the main looper while the app's own threads work, and the services the app starts. */
    private static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            runStartedServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Creates each started service once and hands it every start request, as the system does. */
    private static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) continue;
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = services.get(cls);
            if (service == null) {
                service = Robolectric.buildService(cls, intent).create().get();
                services.put(cls, service);
            }
            service.onStartCommand(intent, 0, ++startId);
        }
    }

    private static EditText firstEmptyField(View v) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof EditText) return ((EditText) v).getText().length() == 0 ? (EditText) v : null;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText f = firstEmptyField(g.getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.isClickable() && v.getContentDescription() != null && text.contentEquals(v.getContentDescription())) return v;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            View c = v;
            while (!c.isClickable() && c.getParent() instanceof View && !(c.getParent() instanceof AdapterView))
                c = (View) c.getParent();
            return c;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  --- dialog");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("  --- toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            String kind = v instanceof CompoundButton ? "[" + (((CompoundButton) v).isChecked() ? "x" : " ") + "] "
                    : v instanceof Button ? "[button] " : "";
            if (t != null && t.length() > 0) System.out.println(indent + kind + t);
        } else if (v.isClickable() && v.getContentDescription() != null) {
            System.out.println(indent + "[" + v.getContentDescription() + "]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
        }
    }
}
