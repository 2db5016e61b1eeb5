/*
 * Full-screen viewer that steps through the image paths passed in the "extra_image_path_list"
 * extra, wrapping around at both ends. An ImageLoader sized to the visible window, 50 pixels
 * shorter and with cacheEnabled set to false, loads each path into a ScaleImageView. A "n of
 * total" counter is refreshed with each image. Horizontal flings and the next/prev handlers both
 * move currentIndex and then call showCurrentImage. Loader work is paused in onPause, resumed in
 * onResume and closed in onDestroy.
 */
package com.garterex.mycity.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garterex.mycity.R;
import com.garterex.mycity.imageLoader_diskcaching.util.ImageCache;
import com.garterex.mycity.imageLoader_diskcaching.util.ImageLoader;
import com.garterex.mycity.ui.widget.ScaleImageView;

import java.util.ArrayList;

public class ImageGalleryActivity extends FragmentActivity {
    private ArrayList<String> imagePaths;
    /**
     * Kept within [0, size) by the modulo steps in onNextClicked and onPrevClicked.
     */
    private int currentIndex = 0;
    private ImageLoader imageLoader;
    private Bitmap loadingImage;
    private ScaleImageView imageView;

    private void showCurrentImage() {
        imageLoader.load(imagePaths.get(currentIndex), imageView);
        updateCounter();
    }

    /**
     * Shown one-based, so index 0 of 5 images reads "1 of 5".
     */
    private void updateCounter() {
        ((TextView) findViewById(R.id.text_view)).setText((currentIndex + 1) + " of " + imagePaths.size());
    }

    public void onCloseClicked(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Read before super.onCreate. A missing extras bundle throws here, and an empty list makes
        // the first showCurrentImage throw on get(0).
        imagePaths = getIntent().getExtras().getStringArrayList("extra_image_path_list");
        super.onCreate(bundle);
        loadingImage = BitmapFactory.decodeResource(getResources(), R.drawable.loading_image);
        setContentView(R.layout.image_gallery_activity_root_view);
        imageView = (ScaleImageView) findViewById(R.id.image);
        Rect r = new Rect();
        Window window = getWindow();
        // The visible display frame is the window area not covered by system decorations; its size
        // sets the loader's target dimensions.
        window.getDecorView().getWindowVisibleDisplayFrame(r);
        Log.d("ImageGallery", r.right + " " + r.height());
        ImageCache.CacheParams imageLoaderConfiguration = new ImageCache.CacheParams(this, "image");
        imageLoaderConfiguration.cacheEnabled = false;
        // The height is cut by 50 pixels, so a 1080x1920 frame gives a 1080x1870 target.
        imageLoader = ImageLoader.newInstance(this, getSupportFragmentManager(), r.width(), r.height() - 50, imageLoaderConfiguration);
        imageLoader.setLoadingImage(loadingImage);
        GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                    // Slow flings are consumed without changing the image
                    if (Math.abs(vx) < 1000) {
                        return true;
                    }
                    // Only flings more horizontal than vertical change the image: a leftward fling
                    // (negative vx) goes forward and a rightward one goes back. Vertical flings
                    // return false and are not consumed.
                    if (Math.abs(vx) > Math.abs(vy)) {
                        if (vx < 0) {
                            onNextClicked(null);
                        } else {
                            onPrevClicked(null);
                        }
                        return true;
                    }
                    return false;
                }
            };
        showCurrentImage();
        imageView.setGestureListener(simpleOnGestureListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageLoader.close();
    }

    public void onNextClicked(View view) {
        int totalCount = imagePaths.size();
        // Wraps from the last image to the first; at index 4 of 5 the next index is 0.
        currentIndex = (currentIndex + 1) % totalCount;
        showCurrentImage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        imageLoader.setExitTasksEarly(false);
        // While the activity is in the background, loading is paused and the cache is flushed;
        // onResume only lifts the pause.
        imageLoader.setPauseWork(true);
        imageLoader.flushCache();
    }

    @Override
    protected void onResume() {
        super.onResume();
        imageLoader.setPauseWork(false);
    }

    public void onPrevClicked(View view) {
        int totalCount = imagePaths.size();
        // Adding totalCount before the modulo keeps the result non-negative: from 0 with 5 images,
        // (0 - 1 + 5) % 5 = 4.
        currentIndex = (currentIndex - 1 + totalCount) % totalCount;
        showCurrentImage();
    }
}
