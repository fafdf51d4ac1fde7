/*
 * Wraps the Android runtime permission calls so an Activity or a support Fragment can use one set
 * of static methods. requestPermissions checks whether any permission needs a rationale, may show
 * it, and then asks the system. The host passes the system's answer to onRequestPermissionsResult,
 * which splits it into granted and denied lists for PermissionCallbacks receivers and, when
 * everything was granted, runs annotated methods. checkDeniedPermissionsNeverAskAgain takes the
 * denied list and can send the user to the app's settings page; private helpers pick the Fragment
 * or Activity form of each platform call.
 */
package calvotra.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.AfterPermissionGranted;

/**
 * Runtime permissions: checks them, asks for them (with a rationale when the system says one is
 * due), hands the answer to the screen's callbacks and, for permissions denied for good, offers
 * the app settings screen (answered under SETTINGS_REQ_CODE in onActivityResult).
 */
public class EasyPermissions {

    /** Request code of the app settings screen opened by checkDeniedPermissionsNeverAskAgain. */
    public static final int SETTINGS_REQ_CODE = 16061;

    /**
     * Implemented by the host or other receivers to get the split lists; both methods may be
     * called for one answer.
     */
    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * Below Android 6.0 every permission counts as granted; otherwise all of perms must be
     * granted, and an empty perms returns true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Asks for perms. When the system says a rationale is due, it is shown first; declining it
     * reports the permissions as denied. host is an Activity or a support Fragment.
     */
    public static void requestPermissions(final Object host, String rationale, final int requestCode,
                                          final String... perms) {
        boolean showRationale = false;
        // Once one permission needs a rationale the rest are not checked, because || stops at the
        // first true.
        for (String perm : perms)
            showRationale = showRationale || shouldShowRationale(host, perm);

        // A null or empty rationale skips the dialog and asks at once, even when a rationale is
        // due.
        if (showRationale && rationale != null && rationale.length() > 0) {
            // Not cancelable, so the user must choose: OK goes on to the system request, Cancel
            // reports all perms as denied without asking.
            new AlertDialog.Builder(getActivity(host))
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            executePermissionsRequest(host, perms, requestCode);
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A host that does not implement PermissionCallbacks hears nothing on
                            // cancel.
                            if (host instanceof PermissionCallbacks)
                                ((PermissionCallbacks) host).onPermissionsDenied(requestCode, Arrays.asList(perms));
                        }
                    }).create().show();
        } else {
            executePermissionsRequest(host, perms, requestCode);
        }
    }

    /**
     * Sorts the answer into granted and denied permissions and tells each receiver that is a
     * PermissionCallbacks. When all were granted, the receiver's methods annotated
     * {@code @AfterPermissionGranted(requestCode)} run too.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        List<String> granted = new ArrayList<String>();
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching result, for example when grantResults is shorter or
            // empty, counts as denied.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                granted.add(permissions[i]);
            else
                denied.add(permissions[i]);
        }
        // Each receiver is handled in turn; one that is not a PermissionCallbacks still gets its
        // annotated methods run.
        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty())
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                if (!denied.isEmpty())
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
            }
            // Annotated methods run only when every permission was granted; with two asked and one
            // denied, none run.
            if (!granted.isEmpty() && denied.isEmpty())
                runAnnotatedMethods(receiver, requestCode);
        }
    }

    /**
     * When one of deniedPerms was denied for good (the system no longer asks), shows rationale
     * with a button to the app settings screen and returns true.
     */
    public static boolean checkDeniedPermissionsNeverAskAgain(final Object host, String rationale,
                                                              int positiveButton, int negativeButton,
                                                              DialogInterface.OnClickListener negativeButtonOnClickListener,
                                                              List<String> deniedPerms) {
        // shouldShowRationale is false for a permission denied with never-ask-again, so the first
        // such permission opens the dialog and ends the loop.
        for (String perm : deniedPerms) {
            if (!shouldShowRationale(host, perm)) {
                final Activity activity = getActivity(host);
                new AlertDialog.Builder(activity)
                        .setMessage(rationale)
                        .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens this app's own details page in system settings, addressed
                                // by its package name.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", activity.getPackageName(), null));
                                // Started through the Fragment when the host is one, so the result
                                // reaches the Fragment's onActivityResult.
                                startForResult(host, intent, SETTINGS_REQ_CODE);
                            }
                        })
                        .setNegativeButton(negativeButton, negativeButtonOnClickListener)
                        .create().show();
                return true;
            }
        }
        // false when every denied permission can still be asked again, leaving the caller free to
        // ask once more or give up.
        return false;
    }

    private static boolean shouldShowRationale(Object host, String perm) {
        // A support Fragment uses its own check; everything else goes through the Activity, and
        // getActivity throws for other hosts.
        if (host instanceof Fragment)
            return ((Fragment) host).shouldShowRequestPermissionRationale(perm);
        return ActivityCompat.shouldShowRequestPermissionRationale(getActivity(host), perm);
    }

    private static void executePermissionsRequest(Object host, String[] perms, int requestCode) {
        // Asking through the Fragment sends the answer to the Fragment's
        // onRequestPermissionsResult instead of the Activity's.
        if (host instanceof Fragment)
            ((Fragment) host).requestPermissions(perms, requestCode);
        else
            ActivityCompat.requestPermissions(getActivity(host), perms, requestCode);
    }

    private static void startForResult(Object host, Intent intent, int requestCode) {
        if (host instanceof Fragment)
            ((Fragment) host).startActivityForResult(intent, requestCode);
        else
            getActivity(host).startActivityForResult(intent, requestCode);
    }

    private static Activity getActivity(Object host) {
        if (host instanceof Activity)
            return (Activity) host;
        if (host instanceof Fragment)
            return ((Fragment) host).getActivity();
        // Only Activity and support Fragment hosts are accepted; anything else ends the call with
        // this exception.
        throw new IllegalArgumentException("Host must be an Activity or a Fragment: " + host);
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        // getDeclaredMethods sees only methods declared on the receiver's own class, private ones
        // included, not inherited ones.
        for (Method method : receiver.getClass().getDeclaredMethods()) {
            AfterPermissionGranted ann = method.getAnnotation(AfterPermissionGranted.class);
            // Only no-argument methods whose annotation value equals requestCode run; a method
            // annotated with another code is skipped.
            if (ann == null || ann.value() != requestCode || method.getParameterTypes().length != 0)
                continue;
            // A failing method has its stack trace printed and the loop goes on with the next
            // method.
            try {
                // Needed so private annotated methods can be called.
                method.setAccessible(true);
                method.invoke(receiver);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
