/*
 * Works out image scale factors. The static block stores the GL texture size limit in a_4, never
 * below 2048 per side, and the one-argument a uses it to find the whole factor that brings a
 * source under that limit. The four-argument a picks an integer sample factor and b a float scale
 * for fitting or cropping a source into a target. The ImageAware overload builds that target,
 * using maxSize for any side the view reports as zero or less.
 */
package com.nostra13.universalimageloader.b;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;

public final class a
{
  private static ImageSize a_4;

  static
  {
    int[] maxTextureSize = new int[1];
    // 3379 is GL_MAX_TEXTURE_SIZE
    GLES10.glGetIntegerv(3379, maxTextureSize, 0);
    int maxSize = Math.max(maxTextureSize[0], 2048);
    a_4 = new ImageSize(maxSize, maxSize);
  }

  public static int a(ImageSize srcSize)
  {
    int srcWidth = srcSize.getWidth();
    int srcHeight = srcSize.getHeight();
    int maxWidth = a_4.getWidth();
    int maxHeight = a_4.getHeight();
    // For example, 5000x3000 against 2048x2048 gives ceil(2.44)=3 and ceil(1.46)=2, so the result
    // is 3.
    return Math.max((int)Math.ceil((float) srcWidth / maxWidth), (int)Math.ceil((float) srcHeight / maxHeight));
  }

  public static int a(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean powerOf2Scale)
  {
    int srcWidth = srcSize.getWidth();
    int srcHeight = srcSize.getHeight();
    int targetWidth = targetSize.getWidth();
    int targetHeight = targetSize.getHeight();
    int widthScale = srcWidth / targetWidth;
    int heightScale = srcHeight / targetHeight;
    int scale;
    switch(viewScaleType)
    {
    case FIT_INSIDE:
      if (powerOf2Scale) {
        scale = 1;
        // Halves while either side stays at or above the target: 1000x800 into 200x300 goes to
        // 500x400, then 250x200, and stops at scale 4. The CROP loop needs both sides to stay
        // above, so the same input stops at 2.
        while (srcWidth / 2 >= targetWidth || srcHeight / 2 >= targetHeight) {
          srcWidth /= 2;
          srcHeight /= 2;
          scale *= 2;
        }
        break;
      }
      scale = Math.max(widthScale, heightScale);
      break;
    case CROP:
      if (powerOf2Scale) {
        scale = 1;
        while (srcWidth / 2 >= targetWidth && srcHeight / 2 >= targetHeight) {
          srcWidth /= 2;
          srcHeight /= 2;
          scale *= 2;
        }
        break;
      }
      scale = Math.min(widthScale, heightScale);
      break;
    default:
      scale = 1;
      break;
    }
    // Covers a source smaller than the target, where integer division gives 0.
    if (scale < 1)
      scale = 1;

    return scale;
  }

  public static ImageSize a(com.nostra13.universalimageloader.core.imageaware.ImageAware imageAware, ImageSize maxSize)
  {
    int width = imageAware.getWidth();
    if (width <= 0)
      width = maxSize.getWidth();
    int height = imageAware.getHeight();
    if (height <= 0)
      height = maxSize.getHeight();
    return new ImageSize(width, height);
  }

  public static float b(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean stretch)
  {
    int srcWidth = srcSize.getWidth();
    int srcHeight = srcSize.getHeight();
    int targetWidth = targetSize.getWidth();
    int targetHeight = targetSize.getHeight();
    float widthScale = (float) srcWidth / targetWidth;
    float heightScale = (float) srcHeight / targetHeight;
    // The side that keeps its target value is the one whose ratio decides the fit. For example,
    // 1000x800 into 200x300 with FIT_INSIDE keeps width 200 and sets height to 800/5 = 160, so 0.2
    // is returned.
    if (((viewScaleType == ViewScaleType.FIT_INSIDE) && (widthScale >= heightScale)) || ((viewScaleType == ViewScaleType.CROP) && (widthScale < heightScale)))
      targetHeight = (int)(srcHeight / widthScale);
    else
      targetWidth = (int)(srcWidth / heightScale);

    if ((!stretch && targetWidth < srcWidth && targetHeight < srcHeight) || (stretch && targetWidth != srcWidth && targetHeight != srcHeight))
      return (float) targetWidth / srcWidth;

    return 1.0F;
  }
}
