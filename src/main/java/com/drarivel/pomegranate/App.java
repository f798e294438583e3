package com.drarivel.pomegranate;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * 应用入口：保存全局 Context，并一次性配置 ImageLoader。
 */
public class App extends Application {
    /**
     * Application context, usable from any class (toasts, preferences, resources).
     */
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        initImageLoader();
    }

    /**
     * Images are kept in memory and on disk. The disk cache lives under the external cache dir
     * (the dir SetActivity measures and CommonUtil.cleanCache empties), or the internal cache dir
     * when there is no external storage. "drawable://", "file://" and http urls all display.
     */
    private void initImageLoader() {
        File cacheRoot = getExternalCacheDir();
        if (cacheRoot == null) {
            cacheRoot = getCacheDir();
        }
        File imageCache = new File(cacheRoot, "images");
        imageCache.mkdirs();

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();

        // 内存缓存取可用内存的 1/8
        int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPoolSize(3)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(memoryCacheSize))
                .diskCache(new UnlimitedDiskCache(imageCache))
                .defaultDisplayImageOptions(options)
                .build();
        // A new Application in the same process (as each Robolectric test makes) replaces the
        // configuration that still points at the old one.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(config);
    }
}
