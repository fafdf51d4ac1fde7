/*
 * Runs the scan-to-add flow. It asks for the camera permission if needed, starts the phone's
 * camera app, decodes a QR code from the returned picture with ZXing and opens Activity_SaveDevice
 * with the text. Before that screen opens it records every saved UID. When the screen returns
 * RESULT_OK, the new row is found by difference and reported to whichever activity started this
 * one. Permission results come back through the EasyPermissions callbacks, and a return from the
 * system settings screen retries the picture.
 */
package calvotra.view.add;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tutk.Logger.Glog;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xutils.ex.DbException;

import gartevan.com.insraHome.R;

import calvotra.base.BaseActivity;
import calvotra.base.BaseApplication;
import calvotra.data.DeviceBase;
import calvotra.util.EasyPermissions;

/**
 * Reads the QR code on a device ("UID[/SSID[/SSID_PWD]]") from a picture taken with the phone's
 * camera app and hands it to Activity_SaveDevice as SCAN_RESULT; the UID can also be typed there by
 * hand. When Activity_SaveDevice has saved the device, the result goes back to the caller:
 * RESULT_OK for Activity_Bing_Select, 0x03FF with the camera extras for the camera list.
 */
public class Activity_QR_Code extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private final String logTag = "Activity_QR_Code";
    /** Result code the camera list (DeviceListFragment) waits for. */
    public static final int RESULT_DEVICE_ADDED = 0x03FF;
    /**
     * Request codes tell apart the three screens that return to onActivityResult;
     * SETTINGS_REQ_CODE from EasyPermissions is a fourth.
     */
    private final int REQUEST_SAVE_DEVICE = 0;
    private final int REQUEST_TAKE_PICTURE = 1;
    private final int REQUEST_CAMERA_PERMISSION = 2;

    /**
     * Shows the captured picture so the user sees what was decoded.
     */
    private ImageView pictureView;
    /** UIDs saved before Activity_SaveDevice opened; the new row is the one not among them. */
    private Set<String> knownUids = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        initToolbar();
        pictureView = (ImageView) findViewById(R.id.qr_picture);
        Button scanButton = (Button) findViewById(R.id.btn_qr_scan);
        Button manualButton = (Button) findViewById(R.id.btn_qr_manual);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan();
            }
        });
        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSaveDevice(null);
            }
        });
        // The camera opens by itself only on a fresh start; after recreation savedInstanceState is
        // non-null and the user must press scan.
        if (savedInstanceState == null) {
            scan();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar's own title is blanked; the text_title view carries the title instead.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.btn_back_selector);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.text_title)).setText(getString(R.string.add_divice));
    }

    /** Opens the camera app, asking for the camera permission first when it is missing. */
    private void scan() {
        // With the permission granted the camera opens at once; otherwise the request result comes
        // back through onRequestPermissionsResult and onPermissionsGranted.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            takePicture();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_text_2),
                    REQUEST_CAMERA_PERMISSION, Manifest.permission.CAMERA);
        }
    }

    private void takePicture() {
        try {
            // ACTION_IMAGE_CAPTURE without an output URI returns only a small bitmap in the "data"
            // extra, which is what onActivityResult decodes.
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            // When no app handles the capture intent, the user gets a toast and can still type the
            // UID by hand.
            showToast(getString(R.string.qr_no_camera_app));
        }
    }

    /** The text of the QR code in the picture, or null when there is none. */
    public static String decodeQrCode(Bitmap picture) {
        if (picture == null) {
            return null;
        }
        int width = picture.getWidth();
        int height = picture.getHeight();
        // One ARGB int per pixel: a 160 x 120 thumbnail needs 19,200 ints, read row by row with
        // the width as stride.
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        LuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // TRY_HARDER makes the reader search the image more thoroughly; POSSIBLE_FORMATS limits it
        // to QR codes.
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (ReaderException e) {
            Glog.E("Activity_QR_Code", "no QR code: " + e);
            return null;
        }
    }

    /** Opens Activity_SaveDevice with the scanned text, or with an empty UID field when scanText is null. */
    private void openSaveDevice(String scanText) {
        // The set is refilled on every open, so a second scan compares against the rows that exist
        // at that moment. If the query throws, the set stays empty.
        knownUids.clear();
        try {
            List<DeviceBase> saved = BaseApplication.getDbManager().findAll(DeviceBase.class);
            if (saved != null) {
                for (DeviceBase dev : saved) {
                    knownUids.add(dev.getDevUID());
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, Activity_SaveDevice.class);
        Bundle bundle = new Bundle();
        if (scanText != null) {
            bundle.putString("SCAN_RESULT", scanText);
        }
        // The phone stays on its own network here, so the device is not reached through its AP.
        bundle.putBoolean("direct_connected_device", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_SAVE_DEVICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_TAKE_PICTURE:
                // A cancelled capture, or one with no extras, does nothing and leaves the screen
                // open for another try.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    Bitmap picture = (Bitmap) data.getExtras().get("data");
                    pictureView.setImageBitmap(picture);
                    String text = decodeQrCode(picture);
                    Glog.E(logTag, "QR code found:" + (text != null));
                    // Whitespace-only text counts as no code; Activity_SaveDevice receives the
                    // trimmed text.
                    if (text == null || text.trim().length() == 0) {
                        showToast(getString(R.string.qr_not_found));
                    } else {
                        openSaveDevice(text.trim());
                    }
                }
                break;
            case REQUEST_SAVE_DEVICE:
                // Any other result from Activity_SaveDevice keeps this screen open so the user can
                // scan again.
                if (resultCode == RESULT_OK) {
                    returnAddedDevice();
                }
                break;
            case EasyPermissions.SETTINGS_REQ_CODE:
                // Back from the app settings screen: the picture is taken only if the user granted
                // the permission there.
                if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                    takePicture();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Activity_Bing_Select passes RESULT_OK on; the camera list wants 0x03FF with the new device's
     * db_id, dev_nickname, dev_uid, view_acc, view_pwd and camera_channel.
     */
    private void returnAddedDevice() {
        // getCallingActivity is non-null only when this screen was started for a result;
        // Activity_Bing_Select then gets plain RESULT_OK with no extras.
        ComponentName caller = getCallingActivity();
        if (caller != null && caller.getClassName().equals(Activity_Bing_Select.class.getName())) {
            setResult(RESULT_OK, new Intent());
            finish();
            return;
        }
        DeviceBase added = null;
        try {
            List<DeviceBase> saved = BaseApplication.getDbManager().findAll(DeviceBase.class);
            if (saved != null) {
                // Every row whose UID was not known before counts, and if several appear, the last
                // one in query order is kept. Example: known {A} and rows A, B give B.
                for (DeviceBase dev : saved) {
                    if (!knownUids.contains(dev.getDevUID())) {
                        added = dev;
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        // When no new row is found, for example because the UID was already saved or the query
        // failed, plain RESULT_OK is still reported.
        if (added == null) {
            setResult(RESULT_OK, new Intent());
        } else {
            Bundle bundle = new Bundle();
            bundle.putLong("db_id", added.getId());
            bundle.putString("dev_nickname", added.getNickName());
            bundle.putString("dev_uid", added.getDevUID());
            // The view account is always "admin", matching what MainActivity builds for cameras.
            bundle.putString("view_acc", "admin");
            bundle.putString("view_pwd", added.getDevPassword());
            bundle.putInt("camera_channel", added.getCamera_channel());
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(RESULT_DEVICE_ADDED, intent);
        }
        finish();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            takePicture();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Delegated so that a permanently denied camera permission can lead to the settings
        // screen, whose return is handled under SETTINGS_REQ_CODE.
        EasyPermissions.checkDeniedPermissionsNeverAskAgain(this, getString(R.string.permission_text_7),
                R.string.action_settings, R.string.btn_Cancel, null, perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarded to EasyPermissions so that the granted and denied callbacks above can be
        // reached.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
