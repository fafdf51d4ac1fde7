package calvotra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap decoding, rotation and saving, plus display helpers that use the shared ImageLoader
 * without going through ImageLoadTool.getUrl.
 */
public class ImageUtils {

	/**
	 * Calculate the sample size as the larger of the width and height ratios
	 * between the raw image and the requested size, or 1 when the image is
	 * not larger than the requested size in both directions.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image.
		final int rawHeightPixels = options.outHeight;
		final int rawWidthPixels = options.outWidth;
		int sampleSize = 1;

		// Dynamic calculation of inSampleSize.
		if (rawHeightPixels > reqHeight || rawWidthPixels > reqWidth) {
			// Whole ratios. Example: 4000x3000 raw with 1000x1000 requested gives 3 and 4, so
			// sampleSize is 4.
			final int heightRatio = rawHeightPixels / reqHeight;
			final int widthRatio = rawWidthPixels / reqWidth;
			// A ratio of 0 on one side (that side smaller than requested) still lets the other
			// side's ratio decide.
			if (heightRatio > widthRatio) {
				sampleSize = heightRatio;
			} else if (heightRatio < widthRatio) {
				sampleSize = widthRatio;
			} else if (heightRatio == widthRatio && heightRatio > 1) {
				sampleSize = heightRatio;
			}
		}
		return sampleSize;
	}


	/**
	 * 
	 * @Title: defaultOptions   
	 * @return DisplayImageOptions    
	 */
	private static DisplayImageOptions defaultOptions() {
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		return displayImageOptions;
	}

	/**
	 * 
	 * @Title: placeholderOptions   
	 * @param @param placeholder
	 * @return DisplayImageOptions    
	 */
	private static DisplayImageOptions placeholderOptions(final int placeholder){
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholder)
				.showImageOnFail(placeholder).showImageForEmptyUri(placeholder)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		return displayImageOptions;
	}
	
	private static DisplayImageOptions placeholderSizedOptions(final int placeholder, final int width, final int height){
		// The later IN_SAMPLE_INT overrides EXACTLY_STRETCHED, and width and height are not used
		// in building these options.
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(placeholder)
				.showImageOnFail(placeholder).showImageForEmptyUri(placeholder)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		return displayImageOptions;
	}
	
	public static Bitmap getBitmapFromPath(String imagePath) {
		Bitmap bitmap = null;
		// A null path throws NullPointerException here; a missing file returns null.
		if (new File(imagePath).exists()) {
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass only fills outWidth and outHeight without allocating pixels; the flag
			// must be cleared before the real decode.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			bitmap = BitmapFactory.decodeFile(imagePath, options);
		}
		return bitmap;
	}
	public static Bitmap getBitmapFromPath(String imagePath,int width,int height) {
		Bitmap bitmap = null;
		if (new File(imagePath).exists()) {
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			// Now we get the dimension of Original Bitmap
			// now we can calculate the scaling factor
			options.inJustDecodeBounds = false;
			options.inSampleSize = calculateInSampleSize(options,width,height);
			bitmap = BitmapFactory.decodeFile(imagePath, options);
		}
		return bitmap;
	}

	public static Bitmap readLocalDrawable(Context context, int resID) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// inPurgeable and inInputShareable are ignored from Android Lollipop onward.
		options.inPurgeable = true;
		options.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resID);
		// The stream from openRawResource is not closed here.
		return BitmapFactory.decodeStream(is, null, options);
	}

	/**
	 * 读取照片旋转角度
	 * 
	 * @param path
	 *            照片路径
	 * @return 角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// Missing or unreadable orientation counts as normal and yields 0; flipped
			// orientations also yield 0.
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90 :
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180 :
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270 :
					degree = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片
	 * 
	 * @param angle
	 *            旋转图片的角度
	 * @param bitmap
	 *            目标图片
	 * @return 旋转角度后的图片
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	public static boolean saveImage(final Bitmap bitmap, final String path, final int quality) {
		FileOutputStream fout;
		try {
			fout = new FileOutputStream(path);
			// Always JPEG, so transparency is lost; quality runs 0 to 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fout);
			fout.flush();
			fout.close();
			// The bitmap passed in is recycled after saving and can no longer be drawn by the
			// caller. On any exception, including a failed open, false is returned and the
			// bitmap is not recycled.
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				System.gc();
			}
		} catch (final Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * @Title: setImageData   
	 * @Description: （本地图片）
	 * @param @param imgUrl
	 * @param @param iv    
	 * @return void    
	 */
	public static void setImageData(int imgUrl, ImageView iv){
		ImageLoader.getInstance().displayImage("drawable://"+imgUrl, iv, defaultOptions());
	}
	
	/**
	 * 
	 * @Title: setImageData
	 * @Description: 加载网络图片
	 * @param @param imgUrl
	 * @param @param iv
	 * @return void
	 */ 
	public static void setImageData(String imgUrl, ImageView iv) {
		if (!TextUtils.isEmpty(imgUrl)) {
			imgUrl = imgUrl.replace(" ", "");
		}
		ImageLoader.getInstance().displayImage(imgUrl, iv, defaultOptions());
	}
	
	/**
	 * 
	 * @Title: setImageData   
	 * @Description: 加载网络图片(不固定尺寸)
	 * @param @param imgUrl
	 * @param @param iv    
	 * @return void    
	 */
	public static void setImageData(String imgUrl, ImageView iv, int placeholder) {
		if (!TextUtils.isEmpty(imgUrl)) {
			imgUrl = imgUrl.replace(" ", "");
		}
		ImageLoader.getInstance().displayImage(imgUrl, iv,  placeholderOptions(placeholder));
	}
	
	/**
	 * 
	 * @Title: setImageData
	 * @Description: 加载图片
	 * @param @param imgUrl
	 * @param @param iv
	 * @param @param placeholder
	 * @param @param width
	 * @param @param height
	 * @return void
	 */
	public static void setImageData(String imgUrl, ImageView iv, int placeholder, int width, int height) {
		if (!TextUtils.isEmpty(imgUrl)) {
			imgUrl = imgUrl.replace(" ", "");
		}
		ImageLoader.getInstance().displayImage(imgUrl, iv, placeholderSizedOptions(placeholder, width, height));
	}

	public static void setImageLoadData(String imgUrl, ImageView iv, SimpleImageLoadingListener loadingListener){
		// Loads into memory only; iv is never used, so the listener must place the bitmap itself.
		ImageLoader.getInstance().loadImage(imgUrl, defaultOptions(), loadingListener);
	}
	

	/**
	 * 
	 * @Title: setImageRoundData
	 * @Description: 设置网络图片(圆角)
	 * @param @param imgUrl 图片地址
	 * @param @param iv 加载的容器
	 */
	public static void setImageRoundData(String imgUrl, ImageView iv, int placeholder) {
		if (!TextUtils.isEmpty(imgUrl)) {
			imgUrl = imgUrl.replace(" ", "");
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
				.showImageOnFail(placeholder).showImageForEmptyUri(placeholder)
				.cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new RoundedBitmapDisplayer(100)).build();
		ImageLoader.getInstance().displayImage(imgUrl, iv, options);
	}
}
