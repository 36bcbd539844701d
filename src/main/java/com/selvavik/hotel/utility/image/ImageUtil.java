package com.selvavik.hotel.utility.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image bytes, sub-sampled when a size is asked for, so large pictures do not fill the
 * memory. A failed decode gives null.
 */
public class ImageUtil {

    public static Bitmap decodeByte(byte[] data) {
        return decodeByte(data, 0, 0);
    }

    /**
     * Decodes scaled down, keeping the aspect ratio, to at most maxWidth pixels wide.
     */
    public static Bitmap decodeByte(byte[] data, int maxWidth) {
        Bitmap bmp = decodeByte(data, maxWidth, 0);
        if (bmp != null && maxWidth > 0 && bmp.getWidth() > maxWidth) {
            int height = Math.max(1, Math.round((float) bmp.getHeight() * maxWidth / bmp.getWidth()));
            Bitmap scaled = Bitmap.createScaledBitmap(bmp, maxWidth, height, true);
            if (scaled != bmp) {
                bmp.recycle();
            }
            bmp = scaled;
        }
        return bmp;
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps the image at least reqWidth
     * wide and reqHeight high; a size of 0 or less sets no limit in that direction.
     */
    public static Bitmap decodeByte(byte[] data, int reqWidth, int reqHeight) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            if (reqWidth > 0 || reqHeight > 0) {
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                opts.inSampleSize = sampleSize(opts.outWidth, opts.outHeight, reqWidth, reqHeight);
                opts.inJustDecodeBounds = false;
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        if (width <= 0 || height <= 0) {
            return sample;
        }
        while ((reqWidth <= 0 || width / (sample * 2) >= reqWidth)
                && (reqHeight <= 0 || height / (sample * 2) >= reqHeight)) {
            sample *= 2;
        }
        return sample;
    }
}
