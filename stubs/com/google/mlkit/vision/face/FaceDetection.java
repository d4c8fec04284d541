/*
 * Stand-in for ML Kit's face detection, which no registry serves for a desktop build; a face-analysis
 * model is not rebuilt here. The detector finds no faces itself: it reports the faces that a test
 * has set with FaceDetection.setDetectedFaces (none otherwise), on the main thread as ML Kit does.
 */
package com.google.mlkit.vision.face;

import java.util.ArrayList;
import java.util.List;

public class FaceDetection {
    static volatile List<Face> detectedFaces = new ArrayList<>();

    /**
     * Ignores the options; every client reports the same faces.
     */
    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector();
    }

    /** For tests: the faces that every client reports from now on. */
    public static void setDetectedFaces(List<Face> faces) {
        detectedFaces = new ArrayList<>(faces);
    }
}
