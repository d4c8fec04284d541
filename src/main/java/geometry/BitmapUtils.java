/*
 * Static helpers for bitmaps and model output: drawing face boxes and landmarks, cropping,
 * expanding and scaling, dropping suppressed faces, and reshaping flat float arrays into matrices,
 * tensors or transposed layouts. The methods are independent of each other. The drawing helpers
 * paint onto the bitmap they receive, so it must be mutable; copyBitmap produces a mutable copy.
 */
package geometry;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import java.util.Vector;

public class BitmapUtils {

    public static Bitmap copyBitmap(Bitmap bitmap) {
        // Passing true makes the copy mutable, so the drawing helpers can paint on it.
        return bitmap.copy(bitmap.getConfig(), true);
    }

    public static void drawRectOutline(
            Bitmap bitmap, Rect rect, int strokeWidth) {
        // A Canvas needs a mutable bitmap; an immutable one throws here, and the error is only
        // logged, so nothing is drawn.
        try {
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.rgb(255, 0, 0));
            paint.setStrokeWidth(strokeWidth);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(rect, paint);
        } catch (Exception e) {
            Log.i("Utils", "[*] error" + e);
        }
    }

    public static void drawPoints(
            final Bitmap bitmap, final Point[] points, final int strokeWidth) {
        for (int i = 0; i < points.length; i++) {
            Point point = points[i];
            // Each landmark becomes a 2x2 box around it: point (10,20) gives rect (9,19,11,21).
            drawRectOutline(
                    bitmap,
                    new Rect(
                            point.x - 1,
                            point.y - 1,
                            point.x + 1,
                            point.y + 1
                    ),
                    strokeWidth
            );
        }
    }

    public static void drawFace(
            Bitmap bitmap, DetectedFace detectedFace, int strokeWidth) {
        drawRectOutline(bitmap, detectedFace.toRect(), strokeWidth);
        drawPoints(bitmap, detectedFace.landmarks, strokeWidth);
    }

    /**
     * Transposes, in place, an m by n grid whose cells hold c values, moving cell (i,j) to (j,i).
     * With m=2, n=3, c=1, [a b c d e f] becomes [a d b e c f]. The copy comes first because the
     * writes overwrite source values that have not been read yet. data must hold at least m*n*c
     * values.
     */
    public static void transposeData(float[] data, int m, int n, int c) {
        float[] tmp = new float[m * n * c];
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = data[i];
        }
        for (int i = 0; i < m; i++) {
            for (int j = 0; j < n; j++) {
                for (int k = 0; k < c; k++) {
                    data[(j * m + i) * c + k] = tmp[(i * n + j) * c + k];
                }
            }
        }
    }

    /**
     * Fills row by row, taking the row count from matrix.length and the column count from the
     * first row, so rows must all be that long. vec needs at least rows*cols values.
     */
    public static void fillMatrix(float[] vec, float[][] matrix) {
        int idx = 0;
        for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < matrix[0].length; j++) {
                matrix[i][j] = vec[idx++];
            }
        }
    }

    public static void fillTensor(float[] vec, float[][][] tensor) {
        int idx = 0;
        for (int i = 0; i < tensor.length; i++) {
            for (int j = 0; j < tensor[0].length; j++) {
                for (int k = 0; k < tensor[0][0].length; k++) {
                    tensor[i][j][k] = vec[idx++];
                }
            }
        }
    }

    /**
     * Reads only odd indices, the second value of each pair: element number idx comes from
     * vec[2*idx+1]. With two columns, matrix[0][1] = vec[3].
     */
    public static void fillStridedMatrix(float[] vec, float[][] matrix) {
        int idx = 0;
        for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < matrix[0].length; j++) {
                matrix[i][j] = vec[idx++ * 2 + 1];
            }
        }

    }

    /**
     * Two passes: count first to size the array exactly, then fill. Suppressed faces are left out.
     */
    public static Rect[] toRects(Vector<DetectedFace> detectedFaces) {
        int j = 0;
        for (int i = 0; i < detectedFaces.size(); i++) {
            if (!detectedFaces.get(i).suppressed) {
                j++;
            }
        }
        Rect[] rects = new Rect[j];
        j = 0;
        for (int i = 0; i < detectedFaces.size(); i++) {
            if (!detectedFaces.get(i).suppressed) {
                rects[j++] = detectedFaces.get(i).toRect();
            }
        }
        return rects;
    }

    /**
     * Keeps the faces not suppressed, in their original order.
     */
    public static Vector<DetectedFace> filterActive(Vector<DetectedFace> detectedFaces) {
        Vector<DetectedFace> faces = new Vector<>();
        for (int i = 0; i < detectedFaces.size(); i++) {
            if (!detectedFaces.get(i).suppressed) {
                faces.addElement(detectedFaces.get(i));
            }
        }
        return faces;
    }

    /**
     * Width and height come from right-left and bottom-top; a rect reaching outside the bitmap
     * makes createBitmap throw.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
        int x = rect.left;
        int y = rect.top;
        int w = rect.right - x;
        int h = rect.bottom - y;
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }

    /**
     * Grows the rect by delta on each side, clamped to the bitmap. With width 100, right 95 and
     * delta 10, right becomes 99, so a later crop stays inside.
     */
    public static void expandRect(Bitmap bitmap, Rect rect, int delta) {
        rect.left = Math.max(0, rect.left - delta);
        rect.right = Math.min(bitmap.getWidth() - 1, rect.right + delta);
        rect.top = Math.max(0, rect.top - delta);
        rect.bottom = Math.min(bitmap.getHeight() - 1, rect.bottom + delta);
    }

    public static void logPixel(int p) {
        // Unpacks the 8-bit red, green and blue channels of a packed ARGB int; alpha is ignored.
        int r = (p >> 16) & 0xFF;
        int g = (p >> 8) & 0xFF;
        int b = (p) & 0xFF;
        String str = "[*]Pixel:R" + r + "G:" + g + " B:" + b;
        Log.i("MainActivity", str);
    }

    /**
     * Both axes use the width factor, so the aspect ratio is kept: 640x480 with newWidth 320 gives
     * 0.5 and 320x240. The final true turns on filtering while scaling.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int newWidth) {
        int height = origin.getHeight();
        int width = origin.getWidth();
        float scaleWidth = (float) newWidth / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
    }
}
