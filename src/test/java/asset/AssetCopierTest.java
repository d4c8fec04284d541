/*
 * Robolectric tests of an asynchronous asset copy. A folder asset and a single file asset must
 * arrive byte for byte, with one success reported on the main looper. A missing asset, or a folder
 * in which one file cannot be written, must produce exactly one error.
 */
package asset;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AssetCopierTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    final Context context = RuntimeEnvironment.getApplication();
    final List<String> results = new ArrayList<>();

    /**
     * Starts the copy, then polls up to 500 times at 10 ms intervals. Each pass idles the paused
     * main looper so that callbacks posted to it get to run. The loop stops once any result has
     * been recorded.
     */
    List<String> copy(String assetPath, File target) throws Exception {
        AssetCopier copier = new AssetCopier(context);
        copier.setCallback(new AssetCopier.Callback() {
            public void onSuccess() {
                // Records which thread delivered the success, so a test can require that it
                // arrived on the main looper.
                results.add(Looper.myLooper() == Looper.getMainLooper() ? "success on main" : "success");
            }

            public void onError(String info) {
                results.add("error");
            }
        });
        copier.copyAssetsAsync(assetPath, target.getPath());
        for (int i = 0; i < 500 && results.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return results;
    }

    byte[] asset(String name) throws Exception {
        try (InputStream in = context.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void copiesAFolderAndASingleAsset() throws Exception {
        // The framework's images folder: Robolectric lists the assets root with nested paths.
        File tree = new File(folder.getRoot(), "tree");
        assertEquals(List.of("success on main"), copy("images", tree));
        assertArrayEquals(asset("images/clock_font.png"), Files.readAllBytes(new File(tree, "clock_font.png").toPath()));
        assertArrayEquals(asset("images/progress_font.png"), Files.readAllBytes(new File(tree, "progress_font.png").toPath()));
        // The results list is a shared field, so it is cleared before the second copy in the same
        // test.
        results.clear();
        File single = new File(folder.getRoot(), "pnet.tflite");
        assertEquals(List.of("success on main"), copy("pnet.tflite", single));
        assertArrayEquals(asset("pnet.tflite"), Files.readAllBytes(single.toPath()));
    }

    @Test
    public void missingAssetReachesOnError() throws Exception {
        assertEquals(List.of("error"), copy("missing.tflite", new File(folder.getRoot(), "missing")));
    }

    @Test
    public void aFileThatFailsToCopyFailsTheFolder() throws Exception {
        File tree = new File(folder.getRoot(), "tree");
        // A directory sitting where one image file should be written makes that file fail. The
        // whole folder copy must then report a single error.
        assertTrue(new File(tree, "android-logo-mask.png").mkdirs());
        assertEquals(List.of("error"), copy("images", tree));
    }
}
