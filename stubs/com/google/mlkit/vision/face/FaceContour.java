/*
 * Stand-in for ML Kit's face detection, which no registry serves for a desktop build; a face-analysis
 * model is not rebuilt here. The detector finds no faces itself: it reports the faces that a test
 * has set with FaceDetection.setDetectedFaces (none otherwise), on the main thread as ML Kit does.
 */
package com.google.mlkit.vision.face;

import android.graphics.PointF;

import java.util.List;

public class FaceContour {
    public static final int LEFT_EYE = 6;
    public static final int UPPER_LIP_BOTTOM = 9;
    public static final int LOWER_LIP_TOP = 10;

    private final int type;
    private final List<PointF> points;

    /**
     * Public only here; in ML Kit, only the detector builds contours.
     */
    public FaceContour(int type, List<PointF> points) {
        this.type = type;
        this.points = points;
    }

    public int getFaceContourType() {
        return type;
    }

    public List<PointF> getPoints() {
        return points;
    }
}
