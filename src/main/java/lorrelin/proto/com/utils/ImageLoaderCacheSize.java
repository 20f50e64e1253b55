/*
 * Image disk cache for Universal Image Loader that evicts files once their total size passes a
 * limit, either given by the caller or the fixed default.
 */
package lorrelin.proto.com.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 *	TotalSizeLimitedDiscCache 的扩展类，主要是限是定Imageloader的文件缓存大小
 */
public class ImageLoaderCacheSize extends TotalSizeLimitedDiscCache {
	// 默认50M
	static private final int IMAGE_MAX_SIZE = 50 * 1024 * 1024;

	public ImageLoaderCacheSize(File cacheDir,
			FileNameGenerator fileNameGenerator, int maxCacheSize) {
		super(cacheDir, fileNameGenerator, maxCacheSize);
	}

	/**
	 * 默认使用50M限制大小
	 * @param context
	 */
	public ImageLoaderCacheSize(Context context) {
		// Uses the app's standard cache directory from StorageUtils and the default limit.
		super(StorageUtils.getCacheDirectory(context), IMAGE_MAX_SIZE);
	}
}
