/*
 * Stand-in for CameraX, which Maven Central serves only as Android archives; a camera is a device
 * and is not rebuilt. Frames come only from a test, through ProcessCameraProvider.sendFrame.
 */
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.UseCase;
import androidx.fragment.app.Fragment;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    public Fragment owner;
    public CameraSelector cameraSelector;
    public final List<UseCase> useCases = new ArrayList<>();

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        // Always already done; CameraX's future may finish later.
        return Futures.immediateFuture(INSTANCE);
    }

    public void bindToLifecycle(Fragment owner, CameraSelector cameraSelector, UseCase... useCases) {
        this.owner = owner;
        this.cameraSelector = cameraSelector;
        this.useCases.addAll(Arrays.asList(useCases));
    }

    /** For tests: hands a camera frame to each bound analysis. */
    public void sendFrame(ImageProxy image) {
        for (UseCase useCase : useCases) {
            if (useCase instanceof ImageAnalysis) {
                ((ImageAnalysis) useCase).deliver(image);
            }
        }
    }
}
