/*
 * Keeps a list of face graphics that camera-side code adds or clears and the UI thread draws.
 * Every access to the list inside this class locks on it. Each change requests a redraw through
 * postInvalidate, so changes may come from a worker thread.
 */
package com.AI.FaceVerify.graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that a caller lays over the camera preview; it draws the graphics it holds.
 */
public class GraphicOverlay extends View {

    public final List<FaceGraphic> graphics = new ArrayList<>();

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clear() {
        synchronized (graphics) {
            graphics.clear();
        }
        postInvalidate();
    }

    public void add(FaceGraphic graphic) {
        synchronized (graphics) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Holding the lock while iterating stops an add or clear on another thread from changing
        // the list during the loop.
        synchronized (graphics) {
            for (FaceGraphic graphic : graphics) {
                graphic.draw(canvas);
            }
        }
    }
}
