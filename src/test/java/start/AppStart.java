package start;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the host's part only. Launches the manifest's launcher activity (with the manifest's
 * Application) under Robolectric, lets it run a few seconds and prints what the screen shows.
 * -Dstart.tap="Text1,Text2" taps the views showing those texts one after the other, printing each
 * screen that follows. Run: mvn -B -ntp -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        settle();
        print(activity);
        for (String text : System.getProperty("start.tap", "").split(",")) {
            if (text.trim().isEmpty()) continue;
            View v = find(activity.getWindow().getDecorView(), text.trim());
            System.out.println(">>> tap \"" + text.trim() + "\"" + (v == null ? ": not on the screen" : ""));
            if (v == null) break;
            v.performClick();
            settle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(cls, next).setup().get();
                settle();
            }
            print(activity);
        }
    }

    /** Runs the main looper while the app's own threads work. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            View c = v;
            while (c != null && !c.isClickable() && c.getParent() instanceof View) c = (View) c.getParent();
            return c != null && c.isClickable() ? c : v;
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
