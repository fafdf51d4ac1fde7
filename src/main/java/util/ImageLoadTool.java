/*
 * Wraps the Universal Image Loader singleton in static helpers that set it up once, display or
 * load images, and drive its lifecycle. config must run before any display or load call, because
 * every helper goes through the same ImageLoader, held in imageLoader or fetched again with
 * getInstance. All the displayImage overloads end in the five-argument ImageAware version, which
 * builds placeholder options and passes the URI through getUrl so a bare file path gets a file
 * scheme. The setImageData and setImageRoundData helpers skip getUrl and strip spaces from the URI
 * instead.
 */
package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;

public class ImageLoadTool {

	/**
	 * Set when the class loads. ImageLoader.getInstance returns one shared object, so this field
	 * and the direct getInstance calls below act on the same loader and the same caches.
	 */
	private static ImageLoader imageLoader = ImageLoader.getInstance();;

	private static DisplayImageOptions buildDefaultOptions() {
		// Enables memory caching only, at 4 bytes per pixel. Options passed explicitly like these
		// take the place of the defaults set in config for that call.
		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}
	/**
	 * The same resource id is shown while loading, on failure and for an empty URI. IN_SAMPLE_INT
	 * lets the decoder shrink large images by an integer factor.
	 */
	private static DisplayImageOptions buildPlaceholderOptions(int p_ResId) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(p_ResId).showImageOnFail(p_ResId)
				.showImageForEmptyUri(p_ResId)		
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new SimpleBitmapDisplayer()).build();
	}

	public static boolean checkImageLoader() {
		return imageLoader.isInited();
	}

	public static void clear() {
		imageLoader.clearMemoryCache();
		// Empties both the bitmaps held in memory and the files in the disk cache folder.
		imageLoader.clearDiscCache();
	}

	public static void config(Context context) {
		Glog.E("", "ImageLoadTool.checkImageLoader():" + checkImageLoader());
		// The isInited check makes repeated calls harmless: only the first call builds and
		// installs a configuration, and later calls only log.
		if (!checkImageLoader()) {
			Glog.E("", "I************************:" + checkImageLoader());
			DisplayMetrics metrics = new DisplayMetrics();
			// These options become the defaults for calls that pass none, such as loadImage(url,
			// listener). NORM_PRIORITY - 2 works out to 3 on the 1-to-10 scale, so the three
			// worker threads run below normal priority and take tasks in FIFO order. The LRU
			// memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes. Disk files go under
			// UniversalImageLoader/Cache on external storage and are named by hash code.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true).build();
			// Create global configuration and initialize ImageLoader with this
			// configuration
			ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
					context)
					.memoryCacheExtraOptions(metrics.widthPixels,
							metrics.heightPixels)
					.diskCacheExtraOptions(metrics.widthPixels,
							metrics.heightPixels, null)
					.threadPoolSize(3)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.tasksProcessingOrder(QueueProcessingType.FIFO)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
					.memoryCacheSize(2 * 1024 * 1024)
					.memoryCacheSizePercentage(13)
					.diskCache(
							new UnlimitedDiskCache(new File(Environment
									.getExternalStorageDirectory(),
									"UniversalImageLoader/Cache")))
					.diskCacheSize(50 * 1024 * 1024)
					.diskCacheFileCount(100)
					.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
					.imageDownloader(new BaseImageDownloader(context))
					.imageDecoder(new BaseImageDecoder(false))
					.defaultDisplayImageOptions(options).build();
			// Installs the configuration on the shared singleton, which is the same object stored
			// in imageLoader.
			ImageLoader.getInstance().init(configuration);
		}
	}
	public static void destroy() {
		imageLoader.destroy();
	}

	public static void displayImage(String uri, ImageView imageView) {
		// Passes 0 as the resource id, which leaves the built options with no placeholder image.
		displayImage(uri, imageView, 0);
	}
	public static void displayImage(String uri, ImageView imageView, int p_ResId) {
		displayImage(uri, new ImageViewAware(imageView), p_ResId, null);
	}
	/**
	 * Wraps the view in an ImageViewAware and goes straight to the five-argument version, with no
	 * progress listener.
	 */
	public static void displayImage(String uri, ImageView imageView,
			int p_ResId, ImageLoadingListener listener) {
		displayImage(uri, new ImageViewAware(imageView), p_ResId, listener,
				null);
	}

	/**
	 * Resolves to the ImageLoadingProgressListener overload below, because that is the only
	 * four-argument overload taking an ImageAware. Both listeners therefore end up null.
	 */
	public static void displayImage(String uri, ImageAware imageAware,
			int p_ResId) {
		displayImage(uri, imageAware, p_ResId, null);
	}

	public static void displayImage(String uri, ImageAware imageAware,
			int p_ResId, ImageLoadingListener listener,
			ImageLoadingProgressListener progressListener) {
		// Built fresh on every call so that the placeholder follows p_ResId. RGB_565 takes 2 bytes
		// per pixel instead of 4, which halves the memory for images without transparency. Both
		// memory and disk caching are on.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(p_ResId).showImageOnFail(p_ResId)
				.showImageForEmptyUri(p_ResId)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
		String strUrl = getUrl(uri);
		imageLoader.displayImage(strUrl, imageAware, options, listener,
				progressListener);
	}

	public static void displayImage(String uri, ImageAware imageAware,
			int p_ResId, ImageLoadingProgressListener progressListener) {
		displayImage(uri, imageAware, p_ResId, null, progressListener);
	}

	public static ImageLoader getImageLoader() {
		return imageLoader;
	}

	public static String getUrl(String url) {
		if (url == null) {
			url = null;
		} else {
			ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(url);
			if (scheme == ImageDownloader.Scheme.UNKNOWN) {
				url = ImageDownloader.Scheme.FILE.wrap(url);
			}
		}
		return url;
	}

	public static void loadImage(String url, ImageSize imageSize,
			DisplayImageOptions options, ImageLoadingListener listener) {
		// The loadImage overloads hand the decoded bitmap only to the listener and attach it to no
		// view. The shorter overloads use the default options from config.
		imageLoader.loadImage(url, imageSize, options, listener);
	}

	public static void loadImage(String url, ImageSize imageSize,
			ImageLoadingListener listener) {
		imageLoader.loadImage(url, imageSize, listener);
	}

	public static void loadImage(String url, ImageLoadingListener listener) {
		imageLoader.loadImage(url, listener);
	}

	public static void pause() {
		imageLoader.pause();
	}

	public static void resume() {
		imageLoader.resume();
	}

	public static void setImageData(int drawable, ImageView imgIv) {
		String imageUri = "drawable://" + drawable;
		ImageLoader.getInstance().displayImage(imageUri, imgIv,
				buildDefaultOptions());
	}

	public static void setImageData(String imageUri, ImageView imgIv) {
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
	public static void setImageRoundData(String imageUri, ImageView imgIv, int p_ResId) {
		if (!TextUtils.isEmpty(imageUri)) {
			imageUri = imageUri.replace(" ", "");
		}
		// RoundedBitmapDisplayer(100) rounds the corners with a 100-pixel radius, so a square
		// image of 200 pixels or less shows as a circle.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(p_ResId).showImageOnFail(p_ResId)
		.showImageForEmptyUri(p_ResId)
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.displayer(new RoundedBitmapDisplayer(100)).build();
		ImageLoader.getInstance().displayImage(imageUri, imgIv,
				options);
	}
	
	public static void stop() {
		imageLoader.stop();
	}

}
