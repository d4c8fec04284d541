/*
 * Drives a camera fragment by hand through attach, create and view creation under Robolectric. It
 * checks that the fragment binds the front camera with itself as owner and hands YUV frames to its
 * analyser, which closes them. A JPEG frame must throw off the test thread without ever reaching
 * the analyser.
 */
package camera;

import static imageconvert.YuvFrame.filled;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;

import com.AI.FaceVerify.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import imageconvert.YuvFrame;

@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {

    @Test
    public void bindsTheFrontCameraAndHandsOnYuvFrames() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CameraFragment fragment = CameraFragment.newInstance("front");
        fragment.onAttach(context);
        fragment.onCreate(null);
        assertEquals("front", fragment.param);
        List<ImageProxy> analysed = new CopyOnWriteArrayList<>();
        fragment.setAnalyzer(analysed::add);

        View root = fragment.onCreateView(LayoutInflater.from(context), null, null);
        assertTrue(root.findViewById(R.id.previewView) instanceof PreviewView);
        // Idling the main looper lets the provider setup posted there run before the binding is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        ProcessCameraProvider provider = ProcessCameraProvider.getInstance(context).get();
        assertSame(fragment, provider.owner);
        assertEquals(CameraSelector.LENS_FACING_FRONT, provider.cameraSelector.getLensFacing());

        YuvFrame frame = new YuvFrame(filled(4, 4, Color.WHITE), 0);
        provider.sendFrame(frame);
        // Frames are analysed off the test thread, so the test polls for up to five seconds for
        // the frame to be closed.
        for (int i = 0; i < 500 && !frame.closed; i++) {
            Thread.sleep(10);
        }
        assertTrue(frame.closed);
        assertEquals(List.of(frame), analysed);

        Throwable[] thrown = new Throwable[1];
        // The JPEG frame is expected to throw on a background thread, where JUnit would not see
        // the exception. A temporary default handler captures it, and the finally block restores
        // the previous handler so later tests are unaffected.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        try {
            provider.sendFrame(new YuvFrame(filled(4, 4, Color.WHITE), 0, ImageFormat.JPEG));
            for (int i = 0; i < 500 && thrown[0] == null; i++) {
                Thread.sleep(10);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertTrue(thrown[0] instanceof IllegalArgumentException);
        assertEquals(1, analysed.size());
    }
}
