/*
 * A process-wide image cache with two levels: an in-memory LruCache of decoded bitmaps sized as a
 * fraction of the heap, and a folder of downloaded files whose total size trimDiskCache keeps
 * under a fixed limit. ImageWorker checks memory first, then the file from getDiskCacheFile, and
 * ImageFetcher writes new downloads into that file and then trims. Only getInstance creates the
 * object, and it holds the application context.
 */
package com.milanor.cache.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.LruCache;

import com.milanor.cache.cache.util.CacheConfig;
import com.milanor.cache.cache.util.LogUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片缓存：内存（运行时最大内存的 1/MEMORY_SHRINK_FACTOR）加磁盘（DISK_CACHE_MAX_SIZE）
 */
public class ImageCache {
    private static ImageCache sInstance;

    private final LruCache<String, Bitmap> mMemoryCache;
    private final File mDiskCacheDir;

    private ImageCache(Context context) {
        // The budget is counted in kilobytes so it matches sizeOf below; int is enough because the
        // heap divided by 1024 fits easily.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / CacheConfig.Image.MEMORY_SHRINK_FACTOR);
        mMemoryCache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // A bitmap under 1 KB still counts as 1, so every entry costs something and the
                // entry count stays bounded.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
        // External storage is used only while it is mounted; otherwise the folder goes under the
        // app's private cache directory.
        File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : context.getCacheDir();
        File dir = new File(root, CacheConfig.DISK_CACHE_NAME + CacheConfig.Image.DISK_CACHE_NAME);
        // If the folder neither exists nor can be created, the private cache directory is tried
        // instead; the result is not checked again here.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            dir = new File(context.getCacheDir(), CacheConfig.DISK_CACHE_NAME + CacheConfig.Image.DISK_CACHE_NAME);
        }
        mDiskCacheDir = dir;
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ImageCache(context.getApplicationContext());
        }
        return sInstance;
    }

    public Bitmap getBitmapFromMemCache(String url) {
        return mMemoryCache.get(url);
    }

    public void addBitmapToMemCache(String url, Bitmap bitmap) {
        mMemoryCache.put(url, bitmap);
    }

    /** 磁盘缓存文件：cache_ 加图片的文件名 */
    public File getDiskCacheFile(String url) {
        mDiskCacheDir.mkdirs();
        // The name keeps only what follows the last slash, so ".../pic/p00/101.jpg" maps to
        // "cache_101.jpg"; mkdirs above recreates the folder if it was cleared while the app ran.
        return new File(mDiskCacheDir, "cache_" + url.substring(url.lastIndexOf('/') + 1));
    }

    /** 超过磁盘缓存容量时，从最旧的文件删起 */
    public synchronized void trimDiskCache() {
        // listFiles returns null when the folder is missing or cannot be read, and then there is
        // nothing to trim.
        File[] files = mDiskCacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        // 先记下修改时间：排序时其他线程可能正在写文件
        final Map<File, Long> modified = new HashMap<File, Long>();
        for (File f : files) {
            total += f.length();
            modified.put(f, f.lastModified());
        }
        // Sorting oldest first means the loop below deletes in age order; the snapshot of times
        // keeps the comparator consistent, since changing times during a sort can make Arrays.sort
        // throw.
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(modified.get(a), modified.get(b));
            }
        });
        // Deletion stops as soon as the running total is within the limit: with three 4 MB files
        // and a 10 MB limit, only the oldest is removed, leaving 8 MB.
        for (int i = 0; i < files.length && total > CacheConfig.Image.DISK_CACHE_MAX_SIZE; i++) {
            total -= files[i].length();
            if (!files[i].delete()) {
                LogUtil.w("ImageCache", "cannot delete " + files[i]);
            }
        }
    }
}
