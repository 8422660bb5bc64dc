/*
 * Shrinks an image file so that its longer side is at most maxSize pixels, then writes it as JPEG
 * at quality 80. It first reads only the bounds to pick a power-of-two sample size, decodes at
 * that size, and then scales exactly if the image is still too large.
 */
package com.calvario.yyt.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩。
 */
public class BitmapUtils {

    /**
     * 把srcPath的图片缩小到长边不超过maxSize像素，以JPEG写入targetPath。
     * 读不出图片时不写文件。
     */
    public static void compressBitmap(String srcPath, String targetPath, float maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight, so the size is known before any pixel memory is used.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // The loop doubles the sample while halving again would still reach maxSize. For a
        // 3000×2000 image and maxSize 1000: 3000/2=1500 gives sample 2, then 3000/4=750 stops the
        // loop. The decode gives about 1500×1000.
        while (longSide / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return;
        }
        int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // This finishes the example: side 1500 gives scale 0.667, so the result is 1000×667.
        // Math.max(1, …) keeps each side at one pixel or more.
        if (side > maxSize) {
            float scale = maxSize / side;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            // createScaledBitmap can return the same object, and recycling it would then destroy
            // the bitmap that is about to be written.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        FileOutputStream out = null;
        try {
            // If the target cannot be opened, the IOException is printed and no file is written.
            // The finally block still recycles the bitmap.
            out = new FileOutputStream(targetPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The bitmap is recycled after the stream closes, on both the success path and the
            // failure path.
            bitmap.recycle();
        }
    }
}
