/*
 * Sets up the process-wide image loader when the application starts, then builds display options
 * kept in a public static field. onCreate calls initImageLoader. That method configures the
 * loader's disk cache, file naming and queue order, initialises the singleton, empties both caches
 * and then creates displayImageOptions.
 */
package com.belvelor.secret;

import android.app.Application;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class AppApplication extends Application {
    /**
     * Stays null until onCreate has run initImageLoader, and the same options object is then
     * shared by every reader.
     */
    public static DisplayImageOptions displayImageOptions;

    @Override
    public void onCreate() {
        super.onCreate();
        initImageLoader();
    }

    protected void initImageLoader() {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(getApplicationContext());
        // Disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes. Disk file names are MD5
        // hashes of the image key, and only one size of each image is kept in memory.
        config.threadPriority(3).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024);

        // LIFO makes the most recently queued image load first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());

        // The caches are cleared only after init, because the singleton has to be initialised
        // before use. Every app start therefore begins with empty memory and disk caches.
        ImageLoader.getInstance().clearMemoryCache();
        // The options built next cache each image in memory and on disk and reset the view before
        // loading. They decode as RGB_565, which takes 2 bytes per pixel instead of 4, and scale
        // exactly to the target size.
        ImageLoader.getInstance().clearDiskCache();
        //displayImageOption 설정.
        displayImageOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

}
