/*
 * Builds an ARGB bitmap from the three YUV planes of a camera frame, one pixel at a time. It
 * honours each plane's row and pixel strides, so padded or interleaved buffers read correctly. The
 * result is then rotated by the frame's reported rotation so it comes out upright. Each luma
 * sample pairs with the single chroma sample of its 2x2 block.
 */
package imageconvert;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.camera.core.ImageProxy;

import java.nio.ByteBuffer;

/**
 * Turns a YUV_420_888 camera frame into an upright ARGB_8888 bitmap.
 */
public class ImageConverter {

    public static Bitmap convert(ImageProxy image) {
        int w = image.getWidth();
        int h = image.getHeight();
        ImageProxy.PlaneProxy[] planes = image.getPlanes();
        ByteBuffer yBuffer = planes[0].getBuffer();
        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();
        int yRowStride = planes[0].getRowStride();
        int yPixelStride = planes[0].getPixelStride();
        // U and V share their strides in YUV_420_888.
        int uvRowStride = planes[1].getRowStride();
        int uvPixelStride = planes[1].getPixelStride();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int luma = yBuffer.get(y * yRowStride + x * yPixelStride) & 0xFF;
                // Chroma is subsampled by two in both directions. For example, pixel (5, 3) reads
                // chroma row 1, column 2, at index uvRowStride + 2 * uvPixelStride.
                int uvIndex = (y / 2) * uvRowStride + (x / 2) * uvPixelStride;
                int u = (uBuffer.get(uvIndex) & 0xFF) - 128;
                int v = (vBuffer.get(uvIndex) & 0xFF) - 128;
                // Full-range BT.601, as camera frames are.
                int r = clamp(luma + 1.402f * v);
                int g = clamp(luma - 0.344136f * u - 0.714136f * v);
                int b = clamp(luma + 1.772f * u);
                // Alpha is forced to opaque. The int is laid out as alpha, red, green, blue from
                // the high byte to the low byte.
                pixels[y * w + x] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        int rotation = image.getImageInfo().getRotationDegrees();
        if (rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // A rotation of 90 or 270 degrees yields a bitmap h wide and w high.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
