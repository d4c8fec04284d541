/*
 * Robolectric tests of the face verification processor, fed one frame at a time. Each test
 * configures the processor through a builder, passes synthetic YUV frames to goVerify and idles
 * the main looper so that posted callbacks reach the recorder. Together they fix the frame counts
 * for a 1:1 match or mismatch, the no-face tip, the 1:N search result and its empty cases, the
 * two-action liveness flow and its ten-second timeout, and the effects of retry, destroy and early
 * frames.
 */
package com.AI.FaceVerify.verify;

import static com.AI.FaceVerify.verify.VerifyStatus.VERIFY_DETECT_TIPS_ENUM.*;
import static imageconvert.YuvFrame.filled;
import static imageconvert.YuvFrame.topDark;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Looper;

import com.AI.FaceVerify.graphic.GraphicOverlay;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceContour;
import com.google.mlkit.vision.face.FaceDetection;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import imageconvert.YuvFrame;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectorUtilsTest {
    static final Bitmap WHITE = filled(60, 80, Color.WHITE);
    static final Bitmap BLACK = filled(60, 80, Color.BLACK);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    final Context context = RuntimeEnvironment.getApplication();
    final CallbackRecorder callback = new CallbackRecorder();
    final FaceDetectorUtils utils = new FaceDetectorUtils();

    FaceProcessBuilder builder() {
        return new FaceProcessBuilder(context).setProcessCallBack(callback);
    }

    /**
     * Idling after goVerify means any callback posted for this frame has arrived before the caller
     * asserts. The frame is returned so tests can count its plane reads.
     */
    YuvFrame verify(Bitmap bitmap) {
        YuvFrame frame = new YuvFrame(bitmap, 0);
        utils.goVerify(frame);
        shadowOf(Looper.getMainLooper()).idle();
        return frame;
    }

    /**
     * Saves a lossless PNG in the temporary folder and returns its absolute path, the form in
     * which search results are compared.
     */
    String photo(String name, Bitmap bitmap) throws Exception {
        File file = new File(folder.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * A face that passes the given action, or none for 0.
     */
    static Face face(int action) {
        List<FaceContour> lips = new ArrayList<>();
        if (action == VerifyStatus.ALIVE_DETECT_TYPE_ENUM.OPEN_MOUSE) {
            lips.add(new FaceContour(FaceContour.UPPER_LIP_BOTTOM, List.of(new PointF(0, 40), new PointF(5, 50), new PointF(9, 40))));
            lips.add(new FaceContour(FaceContour.LOWER_LIP_TOP, List.of(new PointF(0, 60), new PointF(5, 70), new PointF(9, 60))));
        }
        // Each argument takes its passing value only for the requested action. The eye values are
        // 0.05 for a blink and 0.9 otherwise. Smile is 0.9. The two angle slots get 15 for a nod
        // and 30 for a shake. Separated lip contours are added only for an open mouth.
        float eyes = action == VerifyStatus.ALIVE_DETECT_TYPE_ENUM.BLINK ? 0.05f : 0.9f;
        return new Face(new android.graphics.Rect(1, 2, 30, 40), lips, Collections.emptyList(),
                action == VerifyStatus.ALIVE_DETECT_TYPE_ENUM.SMILE ? 0.9f : 0.1f, eyes, eyes,
                action == VerifyStatus.ALIVE_DETECT_TYPE_ENUM.NOD_HEAD ? 15f : 0f,
                action == VerifyStatus.ALIVE_DETECT_TYPE_ENUM.SHAKE_HEAD ? 30f : 0f, 0f, 7);
    }

    int lastTip() {
        return callback.tips.get(callback.tips.size() - 1);
    }

    @Test
    public void oneToOneReportsMatchOnceTwoFramesMatch() {
        // With a white base, the first white frame reports nothing, the second reports true, and
        // further frames report nothing more.
        utils.setDetectorParams(builder().setBaseBitmap(filled(112, 112, Color.WHITE)));
        verify(WHITE);
        assertEquals(List.of(), callback.completed);
        verify(WHITE);
        assertEquals(List.of(true), callback.completed);
        verify(WHITE);
        assertEquals(List.of(true), callback.completed);
    }

    @Test
    public void oneToOneReportsMismatchAfterSevenFrames() {
        // With a partly dark base, six white frames stay silent and the seventh reports false.
        utils.setDetectorParams(builder().setBaseBitmap(topDark(112, 112, 56)));
        for (int i = 0; i < 6; i++) {
            verify(WHITE);
        }
        assertEquals(List.of(), callback.completed);
        verify(WHITE);
        assertEquals(List.of(false), callback.completed);
    }

    @Test
    public void frameWithoutFaceSendsNoFaceTip() {
        utils.setDetectorParams(builder().setBaseBitmap(filled(112, 112, Color.WHITE)));
        verify(BLACK);
        assertEquals(List.of(ACTION_NO_FACE), callback.tips);
        assertEquals(List.of(), callback.completed);
    }

    @Test
    public void searchReportsTheMostSimilarPhoto() throws Exception {
        // The library holds a dark-topped photo, a white photo and a thumbnails folder. Two white
        // frames must report the white photo's path once, with a single processing tip.
        photo("other.png", topDark(112, 112, 56));
        String best = photo("best.png", filled(112, 112, Color.WHITE));
        assertTrue(new File(folder.getRoot(), "thumbnails").mkdir());
        utils.setDetectorParams(builder().setFaceLibrary(folder.getRoot().getPath()));
        verify(WHITE);
        verify(WHITE);
        assertEquals(List.of(best), callback.similar);
        assertEquals(List.of(ACTION_PROCESS), callback.tips);
    }

    @Test
    public void searchReportsEmptyWhenNoCandidatePasses() throws Exception {
        photo("other.png", topDark(112, 112, 56));
        // The white tempTake.png is expected not to count as a candidate, so the result is an
        // empty string.
        photo("tempTake.png", filled(112, 112, Color.WHITE));
        utils.setDetectorParams(builder().setFaceLibrary(folder.getRoot().getPath()));
        verify(WHITE);
        assertEquals(List.of(""), callback.similar);
        String notAFolder = photo("notAFolder.png", WHITE);
        utils.setDetectorParams(builder().setFaceLibrary(notAFolder));
        verify(WHITE);
        assertEquals(List.of("", ""), callback.similar);
        // With no callback the search runs without reporting, and without throwing.
        utils.setDetectorParams(new FaceProcessBuilder(context).setFaceLibrary(folder.getRoot().getPath()));
        verify(WHITE);
    }

    @Test
    public void livenessAsksTwoDifferentActionsThenCompares() {
        GraphicOverlay overlay = new GraphicOverlay(context, null);
        utils.setDetectorParams(builder().setBaseBitmap(filled(112, 112, Color.WHITE))
                .setAliveDetect(true).setGraphicOverlay(overlay));
        // Each round first shows a neutral face so that the last tip reveals the requested action,
        // a code from 1 to 5. It then shows a face that passes that action, and the overlay must
        // hold that very face.
        int[] actions = new int[2];
        for (int i = 0; i < 2; i++) {
            FaceDetection.setDetectedFaces(List.of(face(0)));
            verify(WHITE);
            actions[i] = lastTip();
            assertTrue(actions[i] >= 1 && actions[i] <= 5);
            Face passing = face(actions[i]);
            FaceDetection.setDetectedFaces(List.of(passing));
            verify(WHITE);
            assertSame(passing, overlay.graphics.get(0).face);
        }
        assertNotEquals(actions[0], actions[1]);
        // Each action code must appear twice in a row among the tips. No match result may arrive
        // before the two frames that follow.
        assertEquals(List.of(actions[0], actions[0], actions[1], actions[1]), callback.tips);
        assertEquals(List.of(), callback.completed);
        verify(WHITE);
        verify(WHITE);
        assertEquals(ACTION_OK, lastTip());
        assertEquals(List.of(true), callback.completed);
    }

    @Test
    public void livenessTimesOutAfterTenSecondsAndDropsLaterFrames() {
        utils.setDetectorParams(builder().setBaseBitmap(filled(112, 112, Color.WHITE)).setAliveDetect(true));
        // With liveness on, a timer on the main looper fires at ten seconds: nothing at nine
        // seconds, then the timeout tip. Later frames go unread and add no tip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(List.of(), callback.tips);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of(ACTION_TIME_OUT), callback.tips);
        assertEquals(0, verify(BLACK).planeReads);
        assertEquals(List.of(ACTION_TIME_OUT), callback.tips);
    }

    @Test
    public void retryReportsAgainAndDestroyStopsReports() {
        utils.setDetectorParams(builder().setBaseBitmap(filled(112, 112, Color.WHITE)));
        verify(WHITE);
        verify(WHITE);
        verify(WHITE);
        assertEquals(List.of(true), callback.completed);
        // After a retry, a single matching frame is enough to report again.
        utils.retryVerify();
        verify(WHITE);
        assertEquals(List.of(true, true), callback.completed);
        utils.destroyProcess();
        assertEquals(0, verify(WHITE).planeReads);
        assertEquals(List.of(true, true), callback.completed);
    }

    @Test
    public void goVerifyBeforeParamsOnlyLogs() {
        // Before any settings, a frame goes unread. Settings with neither a base bitmap nor a
        // library show a toast and still leave frames unread.
        assertEquals(0, verify(WHITE).planeReads);
        utils.setDetectorParams(builder());
        assertEquals("1:1 or 1:N ?", ShadowToast.getTextOfLatestToast());
        assertEquals(0, verify(WHITE).planeReads);
    }
}
