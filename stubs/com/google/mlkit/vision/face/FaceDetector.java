/*
 * Stand-in for ML Kit's face detection, which no registry serves for a desktop build; a face-analysis
 * model is not rebuilt here. The detector finds no faces itself: it reports the faces that a test
 * has set with FaceDetection.setDetectedFaces (none otherwise), on the main thread as ML Kit does.
 */
package com.google.mlkit.vision.face;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;

import java.util.List;

public class FaceDetector {

    public Task<List<Face>> process(InputImage image) {
        Task<List<Face>> task = new Task<>();
        // Read at call time, so a later setDetectedFaces leaves this result unchanged.
        List<Face> faces = FaceDetection.detectedFaces;
        new Handler(Looper.getMainLooper()).post(() -> task.setResult(faces));
        return task;
    }

    /** Releases the client; the stand-in holds no model or native memory to free. */
    public void close() {
    }
}
