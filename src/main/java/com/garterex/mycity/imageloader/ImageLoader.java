package com.garterex.mycity.imageloader;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;

/**
 * Loads images from URLs or local file paths into ImageViews through Picasso, which does the
 * fetching, decoding and caching. Each instance keeps its caller's settings: the image shown while
 * loading and on failure (set under any of five names) and an optional largest size.
 */
public class ImageLoader {

    private Context context;
    private int placeholderResId;
    private int requiredSize;

    public ImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Plain paths ("/storage/...") load as files; a null or empty path shows the placeholder.
     */
    public void displayImage(String path, ImageView imageView) {
        Picasso picasso = Picasso.with(context);
        RequestCreator request = path != null && path.startsWith("/")
                ? picasso.load(new File(path)) : picasso.load(TextUtils.isEmpty(path) ? null : path);
        if (placeholderResId != 0) {
            request.placeholder(placeholderResId).error(placeholderResId);
        }
        if (requiredSize > 0) {
            request.resize(requiredSize, requiredSize).centerInside().onlyScaleDown();
        }
        request.into(imageView);
    }

    public void display(String path, ImageView imageView) {
        displayImage(path, imageView);
    }

    public void loadImage(String path, ImageView imageView) {
        displayImage(path, imageView);
    }

    public void setLoadingImage(int drawableResId) {
        placeholderResId = drawableResId;
    }

    public void setPlaceholder(int drawableResId) {
        setLoadingImage(drawableResId);
    }

    public void setPlaceholderImage(int drawableResId) {
        setLoadingImage(drawableResId);
    }

    public void setDefaultImage(int drawableResId) {
        setLoadingImage(drawableResId);
    }

    public void setStubImage(int drawableResId) {
        setLoadingImage(drawableResId);
    }

    /**
     * Largest width and height in pixels; bigger images are scaled down to fit, keeping their
     * shape.
     */
    public void setRequiredSize(int px) {
        requiredSize = px;
    }
}
