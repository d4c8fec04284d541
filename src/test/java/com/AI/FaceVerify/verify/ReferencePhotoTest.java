/*
 * Robolectric tests for turning a reference photo into an aligned face crop, and for the liveness
 * checker built on that crop. BaseImageDispose.dispose returns a narrower bitmap when it finds a
 * face, and null with a toast when it does not. FaceLivenessChecker, given liveness detection for
 * this package, switches it off with a toast and aligns its reference at construction. It then
 * reports one result through the callback on the second matching frame. Its generateActionOrder
 * fills actionOrder with two different codes from 1 to 5.
 */
package com.AI.FaceVerify.verify;

import static imageconvert.YuvFrame.filled;
import static imageconvert.YuvFrame.topDark;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import imageconvert.YuvFrame;

@RunWith(RobolectricTestRunner.class)
public class ReferencePhotoTest {
    /**
     * The Robolectric application, shared by every test for dispose, the toasts and the builder.
     */
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void disposeAlignsTheOneFaceOfAPhoto() {
        // The Interpreter stand-in finds one face here, and again in its crop, even with the
        // edge rows a shade off.
        Bitmap photo = topDark(120, 120, 71);
        Bitmap aligned = BaseImageDispose.dispose(context, photo);
        assertNotNull(aligned);
        // A narrower result shows that the photo was cropped to the face rather than handed back
        // whole.
        assertTrue(aligned.getWidth() < photo.getWidth());
    }

    @Test
    public void disposeRefusesAPhotoWithoutFace() {
        // One face in the photo, none in its crop.
        assertNull(BaseImageDispose.dispose(context, topDark(90, 80, 60)));
        // Only the latest toast is read, so the text checked here is the one left after the
        // all-black photo.
        assertNull(BaseImageDispose.dispose(context, filled(100, 100, Color.BLACK)));
        assertEquals("底片数据不含人脸或质量不达标", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void livenessCheckerTurnsLivenessOffForAnUnlistedPackageAndCompares() {
        CallbackRecorder callback = new CallbackRecorder();
        Bitmap reference = filled(100, 100, Color.WHITE);
        FaceLivenessChecker checker = new FaceLivenessChecker(new FaceProcessBuilder(context)
                .setBaseBitmap(reference).setAliveDetect(true).setProcessCallBack(callback));
        // The builder asked for liveness detection, yet the checker has it off; the toast below is
        // the one shown when that happens.
        assertFalse(checker.livenessEnabled);
        assertEquals("Alive Detection? +Wechat:contact_example", ShadowToast.getTextOfLatestToast());
        // The checker already aligned its reference in the constructor, so its frame is narrower
        // than the 100-pixel input.
        assertTrue(checker.frame.getWidth() < reference.getWidth());
        Bitmap frame = filled(60, 80, Color.WHITE);
        checker.processImage(new YuvFrame(frame, 0));
        // One white frame is not enough to finish the check.
        assertEquals(0, callback.completed.size());
        checker.processImage(new YuvFrame(frame, 0));
        // The same frame a second time finishes it, and the comparison reports true exactly once.
        assertEquals(java.util.List.of(true), callback.completed);
        assertTrue(checker.succeeded);
    }

    @Test
    public void livenessCheckerDrawsTwoDifferentActionCodes() {
        FaceLivenessChecker checker = new FaceLivenessChecker(new FaceProcessBuilder(context)
                .setBaseBitmap(filled(100, 100, Color.WHITE)));
        java.util.Set<Integer> drawn = new java.util.TreeSet<>();
        // Two hundred draws give every code many chances to appear, so a code that is never drawn
        // would show up.
        for (int i = 0; i < 200; i++) {
            checker.generateActionOrder();
            // The two actions of one order must differ in every draw.
            assertNotEquals(checker.actionOrder[0], checker.actionOrder[1]);
            drawn.add(checker.actionOrder[0]);
            drawn.add(checker.actionOrder[1]);
        }
        // The union of all draws is exactly the codes 1 to 5, with nothing outside that range.
        assertEquals(java.util.Set.of(1, 2, 3, 4, 5), drawn);
    }
}
