/*
 * Fluent settings holder. Each setter stores one value and returns the builder for chaining, and
 * the getters hand the values to the processor that reads them. Nothing is validated here: the
 * threshold starts at 0.8, liveness detection starts off, and the bitmap, library folder, callback
 * and overlay stay null until they are set.
 */
package com.AI.FaceVerify.verify;

import android.content.Context;
import android.graphics.Bitmap;

import com.AI.FaceVerify.graphic.GraphicOverlay;

/**
 * What a caller sets a processor up with: a base bitmap for 1:1 verification or a face library
 * folder for 1:N search.
 */
public class FaceProcessBuilder {

    private final Context context;
    /**
     * Default match threshold used when setThreshold is never called. No range is enforced on it.
     */
    private float threshold = 0.8f;
    /**
     * Neither this nor faceLibrary is required by the builder itself. Choosing between 1:1 and 1:N
     * is left to whatever reads these settings.
     */
    private Bitmap baseBitmap;
    /**
     * A folder path, kept as a plain string and never checked for existence here.
     */
    private String faceLibrary;
    private boolean aliveDetect = false;
    private ProcessCallBack processCallBack;
    private GraphicOverlay graphicOverlay;

    public FaceProcessBuilder(Context context) {
        this.context = context;
    }

    public FaceProcessBuilder setThreshold(float threshold) {
        this.threshold = threshold;
        return this;
    }

    public FaceProcessBuilder setBaseBitmap(Bitmap baseBitmap) {
        this.baseBitmap = baseBitmap;
        return this;
    }

    public FaceProcessBuilder setFaceLibrary(String faceLibrary) {
        this.faceLibrary = faceLibrary;
        return this;
    }

    public FaceProcessBuilder setAliveDetect(boolean aliveDetect) {
        this.aliveDetect = aliveDetect;
        return this;
    }

    public FaceProcessBuilder setProcessCallBack(ProcessCallBack processCallBack) {
        this.processCallBack = processCallBack;
        return this;
    }

    public FaceProcessBuilder setGraphicOverlay(GraphicOverlay graphicOverlay) {
        this.graphicOverlay = graphicOverlay;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public float getThreshold() {
        return threshold;
    }

    public Bitmap getBaseBitmap() {
        return baseBitmap;
    }

    public String getFaceLibrary() {
        return faceLibrary;
    }

    public boolean isAliveDetect() {
        return aliveDetect;
    }

    public ProcessCallBack getProcessCallBack() {
        return processCallBack;
    }

    public GraphicOverlay getGraphicOverlay() {
        return graphicOverlay;
    }
}
