/*
 * Tests ImageConverter.convert on YuvFrame input built from bitmaps of flat 2-by-2 blocks, so that
 * the subsampled chroma loses nothing. It checks the output size, each block's colour to within 2
 * per channel, and that a frame with rotation 90 comes out turned upright.
 */
package imageconvert;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageConverterTest {

    static Bitmap blocks(int width, int height, int... colors) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The block index is the block row times blocks per row plus the block column, so
                // colors must hold (width/2) times (height/2) entries.
                bitmap.setPixel(x, y, colors[(y / 2) * (width / 2) + x / 2]);
            }
        }
        return bitmap;
    }

    static void assertColor(int expected, int actual) {
        assertEquals(Color.alpha(expected), Color.alpha(actual));
        // Alpha must match exactly; each colour channel may differ by 2 for rounding in the two
        // conversions.
        assertEquals(Color.red(expected), Color.red(actual), 2);
        assertEquals(Color.green(expected), Color.green(actual), 2);
        assertEquals(Color.blue(expected), Color.blue(actual), 2);
    }

    @Test
    public void yuvFrameGivesItsColours() {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE, Color.BLACK, 0xFF808040};
        Bitmap bitmap = ImageConverter.convert(new YuvFrame(blocks(6, 4, colors), 0));
        assertEquals(6, bitmap.getWidth());
        assertEquals(4, bitmap.getHeight());
        for (int i = 0; i < colors.length; i++) {
            // Samples the lower-right pixel of block i; block 4, for example, is read at (3, 3).
            assertColor(colors[i], bitmap.getPixel(i % 3 * 2 + 1, i / 3 * 2 + 1));
        }
    }

    @Test
    public void rotatedFrameComesOutUpright() {
        // Red on the left of the sensor image is on top once turned 90 degrees clockwise.
        Bitmap bitmap = ImageConverter.convert(new YuvFrame(blocks(4, 2, Color.RED, Color.BLUE), 90));
        // A 90-degree turn swaps the sides, so 4 by 2 becomes 2 by 4.
        assertEquals(2, bitmap.getWidth());
        assertEquals(4, bitmap.getHeight());
        assertColor(Color.RED, bitmap.getPixel(0, 0));
        assertColor(Color.BLUE, bitmap.getPixel(1, 3));
    }
}
