/*
 * Rotates a whole bitmap so the line from landmarks[0] to landmarks[1] becomes horizontal; it
 * needs at least two non-null landmarks.
 */
package geometry;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;

public class BitmapCropper {

    public static Bitmap alignFace(Bitmap bitmap, Point[] landmarks) {
        float angle = 0;
        float x = landmarks[1].x - landmarks[0].x;
        float y = landmarks[1].y - landmarks[0].y;
        if (Math.abs(y) < 1E-7) {
            angle = 0;
        } else {
            // For (100,100) to (200,120), atan(20/100) is about 11.3 degrees, and rotating by
            // -11.3 levels the pair; the output grows to hold the rotated image.
            angle = (float) (Math.atan(y / x) * 180 / Math.PI);
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(-angle);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }
}
