/*
 * Wraps the shared Universal Image Loader singleton in static helpers. config builds one global
 * configuration and installs it once. After that, the displayImage, loadImage and setImageData
 * methods pass a uri, a target and per-call options to that same singleton. The imageLoader field
 * and the direct ImageLoader.getInstance() calls refer to one object, so pause, resume, stop,
 * clear and destroy act on every load started here. The displayImage overloads convert bare paths
 * through getUrl, while the setImageData overloads only strip spaces.
 */
package calvotra.util;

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
	 * Read when the class loads; it is the same singleton that config initialises later.
	 */
	private static ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * 
	 * @Title: defaultOptions
	 */
	private static DisplayImageOptions defaultOptions() {
		// Used by the setImageData overloads that take no placeholder; no loading, failure or
		// empty-uri image is set here.
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888).build();
		return displayImageOptions;
	}

	private static DisplayImageOptions placeholderOptions(int placeholder) {
		// The same resource is shown while loading, on failure and for an empty uri, and
		// IN_SAMPLE_INT shrinks the decoded image by a whole-number factor.
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder().showImageOnLoading(placeholder)
				.showImageOnFail(placeholder).showImageForEmptyUri(placeholder).cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new SimpleBitmapDisplayer()).build();
		return displayImageOptions;
	}

	/**
	 * 
	 * @Description: 判断是否已经配置
	 */
	public static boolean checkImageLoader() {
		// config uses this check so a second call does nothing while the loader is initialised.
		return imageLoader.isInited();
	}

	/**
	 * 
	 * @Title: clear
	 * @Description: 清除图片缓存
	 */
	public static void clear() {
		imageLoader.clearMemoryCache();
		// Cached files on disk are removed too, so the next request for any image goes back to its
		// source.
		imageLoader.clearDiscCache();
	}

	/**
	 * 
	 * @Title: config
	 * @Description: 异步加载图片配置
	 */
	public static void config(Context context) {
		Glog.E("", "ImageLoadTool.checkImageLoader():" + checkImageLoader());
		if (!checkImageLoader()) {
			Glog.E("", "I************************:" + checkImageLoader());
			// Nothing here fills this object from a display, so its widthPixels and heightPixels
			// keep their constructed values when used as the cache size limits below.
			DisplayMetrics dm = new DisplayMetrics();
			// These become the defaults for calls that pass no options of their own, such as
			// loadImage(uri, listener), with caching in both memory and disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
			// Three worker threads at slightly lowered priority take tasks in submission order,
			// and 2 * 1024 * 1024 gives a 2,097,152-byte LRU memory cache.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.memoryCacheExtraOptions(dm.widthPixels, dm.heightPixels)
					// 内存缓存文件的最大长宽
					.diskCacheExtraOptions(dm.widthPixels, dm.heightPixels, null)
					// 本地缓存的详细信息(缓存的最大长宽)
					.threadPoolSize(3)
					.threadPriority(Thread.NORM_PRIORITY - 2)
					.tasksProcessingOrder(QueueProcessingType.FIFO)
					.denyCacheImageMultipleSizesInMemory()
					// 当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个
					.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
					.memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13)
					.diskCache(new UnlimitedDiskCache(new File(Environment.getExternalStorageDirectory(), "UniversalImageLoader/Cache")))// 自定义缓存路径
					.diskCacheSize(50 * 1024 * 1024).diskCacheFileCount(100)// 缓存的文件数量
					.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
					.imageDownloader(new BaseImageDownloader(context))
					.imageDecoder(new BaseImageDecoder(false))
					.defaultDisplayImageOptions(options)
					.build();

			// Initialises the same singleton held in imageLoader, so every helper in this class
			// now shares this configuration.
			ImageLoader.getInstance().init(config);
		}
	}

	/**
	 * 
	 * @Description: 释放 ImageLoader 所捕获的资源
	 */
	public static void destroy() {
		imageLoader.destroy();
	}

	/**
	 * 
	 * @Title: displayImage
	 * @Description: 显示图片
	 * @param @param uri 需要显示图片的uri
	 * @param @param imageView
	 */
	public static void displayImage(String uri, ImageView imageView) {
		// Passes 0 as the resource, so no placeholder resource id is supplied.
		displayImage(uri, imageView, 0);
	}

	public static void displayImage(String uri, ImageView imageView, int resource) {
		// Wraps the view as an ImageViewAware, the target type that the overloads below accept.
		displayImage(uri, new ImageViewAware(imageView), resource, null);
	}

	public static void displayImage(String uri, ImageView imageView, int resource, ImageLoadingListener listener) {
		displayImage(uri, new ImageViewAware(imageView), resource, listener, null);
	}

	public static void displayImage(String uri, ImageAware imageAware, int resource) {
		displayImage(uri, imageAware, resource, null, null);
	}

	/**
	 * 
	 * @Description: 加载并显示图片
	 * @param @param uri 需要加载图片的uri
	 * @param @param resource 加载中、失败及空uri时显示的图片
	 * @param @param listener 加载的回调函数
	 * @param @param progressListener 加载过程中的回调函数
	 */
	public static void displayImage(String uri, ImageAware imageAware, int resource, ImageLoadingListener listener,
			ImageLoadingProgressListener progressListener) {
		// Unlike the setImageData options, this uses RGB_565 at two bytes per pixel, so a
		// 1000x1000 image needs about 2 MB instead of 4 MB but loses transparency.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(resource).showImageOnFail(resource)
				.showImageForEmptyUri(resource).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
		uri = getUrl(uri);
		imageLoader.displayImage(uri, imageAware, options, listener, progressListener);
	}

	public static void displayImage(String uri, ImageAware imageAware, int resource, ImageLoadingProgressListener progressListener) {
		displayImage(uri, imageAware, resource, null, progressListener);
	}

	/**
	 * 
	 * @Description: 获取 imageLoader
	 */
	public static ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * 
	 * @Title: getUrl
	 * @Description: 没有可识别协议的uri按本地文件路径处理
	 * @param @param uri
	 * @return String
	 */
	public static String getUrl(String uri) {
		// A null uri stays null, and the display call treats it as an empty uri and shows the
		// resource image.
		if (uri == null) {
			uri = null;
		} else if (ImageDownloader.Scheme.ofUri(uri) == ImageDownloader.Scheme.UNKNOWN) {
			uri = ImageDownloader.Scheme.FILE.wrap(uri);
		}
		return uri;
	}

	/**
	 * 
	 * @Description: 加载图片
	 * @param @param uri
	 * @param @param listener
	 */
	public static void loadImage(String uri, ImageLoadingListener listener) {
		// Passes no options, so the defaults installed by config apply, and the uri is used
		// without the getUrl conversion.
		imageLoader.loadImage(uri, listener);
	}

	public static void loadImage(String uri, ImageSize targetImageSize, DisplayImageOptions options, ImageLoadingListener listener) {
		imageLoader.loadImage(uri, targetImageSize, options, listener);
	}

	/**
	 * 
	 * @Title: loadImage
	 * @Description: 加载图片
	 * @param @param uri 图片的uri
	 * @param @param targetImageSize 最小的imagesize
	 * @param @param listener 监听器
	 */
	public static void loadImage(String uri, ImageSize targetImageSize, ImageLoadingListener listener) {
		// The bitmap goes to the listener and not into a view.
		imageLoader.loadImage(uri, targetImageSize, listener);

	}
	
	/**
	 * 
	 * @Description: 暂停图片加载
	 */
	public static void pause() {
		// Tasks that are waiting stay on hold until resume is called.
		imageLoader.pause();
	}

	/**
	 * 
	 * @Description: 恢复图片加载
	 */
	public static void resume() {
		imageLoader.resume();
	}

	/**
	 * 
	 * @Title: setImageData
	 * @Description: 设置本地资源图片
	 * @param @param imgUrl 图片资源id
	 * @param @param iv 加载的容器
	 */
	public static void setImageData(int imgUrl, ImageView iv) {

		ImageLoader.getInstance().displayImage("drawable://" + imgUrl, iv, defaultOptions());
	}

	public static void setImageData(String imgUrl, ImageView iv) {
		if (!TextUtils.isEmpty(imgUrl)) {
			// Every space is removed, not only the ones at the ends, so "/img/a b.png" becomes
			// "/img/ab.png"; a null or empty string is passed on unchanged.
			imgUrl = imgUrl.replace(" ", "");
		}
		ImageLoader.getInstance().displayImage(imgUrl, iv, defaultOptions());
	}

	public static void setImageData(String imgUrl, ImageView iv, int placeholder) {
		if (!TextUtils.isEmpty(imgUrl)) {
			imgUrl = imgUrl.replace(" ", "");
		}
		ImageLoader.getInstance().displayImage(imgUrl, iv, placeholderOptions(placeholder));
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
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(placeholder).showImageOnFail(placeholder)
				.showImageForEmptyUri(placeholder).cacheInMemory(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new RoundedBitmapDisplayer(100)).build();
		ImageLoader.getInstance().displayImage(imgUrl, iv, options);
	}

	/**
	 * 停止加载图片
	 */
	public static void stop() {
		// Unlike pause, waiting tasks are cancelled and not kept for resume.
		imageLoader.stop();
	}
}
