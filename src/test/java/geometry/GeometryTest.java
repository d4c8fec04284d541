/*
 * Robolectric tests of DetectedFace box geometry and of the BitmapUtils and BitmapCropper helpers.
 * Boxes are {left, top, right, bottom} with inclusive edges, and expand, makeSquare and
 * clipToImage change the box in place. The helpers scale and clamp, unpack flat model output
 * arrays, filter suppressed faces, draw faces and level the eyes.
 */
package geometry;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class GeometryTest {

    /**
     * A face with only its box set; the varargs array becomes the box as given.
     */
    static DetectedFace face(int... box) {
        DetectedFace face = new DetectedFace();
        face.box = box;
        return face;
    }

    @Test
    public void expandAppliesTheRatiosOnce() {
        DetectedFace face = face(10, 10, 109, 59);
        face.expandRatios = new float[]{-0.1f, 0.2f, 0.1f, -0.5f};
        // Each edge moves by its ratio times the inclusive size, 100 wide and 50 high: left 10 -
        // 10 = 0, top 10 + 10 = 20, right 109 + 10 = 119, bottom 59 - 25 = 34.
        face.expand();
        assertArrayEquals(new int[]{0, 20, 119, 34}, face.box);
        // A second call leaves the box as it is, so the ratios apply only once.
        face.expand();
        assertArrayEquals(new int[]{0, 20, 119, 34}, face.box);
    }

    @Test
    public void makeSquareGivesTheOddPixelToTheFarSide() {
        DetectedFace wide = face(0, 0, 9, 6);
        // Width 9 against height 6 leaves 3 to add: 1 above and 2 below, the odd pixel going to
        // the far side.
        wide.makeSquare();
        assertArrayEquals(new int[]{0, -1, 9, 8}, wide.box);
        DetectedFace tall = face(0, 0, 6, 9);
        tall.makeSquare();
        assertArrayEquals(new int[]{-1, 0, 8, 9}, tall.box);
    }

    @Test
    public void clipToImageKeepsTheBoxSquareAndInside() {
        DetectedFace near = face(-5, -3, 20, 22);
        // Clipping the left edge from -5 to 0 also moves the top down by the same 5, from -3 to 2,
        // keeping the side at 20.
        near.clipToImage(100, 100);
        assertArrayEquals(new int[]{0, 2, 20, 22}, near.box);
        DetectedFace far = face(80, 80, 105, 105);
        assertTrue(far.isOutside(100, 100));
        // Right and bottom both come in from 105 to 99, so the box stays square and inside.
        far.clipToImage(100, 100);
        assertArrayEquals(new int[]{80, 80, 99, 99}, far.box);
        assertFalse(far.isOutside(100, 100));
    }

    @Test
    public void flatOutputsUnpack() {
        float[] data = {0, 1, 2, 3, 4, 5};
        // Read as 2 rows of 3 and written back as 3 rows of 2: the transpose of [[0,1,2],[3,4,5]].
        BitmapUtils.transposeData(data, 2, 3, 1);
        assertArrayEquals(new float[]{0, 3, 1, 4, 2, 5}, data, 0);
        float[][] scores = new float[2][2];
        // The matrix cells take every second value starting at index 1: 1, 3, 5, 7.
        BitmapUtils.fillStridedMatrix(new float[]{0, 1, 2, 3, 4, 5, 6, 7}, scores);
        assertArrayEquals(new float[]{1, 3}, scores[0], 0);
        assertArrayEquals(new float[]{5, 7}, scores[1], 0);
    }

    @Test
    public void suppressedFacesAreLeftOut() {
        Vector<DetectedFace> faces = new Vector<>();
        faces.add(face(1, 2, 3, 4));
        faces.add(face(5, 6, 7, 8));
        faces.get(0).suppressed = true;
        // The suppressed first face is left out of both the rects and the active list.
        assertArrayEquals(new Rect[]{new Rect(5, 6, 7, 8)}, BitmapUtils.toRects(faces));
        assertEquals(1, BitmapUtils.filterActive(faces).size());
        // filterActive hands back the same face object, not a copy.
        assertSame(faces.get(1), BitmapUtils.filterActive(faces).get(0));
    }

    @Test
    public void bitmapHelpersScaleClampAndDraw() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Width 32 halves the 64-pixel width, and the height follows at the same ratio, from 48 to
        // 24.
        Bitmap half = BitmapUtils.scaleBitmap(bitmap, 32);
        assertEquals(32, half.getWidth());
        assertEquals(24, half.getHeight());
        Rect rect = new Rect(5, 5, 45, 45);
        // Each side grows by 10 and is then clamped: left and top go from -5 to 0, right 55 stays,
        // and bottom goes from 55 to 47, the last row.
        BitmapUtils.expandRect(bitmap, rect, 10);
        assertEquals(new Rect(0, 0, 55, 47), rect);

        DetectedFace face = face(10, 10, 30, 30);
        for (int i = 0; i < 5; i++) {
            face.landmarks[i] = new Point(40, 20);
        }
        BitmapUtils.drawFace(bitmap, face, 1);
        // x=10 is the box's left edge, and x=39 sits next to the landmarks at x=40; the box's
        // inside at (20,20) stays transparent, so the box is outlined, not filled.
        assertEquals(0xFF0000, bitmap.getPixel(10, 20) & 0xFFFFFF);
        assertEquals(0xFF0000, bitmap.getPixel(39, 20) & 0xFFFFFF);
        assertEquals(0, bitmap.getPixel(20, 20));
    }

    @Test
    public void alignFaceLevelsTheEyes() {
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Point left = new Point(20, 20);
        Point right = new Point(40, 35);
        bitmap.setPixel(left.x, left.y, Color.RED);
        bitmap.setPixel(right.x, right.y, Color.BLUE);
        // The right eye is 20 pixels right of the left one and 15 lower, a tilt of about 37
        // degrees that the alignment must undo.
        Bitmap aligned = BitmapCropper.alignFace(bitmap, new Point[]{left, right});
        assertTrue(aligned.getWidth() > 60);
        // Level eyes put the red and the blue mass on the same row, to within one pixel.
        assertEquals(centreRow(aligned, 0xFF0000), centreRow(aligned, 0x0000FF), 1.0);
    }

    /** The weighted row of a colour channel's mass. */
    static double centreRow(Bitmap bitmap, int mask) {
        // Each pixel is weighted by the set bits of its masked channel, 8 for a full channel; the
        // result is the weighted mean row, and NaN when the channel is absent everywhere, since
        // that is 0.0/0.0.
        double sum = 0, rows = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int value = Integer.bitCount(bitmap.getPixel(x, y) & mask);
                sum += value;
                rows += value * y;
            }
        }
        return rows / sum;
    }
}
