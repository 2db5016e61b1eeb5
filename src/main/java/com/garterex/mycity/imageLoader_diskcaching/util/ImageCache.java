package com.garterex.mycity.imageLoader_diskcaching.util;

import android.content.Context;

/**
 * Cache settings for ImageLoader. The caching itself is Picasso's (memory, and the HTTP cache on
 * disk), so only the switch is kept.
 */
public class ImageCache {

    public static class CacheParams {
        /**
         * False makes the loader neither read nor store decoded images in the memory cache.
         */
        public boolean cacheEnabled = true;

        public CacheParams(Context context, String diskCacheDirectoryName) {
        }
    }
}
