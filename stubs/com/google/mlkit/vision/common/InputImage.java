/*
 * Stand-in for ML Kit's face detection, which no registry serves for a desktop build; a face-analysis
 * model is not rebuilt here. The detector finds no faces itself: it reports the faces that a test
 * has set with FaceDetection.setDetectedFaces (none otherwise), on the main thread as ML Kit does.
 */
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

public class InputImage {
    public final Bitmap bitmap;
    public final int rotationDegrees;

    private InputImage(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }

    /**
     * Takes any rotation; ML Kit throws unless it is 0, 90, 180 or 270.
     */
    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap, rotationDegrees);
    }
}
