/*
 * Glide bitmap transformation that shrinks the image by a fixed scale, drawing it with bilinear
 * filtering into a pooled ARGB_8888 bitmap, and then box-blurs it in place when the radius is
 * positive. The blur runs blurRows twice. The first pass writes its output transposed, so the
 * second pass, given the swapped dimensions, blurs the original columns and writes the pixels back
 * in row order. equals, hashCode and updateDiskCacheKey are all built from scale and radius, so
 * Glide's caches can tell instances with different settings apart.
 */
package com.quadazo.peepostickers.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Shrinks the bitmap by scale and blurs it with a two-pass box blur of the given radius.
 */
public class FastBlurTransform extends BitmapTransformation {

    /**
     * Prefix for both the hash and the disk cache key, keeping them apart from other
     * transformations' keys.
     */
    private static final String ID = "com.quadazo.peepostickers.utils.FastBlurTransform";

    /**
     * Factor applied to both sides; for example, 0.25 turns 1000x600 into 250x150.
     */
    private final float scale;
    /**
     * Half-width of the blur window, in pixels of the shrunk image; zero or less skips the blur.
     */
    private final int radius;

    public FastBlurTransform(float scale, int radius) {
        this.scale = scale;
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Math.max keeps each side at least one pixel; scale 0.001 on 400 px rounds to 0 and
        // becomes 1.
        int width = Math.max(1, Math.round(toTransform.getWidth() * scale));
        int height = Math.max(1, Math.round(toTransform.getHeight() * scale));

        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Maps the full source onto the smaller target, e.g. 250/1000 = 0.25 horizontally.
        canvas.scale((float) width / toTransform.getWidth(), (float) height / toTransform.getHeight());
        canvas.drawBitmap(toTransform, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        if (radius > 0) {
            int[] pixels = new int[width * height];
            int[] temp = new int[width * height];
            result.getPixels(pixels, 0, width, 0, 0, width, height);
            // Each pass blurs the rows and writes them transposed, so two passes cover both axes.
            blurRows(pixels, temp, width, height, radius);
            blurRows(temp, pixels, height, width, radius);
            result.setPixels(pixels, 0, width, 0, 0, width, height);
        }
        return result;
    }

    /**
     * Sliding-window mean over 2r+1 pixels of each row, with positions past either end clamped to
     * the edge pixel. Tracing r=1 on one channel [30,60,90]: the start sum is 30+30+60=120, giving
     * 40; then +90-30=180 gives 60; then +90-30=240 gives 80. Results go to out[x*height+y], which
     * is the transpose.
     */
    private static void blurRows(int[] in, int[] out, int width, int height, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.min(Math.max(i, 0), width - 1)];
                // The unsigned shift keeps alpha positive; a signed shift would sign-extend alpha
                // values of 128 and above.
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                // Written before the window slides, so the sums here belong to the window centred
                // on x; the integer division truncates.
                out[x * height + y] = ((a / div) << 24) | ((red / div) << 16) | ((green / div) << 8) | (blue / div);
                int pIn = in[row + Math.min(x + r + 1, width - 1)];
                int pOut = in[row + Math.max(x - r, 0)];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                green += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                blue += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FastBlurTransform)) return false;
        FastBlurTransform other = (FastBlurTransform) o;
        return other.scale == scale && other.radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + Float.floatToIntBits(scale) * 31 + radius * 17;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + scale + radius).getBytes(StandardCharsets.UTF_8));
    }
}
