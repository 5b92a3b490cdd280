/*
 * Cache tuning constants; the nested Image interface holds image-specific limits and hides the
 * outer DISK_CACHE_NAME with its own folder.
 */
package com.milanor.cache.cache.util;

public interface CacheConfig {
    int IO_BUFFER_SIZE = 8 * 1024;//设置缓存解码及写入磁盘时,缓存空间

    /**
     * 设置磁盘缓存路径
     */
    String DISK_CACHE_NAME = "/CacheDir";

    /**
     * 设置默认参数及默认磁盘缓存路径
     */
    interface Image {
        /**
         * 24 * 1024 * 1024 = 25,165,824 bytes.
         */
        int DISK_CACHE_MAX_SIZE = 24 * 1024 * 1024;//磁盘缓存的最大容量(默认 24MB)
        int MEMORY_SHRINK_FACTOR = 4;//运行时最大内存的分之一(默认 1/4)
        String DISK_CACHE_NAME = "/images";//磁盘缓存路径
    }

}
