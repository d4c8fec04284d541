/*
 * Stand-in for ML Kit's face detection, which no registry serves for a desktop build; a face-analysis
 * model is not rebuilt here. The detector finds no faces itself: it reports the faces that a test
 * has set with FaceDetection.setDetectedFaces (none otherwise), on the main thread as ML Kit does.
 */
package com.google.mlkit.vision.face;

import android.graphics.Rect;

import java.util.List;

public class Face {
    private final Rect boundingBox;
    private final List<FaceContour> contours;
    private final List<FaceLandmark> landmarks;
    private final Float smilingProbability, leftEyeOpenProbability, rightEyeOpenProbability;
    private final float eulerX, eulerY, eulerZ;
    private final Integer trackingId;

    /**
     * ML Kit offers no public constructor; this one lets tests build faces. A null list makes the
     * lookups throw.
     */
    public Face(Rect boundingBox, List<FaceContour> contours, List<FaceLandmark> landmarks,
                Float smilingProbability, Float leftEyeOpenProbability, Float rightEyeOpenProbability,
                float eulerX, float eulerY, float eulerZ, Integer trackingId) {
        this.boundingBox = boundingBox;
        this.contours = contours;
        this.landmarks = landmarks;
        this.smilingProbability = smilingProbability;
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
        this.eulerX = eulerX;
        this.eulerY = eulerY;
        this.eulerZ = eulerZ;
        this.trackingId = trackingId;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public List<FaceContour> getAllContours() {
        return contours;
    }

    public FaceContour getContour(int type) {
        for (FaceContour contour : contours) {
            if (contour.getFaceContourType() == type) {
                return contour;
            }
        }
        return null;
    }

    public FaceLandmark getLandmark(int type) {
        for (FaceLandmark landmark : landmarks) {
            if (landmark.getLandmarkType() == type) {
                return landmark;
            }
        }
        return null;
    }

    public Float getSmilingProbability() {
        return smilingProbability;
    }

    public Float getLeftEyeOpenProbability() {
        return leftEyeOpenProbability;
    }

    public Float getRightEyeOpenProbability() {
        return rightEyeOpenProbability;
    }

    public float getHeadEulerAngleX() {
        return eulerX;
    }

    public float getHeadEulerAngleY() {
        return eulerY;
    }

    public float getHeadEulerAngleZ() {
        return eulerZ;
    }

    public Integer getTrackingId() {
        return trackingId;
    }
}
