package com.garterex.mycity.image;

import android.content.Context;

/**
 * The same loader under the second name its callers use (see imageloader.ImageLoader).
 */
public class ImageLoader extends com.garterex.mycity.imageloader.ImageLoader {

    public ImageLoader(Context context) {
        super(context);
    }
}
