/*
 * Calls the static methods of class a in this package with ImageSize values built by the size
 * helper and checks the numbers and sizes they return. The cases vary the image and target sizes,
 * the ViewScaleType and the final boolean argument.
 */
package com.nostra13.universalimageloader.b;

import static org.junit.Assert.assertEquals;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageSizeRulesTest {

    private static ImageSize size(int width, int height) {
        return new ImageSize(width, height);
    }

    @Test
    public void sampleSizeKeepsTheImageWithinTheTextureLimit() {
        assertEquals(3, a.a(size(5000, 3000)));
    }

    @Test
    public void sampleSizeFollowsTheScaleType() {
        assertEquals(4, a.a(size(1000, 400), size(200, 200), ViewScaleType.FIT_INSIDE, true));
        assertEquals(2, a.a(size(1000, 400), size(200, 200), ViewScaleType.CROP, true));
        assertEquals(5, a.a(size(1000, 400), size(200, 200), ViewScaleType.FIT_INSIDE, false));
        assertEquals(1, a.a(size(100, 40), size(200, 200), ViewScaleType.CROP, false));
    }

    @Test
    public void targetSizeFallsBackToTheMaximumForUnknownSides() {
        // The wrapped view size has width 0 and height 50, and the second size is 300x400. The
        // test expects width 300 and height 50 back.
        ImageSize target = a.a(new NonViewAware(size(0, 50), ViewScaleType.CROP), size(300, 400));
        assertEquals(300, target.getWidth());
        assertEquals(50, target.getHeight());
    }

    @Test
    public void scaleShrinksOnlyUnlessStretched() {
        // The three cases share the target 400x400. Only the final boolean differs between the
        // last two, and it changes the expected result from 1 to 2.
        assertEquals(0.5f, a.b(size(800, 600), size(400, 400), ViewScaleType.FIT_INSIDE, false), 0f);
        assertEquals(1f, a.b(size(200, 100), size(400, 400), ViewScaleType.FIT_INSIDE, false), 0f);
        assertEquals(2f, a.b(size(200, 100), size(400, 400), ViewScaleType.FIT_INSIDE, true), 0f);
    }
}
