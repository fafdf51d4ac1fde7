/*
 * Static helpers around picking a picture. show offers a two-item list. Taking a picture starts
 * the camera app, with a FileProvider content Uri for the target file when one is given; choosing
 * one opens the gallery. Both return to the calling activity under the caller's request codes.
 * createImageFile and createImageFile1 make target files, getFileFromGalley turns a gallery result
 * into a file, setPicIntoImageView shows a file scaled down, and the copy helpers share
 * copyStream, which always closes the output.
 */
package calvotra.widget.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import gartevan.com.insraHome.R;

/**
 * Lets the user take a picture or choose one from the gallery, plus the file helpers the
 * picture screens use.
 */
public class PicturePickerDialog {

    /** The FileProvider (manifest) that lends the picture file to the camera app: package + this. */
    public static final String AUTHORITY_SUFFIX = ".picturepicker";

    /**
     * Builds a timestamp to the second in a fixed locale so the digits are ASCII. Two calls in the
     * same second give the same prefix; createTempFile then adds its own random part to keep the
     * names apart.
     */
    private static String imageFileName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * A new file in the shared pictures folder, or null when external storage is not mounted.
     */
    public static File createImageFile() throws IOException {
        // Returns null instead of throwing when shared storage is absent or its folder cannot be
        // made. show accepts a null target and then sends the camera app no output Uri.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return null;
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.exists() && !dir.mkdirs()))
            return null;
        return File.createTempFile(imageFileName(), ".jpg", dir);
    }

    /**
     * A new file in the app's own pictures folder, or its private files when that is missing.
     */
    public static File createImageFile1(Context context) throws IOException {
        // getExternalFilesDir can return null when external storage is unavailable, in which case
        // the internal files folder is used. Unlike createImageFile, this method signals failure
        // through an IOException from createTempFile rather than by returning null.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null)
            dir = context.getFilesDir();
        if (!dir.exists())
            dir.mkdirs();
        return File.createTempFile(imageFileName(), ".jpg", dir);
    }

    /**
     * Offers the two choices. Taking a picture writes it to target and returns to
     * takePictureRequestCode; choosing one returns its Uri in the result data to
     * chooseExistingRequestCode.
     */
    public static void show(final Activity activity, final int takePictureRequestCode, final File target,
                            final int chooseExistingRequestCode) {
        // The order of the items matters: index 0 is taking a picture and any other index is
        // choosing one, because the click handler tests which == 0.
        String[] items = new String[]{activity.getString(R.string.w_take_picture),
                activity.getString(R.string.w_choose_picture)};
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (target != null) {
                        // The authority must match a FileProvider declared in the manifest, and
                        // target must lie in one of its configured paths, or getUriForFile throws
                        // IllegalArgumentException.
                        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + AUTHORITY_SUFFIX, target);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        // Grants the camera app read and write access to the Uri so it can save
                        // the picture into target.
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    activity.startActivityForResult(intent, takePictureRequestCode);
                } else {
                    // Picks from the external image collection; the Uri in the result data is what
                    // getFileFromGalley expects.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    activity.startActivityForResult(intent, chooseExistingRequestCode);
                }
            }
        }).setNegativeButton(R.string.btn_Cancel, null).show();
    }

    /**
     * Shows the picture, scaled down so that its longer side is at most 1024 pixels.
     */
    public static void setPicIntoImageView(ImageView imageView, File file) {
        // The first decode only fills outWidth and outHeight without allocating pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        // Doubles the sample size until the longer side divided by it is at most 1024. For
        // example, a 4000x3000 image gives 4000, then 2000, then 1000, so the sample is 4 and the
        // bitmap is 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > 1024)
            sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // If the file cannot be decoded, the bitmap is null and the ImageView keeps whatever it
        // showed before.
        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
    }

    /**
     * The file behind a gallery Uri. When the gallery gives no file path, the content is copied
     * into the cache folder.
     */
    public static File getFileFromGalley(Context context, Uri uri) throws IOException {
        // A file: Uri maps directly to its path; whether that file exists is not checked.
        if ("file".equals(uri.getScheme()))
            return new File(uri.getPath());
        // Asks the provider for the DATA column, a file path. The path is used only if it is
        // non-null and the file exists; otherwise the content is copied below.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String path = cursor.getString(0);
                    if (path != null && new File(path).exists())
                        return new File(path);
                }
            } finally {
                // Closed in finally so the cursor is released even on the early return with the
                // path.
                cursor.close();
            }
        }
        // The fallback copy goes into the app's cache folder, named by timestamp. The caller owns
        // it, and it stays there until deleted or until the cache is cleared.
        File copy = new File(context.getCacheDir(), imageFileName() + ".jpg");
        InputStream in = context.getContentResolver().openInputStream(uri);
        // openInputStream can return null; that case is turned into an IOException so the caller
        // handles a single failure type.
        if (in == null)
            throw new IOException("cannot open " + uri);
        try {
            copyStream(in, new FileOutputStream(copy));
        } finally {
            in.close();
        }
        return copy;
    }

    /**
     * Overwrites to. Both streams are closed even if the copy fails: the input here and the output
     * in copyStream.
     */
    public static void copyFileContent(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            copyStream(in, new FileOutputStream(to));
        } finally {
            in.close();
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buf = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read reports the end of the stream.
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
        } finally {
            // The output is closed here for every caller, so callers pass a freshly opened stream
            // and do not close it; the input remains the caller's to close.
            out.close();
        }
    }
}
