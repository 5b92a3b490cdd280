/*
 * Fetches an image over HTTP for ImageWorker's background threads. With a cache set, the bytes are
 * first written to a temporary file beside the disk cache file, renamed into place, the folder
 * trimmed, and the bitmap decoded from that file; without a cache, the stream is decoded directly.
 */
package com.milanor.cache.cache.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.milanor.cache.cache.util.CacheConfig;
import com.milanor.cache.cache.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载图片，写入磁盘缓存后解码
 */
public class ImageFetcher extends ImageWorker {

    public ImageFetcher(Context context) {
        super(context);
    }

    @Override
    protected Bitmap processBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = new BufferedInputStream(conn.getInputStream(), CacheConfig.IO_BUFFER_SIZE);
            // With no cache there is nowhere to store the bytes, so nothing reaches disk and every
            // request downloads again.
            if (mImageCache == null) {
                return BitmapFactory.decodeStream(in);
            }
            File file = mImageCache.getDiskCacheFile(url);
            // Writing to ".tmp" and renaming afterwards means the cache file exists only once
            // complete, so the file.exists() check in ImageWorker never decodes a half-written
            // download.
            File tmp = new File(file.getPath() + ".tmp");
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[CacheConfig.IO_BUFFER_SIZE];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // If the rename fails, the picture is still decoded from the temporary file, but it is
            // not cached and the folder is not trimmed.
            if (!tmp.renameTo(file)) {
                return BitmapFactory.decodeFile(tmp.getPath());
            }
            // Trimming runs after the new file is in place, so it counts toward the size limit.
            mImageCache.trimDiskCache();
            return BitmapFactory.decodeFile(file.getPath());
        } catch (IOException e) {
            LogUtil.e("ImageFetcher", "load failed: " + url, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
