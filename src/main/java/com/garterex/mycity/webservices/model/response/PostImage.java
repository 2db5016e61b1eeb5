package com.garterex.mycity.webservices.model.response;

import android.graphics.Bitmap;

/**
 * An image picked for a classified post: its file path and its preview bitmap.
 */
public class PostImage {

    private String imagePath;
    private Bitmap bitmap;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
