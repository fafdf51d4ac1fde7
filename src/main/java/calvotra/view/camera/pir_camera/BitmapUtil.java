/*
 * Decodes an image file at full resolution (sample size 1, 32-bit ARGB_8888 pixels) and returns a
 * bitmap of exactly reqWidth by reqHeight, scaled and center-cropped by
 * ThumbnailUtils.extractThumbnail. When the file cannot be decoded, decodeFile yields null and
 * extractThumbnail then returns null.
 */
package calvotra.view.camera.pir_camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

public class BitmapUtil
{
	public static Bitmap getLoacalBitmapNoCircular(String url, int reqWidth, int reqHeight) { 
		    final BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inJustDecodeBounds = true;
		    options.outWidth = reqWidth;
		    options.outHeight = reqHeight;
		    options.inJustDecodeBounds = false;
		    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		    options.inPurgeable = true;
		    options.inInputShareable = true;
		    options.inSampleSize = 1;
		    final Bitmap src = BitmapFactory.decodeFile(url, options);
		    
		    return ThumbnailUtils.extractThumbnail(src, reqWidth, reqHeight);
    }
}
