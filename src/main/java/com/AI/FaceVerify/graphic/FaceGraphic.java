/*
 * Holds the latest detected face for one overlay and draws its bounding box as a green 5 px
 * outline. Calling update stores the face and asks the overlay to redraw, which postInvalidate
 * allows from a worker thread.
 */
package com.AI.FaceVerify.graphic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.mlkit.vision.face.Face;

/**
 * Draws a detected face's bounding box on its overlay.
 */
public class FaceGraphic {

    public final GraphicOverlay overlay;
    public final Paint boxPaint = new Paint();
    public volatile Face face;

    public FaceGraphic(GraphicOverlay overlay) {
        this.overlay = overlay;
        boxPaint.setColor(Color.GREEN);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(5f);
    }

    public void update(Face face) {
        this.face = face;
        overlay.postInvalidate();
    }

    public void draw(Canvas canvas) {
        // Reads the volatile field once, so a concurrent update cannot make it null between the
        // check and the draw.
        Face face = this.face;
        if (face != null) {
            canvas.drawRect(face.getBoundingBox(), boxPaint);
        }
    }
}
