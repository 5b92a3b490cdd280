/*
 * Loads images into ImageViews without blocking the main thread. loadImage answers from the memory
 * cache at once when it can; otherwise it shows the placeholder and runs loadBitmap on a shared
 * pool, which tries the disk cache file and then the subclass's processBitmap, stores any result
 * in memory, and posts it back to the main thread. setImageCache should be called before loading,
 * or every load goes to the network and nothing is cached.
 */
package com.milanor.cache.cache.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.milanor.cache.cache.ImageCache;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片：先显示占位图，再依次从内存、磁盘缓存或网络取图。
 * ImageView 的 tag 记下它当前要显示的地址，复用的行只显示自己的图片。
 */
public abstract class ImageWorker {
    /**
     * Static, so every worker in the process shares the same three threads and at most three
     * images load at once.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    protected Context mContext;
    protected ImageCache mImageCache;
    /**
     * Bound to the main looper so results are applied on the UI thread, whichever thread finishes
     * the load.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    protected ImageWorker(Context context) {
        mContext = context;
    }

    public void setImageCache(ImageCache imageCache) {
        mImageCache = imageCache;
    }

    public void loadImage(final String url, final ImageView imageView, int placeholderRes) {
        // The tag is set before anything else, so a later call on the same view for another URL
        // replaces it and the earlier pending load will not display.
        imageView.setTag(url);
        Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // The placeholder replaces whatever the view showed before, such as a picture left over
        // from another row.
        imageView.setImageResource(placeholderRes);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap loaded = loadBitmap(url);
                if (loaded == null) {
                    return;
                }
                // A null result posts nothing, so failures cost no main-thread work.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A view reused for another URL in the meantime has a different tag, and
                        // this result is dropped.
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(loaded);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on a pool thread; the disk file is decoded first, so a picture already downloaded costs
     * no network request.
     */
    private Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        if (mImageCache != null) {
            File file = mImageCache.getDiskCacheFile(url);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
            }
        }
        // A disk file that exists but does not decode also falls through to the network.
        if (bitmap == null) {
            bitmap = processBitmap(url);
        }
        if (bitmap != null && mImageCache != null) {
            mImageCache.addBitmapToMemCache(url, bitmap);
        }
        return bitmap;
    }

    /** 从网络取图（在后台线程执行） */
    protected abstract Bitmap processBitmap(String url);
}
