/*
 * Holds one detected face box as [left, top, right, bottom] with inclusive edges, plus landmarks
 * and a score, and adjusts the box in place. expand applies and then clears the ratios, makeSquare
 * pads the shorter side, and clipToImage pulls the box back inside the image.
 */
package geometry;

import android.graphics.Point;
import android.graphics.Rect;

public class DetectedFace {
    public boolean suppressed;
    public int[] box;
    public float[] expandRatios;
    public Point[] landmarks;
    public float scaleFactor;
    /**
     * The detector's face score, by which overlapping faces are ranked.
     */
    public float score;

    public DetectedFace() {
        this.box = new int[4];
        this.expandRatios = new float[4];
        this.suppressed = false;
        // Five slots, each null until filled.
        this.landmarks = new Point[5];
    }

    public int getLeft() {
        return this.box[0];
    }

    public int getRight() {
        return this.box[2];
    }

    public int getTop() {
        return this.box[1];
    }

    public int getRightBound() {
        return this.box[2];
    }

    public int getWidth() {
        // Edges are inclusive, so a box from 10 to 109 is 100 wide.
        return this.box[2] - this.box[0] + 1;
    }

    public int getHeight() {
        return this.box[3] - this.box[1] + 1;
    }

    public Rect toRect() {
        final Rect rect = new Rect();
        rect.left = this.box[0];
        rect.top = this.box[1];
        rect.right = this.box[2];
        rect.bottom = this.box[3];
        return rect;
    }

    public int getArea() {
        return this.getWidth() * this.getHeight();
    }

    public void expand() {
        final int width = this.box[2] - this.box[0] + 1;
        final int height = this.box[3] - this.box[1] + 1;
        // The compound assignment truncates the float product: with width 100 and ratio -0.1,
        // box[0] goes from 10 to 0. The ratios are zeroed afterwards, so a second call changes
        // nothing.
        this.box[0] += width * this.expandRatios[0];
        this.box[1] += height * this.expandRatios[1];
        this.box[2] += width * this.expandRatios[2];
        this.box[3] += height * this.expandRatios[3];
        for (int i = 0; i < 4; ++i) {
            this.expandRatios[i] = 0.0f;
        }
    }

    public void makeSquare() {
        final int width = this.getWidth();
        final int height = this.getHeight();
        if (width > height) {
            // The odd pixel goes to the bottom or right: width 100 and height 91 moves the top up
            // 4 and the bottom down 5, giving 100 by 100.
            this.box[1] -= (width - height) / 2;
            this.box[3] += (width - height + 1) / 2;
        } else {
            this.box[0] -= (height - width) / 2;
            this.box[2] += (height - width + 1) / 2;
        }
    }

    public void clipToImage(final int imageWidth, final int imageHeight) {
        if (this.box[0] < 0 || this.box[1] < 0) {
            // Both coordinates move by the same amount, so width and height shrink equally: left
            // -5 and top -12 become 7 and 0.
            final int max = Math.max(-this.box[0], -this.box[1]);
            this.box[0] += max;
            this.box[1] += max;
        }
        if (this.box[2] >= imageWidth || this.box[3] >= imageHeight) {
            final int max2 = Math.max(this.box[2] - imageWidth + 1, this.box[3] - imageHeight + 1);
            this.box[2] -= max2;
            this.box[3] -= max2;
        }
    }

    public boolean isOutside(final int imageWidth, final int imageHeight) {
        return this.box[0] < 0 || this.box[1] < 0 || this.box[2] >= imageWidth || this.box[3] >= imageHeight;
    }
}
