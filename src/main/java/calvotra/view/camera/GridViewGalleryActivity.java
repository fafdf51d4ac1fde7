/*
 * Collects the matching files of two folders named in the intent into one list, sorts it by
 * modification time newest first, and shows it in a grid through an inner adapter that reads the
 * same list. Photo cells get a scaled-down bitmap decoded when the cell is drawn; other cells get
 * a play icon. Tapping a photo decodes it in full into an overlay image view, which a tap on the
 * overlay or the back key hides again; tapping a video does nothing.
 */
package calvotra.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import gartevan.com.insraHome.R;

import calvotra.base.BaseActivity;

/**
 * The snapshots and recordings of one camera (DeviceListFragment's photo button; extras "snap" =
 * UID, "images_path", "videos_path", "deviceType"). Photos (.jpg/.png) and recordings (.mp4) of
 * the two folders are shown newest first in a grid; a photo is shown full size when tapped.
 */
public class GridViewGalleryActivity extends BaseActivity {

    /**
     * Shared by the click handler and GalleryAdapter; it is filled and sorted once in onCreate and
     * not changed afterwards, so grid positions index it directly.
     */
    private final List<File> files = new ArrayList<File>();
    /**
     * Overlay for the full-size photo; its visibility also decides what the back key does.
     */
    private ImageView fullImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_grid);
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
        ((TextView) findViewById(R.id.text_title)).setText(getString(R.string.txtGallery));

        // Images are added before videos, but the sort below replaces that order.
        addFiles(getIntent().getStringExtra("images_path"), ".jpg", ".png");
        addFiles(getIntent().getStringExtra("videos_path"), ".mp4");
        // Comparing b to a gives descending order: a file modified at 2000 ms comes before one
        // modified at 1000 ms.
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });

        fullImage = (ImageView) findViewById(R.id.imgFull);
        fullImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullImage.setVisibility(View.GONE);
            }
        });
        // The empty-state text shows only when neither folder gave a file, including when both
        // extras are missing.
        findViewById(R.id.txtNoFiles).setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        GridView grid = (GridView) findViewById(R.id.gridGallery);
        grid.setAdapter(new GalleryAdapter(this));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                // Only photos open the overlay; recordings are listed but have no tap action.
                if (isImage(file)) {
                    fullImage.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                    fullImage.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Appends every regular file in path whose lower-cased name ends with one of endings, so
     * IMG.JPG matches .jpg. A null path or a folder that cannot be listed adds nothing.
     */
    private void addFiles(String path, String... endings) {
        if (path == null) {
            return;
        }
        File[] list = new File(path).listFiles();
        // listFiles returns null when the path is not a directory or cannot be read.
        if (list == null) {
            return;
        }
        for (File file : list) {
            for (String ending : endings) {
                if (file.isFile() && file.getName().toLowerCase().endsWith(ending)) {
                    files.add(file);
                }
            }
        }
    }

    /**
     * Case-insensitive check of the extension; anything else in the list is treated as a
     * recording.
     */
    private static boolean isImage(File file) {
        String name = file.getName().toLowerCase();
        return name.endsWith(".jpg") || name.endsWith(".png");
    }

    /** A thumbnail about 128 px wide. */
    private static Bitmap thumbnail(File file) {
        // Two passes: the first only reads the image size, and the second decodes with a sample
        // size taken from that width. A 1280 px wide photo gives 1280 / 128 = 10, and anything
        // narrower than 256 px gives 1, which is a full-size decode.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = Math.max(1, options.outWidth / 128);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open photo and consumes the key; only when no photo is shown does
        // it leave the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && fullImage.getVisibility() == View.VISIBLE) {
            fullImage.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the activity's files list directly; position n is the nth newest file.
     */
    private class GalleryAdapter extends BaseAdapter {
        private final LayoutInflater inflater;

        GalleryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled, so the thumbnail and the name are both set on every call to
            // overwrite the previous file's content.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.gallery_item, parent, false);
            }
            File file = files.get(position);
            ImageView thumb = (ImageView) convertView.findViewById(R.id.imgThumb);
            if (isImage(file)) {
                thumb.setImageBitmap(thumbnail(file));
            } else {
                // Non-image files show the platform play icon in place of a preview.
                thumb.setImageResource(android.R.drawable.ic_media_play);
            }
            ((TextView) convertView.findViewById(R.id.txtFileName)).setText(file.getName());
            return convertView;
        }
    }
}
