/*
 * Tests FaceDetector. On plain white bitmaps, detect must give faces that lie inside the image
 * with five landmarks each, and on a black one it must give none. suppress keeps the higher-scored
 * of overlapping boxes in descending score order, with an optional measure over the smaller area.
 * squareInside drops boxes it cannot fit and squares the rest within the image.
 */
package facedetect;

import static imageconvert.YuvFrame.filled;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Vector;

import geometry.DetectedFace;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectorTest {

    @Test
    public void detectsFacesInsideTheImageWithLandmarks() throws Exception {
        FaceDetector detector = new FaceDetector(RuntimeEnvironment.getApplication().getAssets());
        // A square and a portrait image, each with a minimum face size of a third and a fifth of
        // the width: 33 and 20 for the first, 20 and 12 for the second.
        for (Bitmap bitmap : new Bitmap[]{filled(100, 100, Color.WHITE), filled(60, 80, Color.WHITE)}) {
            for (int minFaceSize : new int[]{bitmap.getWidth() / 3, bitmap.getWidth() / 5}) {
                Vector<DetectedFace> faces = detector.detect(bitmap, minFaceSize);
                assertFalse(faces.isEmpty());
                for (DetectedFace face : faces) {
                    assertTrue(face.getLeft() >= 0 && face.getTop() >= 0 && face.getWidth() > 1 && face.getHeight() > 1);
                    // box[3] is the bottom edge; right and bottom must stay below width and
                    // height, so edges are inclusive pixel indexes.
                    assertTrue(face.getRight() < bitmap.getWidth() && face.box[3] < bitmap.getHeight());
                    assertEquals(5, face.landmarks.length);
                    for (Point point : face.landmarks) {
                        assertNotNull(point);
                    }
                }
            }
        }
        assertTrue(detector.detect(filled(100, 100, Color.BLACK), 20).isEmpty());
    }

    @Test
    public void suppressKeepsTheBestOfOverlappingFaces() {
        Vector<DetectedFace> faces = new Vector<>();
        // The 0.7 box shares nine of its ten columns with the 0.9 box and is dropped; the 0.95 box
        // lies inside the 0.9 one but fills only a small part of their union, so both stay.
        faces.add(face(0, 0, 9, 9, 0.7f));
        faces.add(face(1, 0, 10, 9, 0.9f));
        faces.add(face(30, 30, 39, 39, 0.8f));
        faces.add(face(2, 2, 7, 7, 0.95f));
        Vector<DetectedFace> kept = FaceDetector.suppress(faces, 0.7f, false);
        // Kept boxes come out in descending score: 0.95, 0.9, 0.8.
        assertEquals(3, kept.size());
        assertEquals(0.95f, kept.get(0).score, 0);
        assertEquals(0.9f, kept.get(1).score, 0);
        assertEquals(0.8f, kept.get(2).score, 0);
        // Over the smaller area, the box inside the best one goes too.
        assertEquals(2, FaceDetector.suppress(kept, 0.7f, true).size());
    }

    @Test
    public void squareInsideDropsWhatCannotBeCropped() {
        Vector<DetectedFace> faces = new Vector<>();
        // Lies wholly left of the image, so it is dropped.
        faces.add(face(-30, 80, -20, 90, 1));
        faces.add(face(90, 90, 120, 105, 1));
        Vector<DetectedFace> kept = FaceDetector.squareInside(faces, 100, 100);
        assertEquals(1, kept.size());
        // The expected box matches squaring the 30-by-15 box (right minus left, bottom minus top)
        // to top 83 and bottom 113, then clipping the right edge from 120 to 99 and taking the
        // same 21 pixels off the bottom.
        assertArrayEquals(new int[]{90, 83, 99, 92}, kept.get(0).box);
    }

    /**
     * A face with only its box and score set, which is all suppress and squareInside read here.
     */
    static DetectedFace face(int left, int top, int right, int bottom, float score) {
        DetectedFace face = new DetectedFace();
        face.box = new int[]{left, top, right, bottom};
        face.score = score;
        return face;
    }
}
