package com.garterex.mycity.imageLoader_diskcaching.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Loads images, scaled down to fit a given size, into ImageViews through Picasso. The work of one
 * loader is tagged, so it can be paused, resumed and cancelled together.
 */
public class ImageLoader {

    private Context context;
    private int width;
    private int height;
    private boolean cacheEnabled;
    private BitmapDrawable loadingImage;
    private boolean exitTasksEarly;
    private final Object tag = new Object();

    private ImageLoader(Context context, int width, int height, boolean cacheEnabled) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.cacheEnabled = cacheEnabled;
    }

    public static ImageLoader newInstance(FragmentActivity activity, FragmentManager fragmentManager,
                                          int width, int height, ImageCache.CacheParams cacheParams) {
        return new ImageLoader(activity, width, height, cacheParams.cacheEnabled);
    }

    public void setLoadingImage(Bitmap bitmap) {
        loadingImage = new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Takes a URL or a plain file path. Nothing starts while tasks are set to exit early.
     */
    public void load(String path, ImageView imageView) {
        if (exitTasksEarly) {
            return;
        }
        Picasso picasso = Picasso.with(context);
        RequestCreator request = path.startsWith("/") ? picasso.load(new File(path)) : picasso.load(path);
        request.resize(width, height).centerInside().onlyScaleDown().tag(tag);
        if (loadingImage != null) {
            request.placeholder(loadingImage);
        }
        if (!cacheEnabled) {
            request.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        }
        request.into(imageView);
    }

    /**
     * True cancels the running loads and refuses new ones; either way, paused work resumes.
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
        if (exitTasksEarly) {
            Picasso.with(context).cancelTag(tag);
        }
        setPauseWork(false);
    }

    public void setPauseWork(boolean pauseWork) {
        if (pauseWork) {
            Picasso.with(context).pauseTag(tag);
        } else {
            Picasso.with(context).resumeTag(tag);
        }
    }

    /**
     * Nothing is held back: Picasso's disk cache is written as each download completes.
     */
    public void flushCache() {
    }

    public void close() {
        Picasso.with(context).cancelTag(tag);
    }
}
