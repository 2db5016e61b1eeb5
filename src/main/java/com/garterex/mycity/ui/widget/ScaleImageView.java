/*
 * Scales the view itself, not its bitmap, through setScaleX and setScaleY as a pinch goes on.
 * Other touches go to a GestureDetector built around the listener given to setGestureListener, but
 * only while no pinch is in progress.
 */
package com.garterex.mycity.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that zooms with a pinch (1x to 4x) and hands its other gestures to a listener.
 */
public class ScaleImageView extends ImageView {

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * Current zoom, kept between 1 and 4 and applied to both axes.
     */
    private float scale = 1f;

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The gesture's factor multiplies onto the running scale before clamping: at 3, a
                // factor of 1.5 gives 4.5, which is kept at 4.
                scale = Math.max(1f, Math.min(scale * detector.getScaleFactor(), 4f));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    public void setGestureListener(GestureDetector.SimpleOnGestureListener listener) {
        gestureDetector = new GestureDetector(getContext(), listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Until setGestureListener runs, only pinches are handled; during a pinch, taps and flings
        // are held back.
        if (gestureDetector != null && !scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning true claims the touch, so the view keeps getting the rest of each gesture.
        return true;
    }
}
