/*
 * Decodes bitmaps from files and resources, optionally subsampled, and reads EXIF rotation,
 * rotates bitmaps and saves them as JPEG. It also wraps Universal Image Loader display calls with
 * preset options. The file decoders first read only the image bounds and then decode again with a
 * sample size, which the sized variant gets from computeSampleSize. readPictureDegree pairs with
 * rotaingImageView: the angle read from a photo can be passed straight to the rotation. The loader
 * helpers need the shared ImageLoader to be initialized first, for example by
 * ImageLoadTool.config, and they turn on both memory and disk caching.
 */
package util;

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

public class  ImageUtils {

	/**
	 * 计算采样率，取宽高比例中较大的一个
	 * @param options 一个配置参数
	 * @param reqWidth 需要的宽度
	 * @param reqHeight 需要的高度
	 * @return 采样率，至少为1
	 */
	private static int computeSampleSize(BitmapFactory.Options options, int reqWidth,
	        int reqHeight) {
		// reqWidth and reqHeight must be above zero, because the ratios use integer division. A
		// 1000-pixel width over a 300-pixel request gives 3, and the remainder is dropped.
		final int height = options.outHeight;	
		final int width = options.outWidth;
		int inSampleSize = width/reqWidth; 
		int inSampleSize1 = height/reqHeight;
		
		// Picks the larger ratio, with a minimum of 1. For a 4000x3000 image asked at 1000x500,
		// the ratios are 4 and 6, so the result is 6. If both ratios are below 1, the result is 1.
		if (inSampleSize <= inSampleSize1 && inSampleSize1 >= 1) {
			inSampleSize = inSampleSize1;
		}
		else if (inSampleSize < 1) {
			inSampleSize = 1;
		}
		// When the width ratio is the larger one, neither branch changes it. For example,
		// 3000x2000 asked at 1000x1000 gives ratios 3 and 2, so the result is 3.
		return inSampleSize;

	}
	
	private static DisplayImageOptions buildDefaultOptions() {
		@SuppressWarnings("deprecation")
		DisplayImageOptions temp = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		return temp;
	}
	private static DisplayImageOptions buildPlaceholderOptions(int p_ResId) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(p_ResId).showImageOnFail(p_ResId)
				.showImageForEmptyUri(p_ResId)				
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
			   .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	@SuppressWarnings("deprecation")
	private static DisplayImageOptions buildScaledOptions(int recourceId,
			int p_Width, int p_Height) {
		// The later imageScaleType call is the one kept, so decoding uses IN_SAMPLE_INT. The same
		// resource id serves as the loading, failure and empty-URI image.
		return new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(recourceId).showImageOnFail(recourceId)
				.showImageForEmptyUri(recourceId).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
          		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	/**
	 * 从本地加载图片
	 * @param path 图片地址
	 * @return
	 */
	public static Bitmap getBitmapFromPath(String path) {
		Bitmap bitmap = null;

		// new File throws NullPointerException for a null path. For a path that does not exist,
		// the method returns null without decoding anything.
		File tempFile = new File(path);
		if (tempFile.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, the first decode allocates no pixels and only fills
			// outWidth and outHeight. The sample size here stays 1, so the second pass decodes at
			// full resolution.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
				options.inJustDecodeBounds = false;
				int sampleSize = 1;
				options.inSampleSize = sampleSize;
				// Returns null if the file exists but cannot be decoded as an image.
				bitmap = BitmapFactory.decodeFile(path, options);
		}

		return bitmap;
	}
	
	/**
	 * 从本地加载图片
	 * @param path 图片地址
	 * @return
	 */
	public static Bitmap getBitmapFromPath(String path, int p_Width, int p_Height) {
		Bitmap bitmap = null;

		File tempFile = new File(path);
		if (tempFile.exists()) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			
			options.inJustDecodeBounds = true;
			// The bounds pass must come first, because computeSampleSize reads outWidth and
			// outHeight from these options. A 4000x3000 photo asked at 800x600 gets ratios 5 and
			// 5, so a sample size of 5.
			BitmapFactory.decodeFile(path, options);
				options.inJustDecodeBounds = false;
				int sampleSize = ImageUtils.computeSampleSize(options, p_Width, p_Height);
				
				options.inSampleSize = sampleSize;
				bitmap = BitmapFactory.decodeFile(path, options);
		}

		return bitmap;
	}
	
