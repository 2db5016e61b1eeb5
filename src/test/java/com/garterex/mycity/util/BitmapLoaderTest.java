/*
 * Writes a blank 1000x600 PNG to a JUnit temporary folder and checks BitmapLoader's halving sample
 * size. decodeFile takes one required size, decodeFileSized takes a width and a height, and both
 * are compared through the width of the decoded bitmap.
 */
package com.garterex.mycity.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void decodesAtTheLargestPowerOfTwoReductionThatStillFillsTheRequest() throws Exception {
        File file = folder.newFile("photo.png");
        ImageIO.write(new BufferedImage(1000, 600, BufferedImage.TYPE_INT_RGB), "png", file);

        // Halving 1000x600 twice gives 250x150. A third halving would make the width 125, below
        // the requested 200, so a sample size of 4 is used.
        Bitmap byWidth = BitmapLoader.decodeFile(file, 200);
        assertEquals(250, byWidth.getWidth());
        assertEquals(150, byWidth.getHeight());

        // the height allows only one halving, though the width would allow three
        Bitmap bySize = BitmapLoader.decodeFileSized(file, 100, 200);
        // A sample size of 2 decodes the 1000-pixel width to 500.
        assertEquals(500, bySize.getWidth());

        // A request larger than the image allows no reduction, so the full width of 1000 is kept.
        assertEquals(1000, BitmapLoader.decodeFile(file, 1200).getWidth());
    }
}
