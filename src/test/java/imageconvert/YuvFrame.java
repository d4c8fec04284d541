/*
 * Builds an ImageProxy from a bitmap so that frame converters can be tested without a camera. The
 * constructor fills a luma buffer with rows padded by 4 bytes, and a chroma buffer of U,V pairs
 * with one pair per 2-by-2 block. The U and V planes are two views on that one buffer, one byte
 * apart. filled and topDark make the bitmaps the tests feed in, and planeReads and closed let
 * tests see whether a consumer read the planes and closed the frame.
 */
package imageconvert;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;

import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import java.nio.ByteBuffer;

/**
 * A camera frame made from a bitmap: full-range BT.601 YUV_420_888 planes with padded luma rows
 * and interleaved chroma, as cameras give them.
 */
public class YuvFrame implements ImageProxy {
    public final int width, height, rotation, format;
    public final PlaneProxy[] planes;
    /**
     * Volatile because close may run on an analyzer thread while the test thread reads this flag.
     */
    public volatile boolean closed;
    /**
     * Counts getPlanes calls, so a test can tell whether a consumer read the pixel data.
     */
    public int planeReads;

    public YuvFrame(Bitmap bitmap, int rotation) {
        this(bitmap, rotation, ImageFormat.YUV_420_888);
    }

    public YuvFrame(Bitmap bitmap, int rotation, int format) {
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.rotation = rotation;
        this.format = format;
        int yStride = width + 4;
        byte[] y = new byte[yStride * height];
        // Each chroma row is width bytes of U,V pairs and covers two luma rows; width 6 and height
        // 4 give 12 bytes.
        byte[] uv = new byte[width * height / 2];
        for (int r = 0; r < height; r++) {
            for (int c = 0; c < width; c++) {
                int p = bitmap.getPixel(c, r);
                float red = Color.red(p), green = Color.green(p), blue = Color.blue(p);
                y[r * yStride + c] = toByte(0.299f * red + 0.587f * green + 0.114f * blue);
                if (r % 2 == 0 && c % 2 == 0) {
                    // For an even pixel (c, r) the pair sits r/2 rows of width bytes in, plus c;
                    // pixel (2, 2) of a 6-wide frame puts U at 8 and V at 9.
                    int i = r / 2 * width + c;
                    uv[i] = toByte(-0.168736f * red - 0.331264f * green + 0.5f * blue + 128);
                    uv[i + 1] = toByte(0.5f * red - 0.418688f * green - 0.081312f * blue + 128);
                }
            }
        }
        // The V plane is a slice from index 1, so the U and V of one block share one index, r/2 *
        // rowStride + c/2 * pixelStride, each in its own plane.
        ByteBuffer v = ByteBuffer.wrap(uv);
        v.position(1);
        planes = new PlaneProxy[]{plane(ByteBuffer.wrap(y), yStride, 1),
                plane(ByteBuffer.wrap(uv), width, 2), plane(v.slice(), width, 2)};
    }

    /**
     * A bitmap of one colour. The Interpreter stand-in turns a white one into a face.
     */
    public static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * White below black rows: a face unlike a white one to the comparer.
     */
    public static Bitmap topDark(int width, int height, int darkRows) {
        Bitmap bitmap = filled(width, height, Color.WHITE);
        // The array is all zeros, so these rows become transparent with zero colour channels,
        // which the constructor reads as black.
        bitmap.setPixels(new int[width * darkRows], 0, width, 0, 0, width, darkRows);
        return bitmap;
    }

    private static byte toByte(float value) {
        // Rounds and clamps to 0..255; values above 127 are stored as negative Java bytes, so
        // readers must mask them with 0xFF.
        return (byte) Math.max(0, Math.min(255, Math.round(value)));
    }

    /**
     * The buffer is shared rather than copied, so a reader that moves its position changes it for
     * every later reader of the same frame.
     */
    private static PlaneProxy plane(ByteBuffer buffer, int rowStride, int pixelStride) {
        return new PlaneProxy() {
            public ByteBuffer getBuffer() {
                return buffer;
            }

            public int getRowStride() {
                return rowStride;
            }

            public int getPixelStride() {
                return pixelStride;
            }
        };
    }

    public int getFormat() {
        return format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public PlaneProxy[] getPlanes() {
        planeReads++;
        return planes;
    }

    public ImageInfo getImageInfo() {
        // ImageInfo has a single method, so a lambda supplies the rotation.
        return () -> rotation;
    }

    public void close() {
        closed = true;
    }
}