	public static Bitmap readLocalDrawable(Context context,int id){
	 BitmapFactory.Options opt = new BitmapFactory.Options();
	 // Decodes at 4 bytes per pixel. openRawResource throws Resources.NotFoundException for an
	 // unknown id, and decodeStream returns null if the data is not an image.
	 opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
	 opt.inPurgeable = true;
	 opt.inInputShareable = true;
	 //获取资源图片
	 InputStream is = context.getResources().openRawResource(id);
	 return BitmapFactory.decodeStream(is,null,opt);
	}

	
	
	/**
	 * 读取图片属性：旋转的角度
	 * @param path 图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) {
		// Any orientation other than the three plain rotations gives 0. That covers mirrored
		// orientations, a missing tag, and an unreadable file, whose IOException is caught.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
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
	 * @param angle 被旋转角度
	 * @param bitmap 图片对象
	 * @return 旋转后的图片
	 */
	public static Bitmap rotaingImageView(int angle , Bitmap bitmap) {
		//旋转图片 动作
		Matrix matrix = new Matrix();;
		// createBitmap fits the output to the rotated bounds, so a 400x300 bitmap turned 90
		// degrees comes back as 300x400. The filter flag smooths the result, and the source bitmap
		// is left for the caller to recycle.
		matrix.postRotate(angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}
	
	/**
	* 保存图片到本地
	*
	* @param bitmap 图片源
	* @param picPath 图片本地路径
	* @param quality 质量
	 */
	public static boolean saveImage(Bitmap bitmap, String picPath, int quality) {
	// Always writes JPEG whatever the file extension, with quality from 0 to 100. The bitmap is
	// recycled afterwards, so callers must not use it again. A failure returns false, and the
	// stream stays open if compress throws.
	try {
	// FileOutputStream creates the file or truncates an existing one. If the parent folder does
	// not exist it throws, and the method returns false.
	FileOutputStream fos = new FileOutputStream(picPath);
	bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
	fos.flush();
	fos.close();
	/* 若Bitmap没有释放则主动释放 */
	if (!bitmap.isRecycled()) {
	bitmap.recycle();
	System.gc();
	}
	} catch (Exception e) { return false; }
	return true;
	}
	
	@SuppressWarnings("deprecation")
	public static void setImageData(int drawable, ImageView imgIv) {

		String imageUri = "drawable://" + drawable;
		ImageLoader.getInstance().displayImage(imageUri, imgIv,
				buildDefaultOptions());
	}
	@SuppressWarnings("deprecation")
	public static void setImageData(String imageUri, ImageView imgIv) {
		// Removes every space in a non-empty URI. A null or empty URI is passed to the loader as
		// it is.
		if (!TextUtils.isEmpty(imageUri)) {
			imageUri = imageUri.replace(" ", "");
		}
		ImageLoader.getInstance().displayImage(imageUri, imgIv,
				buildDefaultOptions());
	}

	public static void setImageData(String imageUri, ImageView imgIv, int p_ResId) {
		if (!TextUtils.isEmpty(imageUri)) {
			imageUri = imageUri.replace(" ", "");
		}
		ImageLoader.getInstance().displayImage(imageUri, imgIv,
				buildPlaceholderOptions(p_ResId));
	}

	public static void setImageData(String imageUri, ImageView imgIv,
			int recourceId, int p_Width, int p_Height) {

		if (!TextUtils.isEmpty(imageUri)) {
			imageUri = imageUri.replace(" ", "");
		}
		ImageLoader.getInstance().displayImage(imageUri, imgIv,
				buildScaledOptions(recourceId, p_Width, p_Height));
	}

	public static void setImageLoadData(String imageUri, ImageView imgIv,
			SimpleImageLoadingListener imageListener) {
		// Loads in the background with memory and disk caching, and hands the bitmap to
		// imageListener.
		ImageLoader.getInstance().loadImage(imageUri, buildDefaultOptions(),
				imageListener);
	}

	public static void setImageRoundData(String imageUri, ImageView imgIv, int p_ResId) {
		if (!TextUtils.isEmpty(imageUri)) {
			imageUri = imageUri.replace(" ", "");
		}
		// The corner radius is 100 pixels, so an image up to 200 pixels square shows as a circle.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(p_ResId).showImageOnFail(p_ResId)
		.showImageForEmptyUri(p_ResId)				
		.cacheInMemory(true).cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
			   .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			   .displayer(new RoundedBitmapDisplayer(100))
			   .build();
		ImageLoader.getInstance().displayImage(imageUri, imgIv,
				options);
	}
}
