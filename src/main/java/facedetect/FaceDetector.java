package facedetect;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.AI.FaceVerify.utils.AiUtil;

import org.tensorflow.lite.Interpreter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import geometry.BitmapUtils;
import geometry.DetectedFace;

/**
 * Three-stage cascade face detector: a proposal net over an image pyramid, a refine net on 24x24
 * crops and an output net on 48x48 crops that also gives the five landmarks (left eye, right eye,
 * nose, left and right mouth corner).
 */
public class FaceDetector {

    public static final String PNET_FILE = "pnet.tflite";
    public static final String RNET_FILE = "rnet.tflite";
    public static final String ONET_FILE = "onet.tflite";
    /**
     * Each pyramid level is this fraction of the one before.
     */
    public static final float PYRAMID_FACTOR = 0.709f;
    /**
     * Candidates must score strictly above these.
     */
    public static final float PNET_THRESHOLD = 0.6f;
    public static final float RNET_THRESHOLD = 0.7f;
    public static final float ONET_THRESHOLD = 0.7f;

    public Interpreter pNet, rNet, oNet;

    public FaceDetector(AssetManager assetManager) throws IOException {
        Interpreter.Options options = new Interpreter.Options();
        options.setNumThreads(4);
        pNet = new Interpreter(AiUtil.loadModelFile(assetManager, PNET_FILE), options);
        rNet = new Interpreter(AiUtil.loadModelFile(assetManager, RNET_FILE), options);
        oNet = new Interpreter(AiUtil.loadModelFile(assetManager, ONET_FILE), options);
    }

    /**
     * Faces of about minFaceSize pixels or more, best first. Each lies inside the image with a
     * positive width and height, and carries its five landmarks in image coordinates.
     */
    public Vector<DetectedFace> detect(Bitmap bitmap, int minFaceSize) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Each refine stage gets squared boxes clipped to the image, so every crop is in bounds
        // and scales to size undistorted.
        Vector<DetectedFace> faces = squareInside(proposeFaces(bitmap, minFaceSize), w, h);
        faces = squareInside(refineFaces(rNet, 24, RNET_THRESHOLD, false, bitmap, faces), w, h);
        // Weaker refine-net boxes that overlap a better one by IoU above 0.7 go before the output
        // net.
        faces = suppress(faces, 0.7f, false);
        faces = squareInside(refineFaces(oNet, 48, ONET_THRESHOLD, true, bitmap, faces), w, h);
        // The output net's boxes are compared over the smaller one, so a box inside another goes.
        return suppress(faces, 0.7f, true);
    }

    /**
     * Runs the proposal net on each pyramid level, where a 12 px window stands for a face of
     * minFaceSize at the first level and grows by 1 / PYRAMID_FACTOR at each next one.
     */
    public final Vector<DetectedFace> proposeFaces(Bitmap bitmap, int minFaceSize) {
        Vector<DetectedFace> faces = new Vector<>();
        int w = bitmap.getWidth();
        // Math.max guards a minFaceSize of zero or less; minFaceSize 40 gives a first scale of
        // 0.3.
        float scale = 12f / Math.max(minFaceSize, 1);
        // Stops once the shorter side would fall below one 12 px window.
        while (Math.min(w, bitmap.getHeight()) * scale >= 12) {
            Bitmap scaled = BitmapUtils.scaleBitmap(bitmap, Math.round(w * scale));
            // Passes the ratio actually used after rounding the width, not the nominal scale.
            faces.addAll(suppress(proposeLevel(scaled, scaled.getWidth() / (float) w), 0.5f, false));
            scale *= PYRAMID_FACTOR;
        }
        // Overlaps across levels are suppressed before the box regression is applied.
        faces = suppress(faces, 0.7f, false);
        for (DetectedFace face : faces) {
            face.expand();
        }
        return faces;
    }

    /**
     * The proposal net gives, per image, a flat face score pair and a flat box regression for each
     * 12 px window at a stride of 2.
     */
    public final Vector<DetectedFace> proposeLevel(Bitmap scaled, float scale) {
        // Output grid for a 12 px window at stride 2: 100 px gives 45 cells, 13 px gives 2.
        int ow = (int) Math.ceil(scaled.getWidth() * 0.5 - 5);
        int oh = (int) Math.ceil(scaled.getHeight() * 0.5 - 5);
        float[][] prob = new float[1][oh * ow * 2];
        float[][] bias = new float[1][oh * ow * 4];
        Map<Integer, Object> outputs = new HashMap<>();
        outputs.put(0, prob);
        outputs.put(1, bias);
        pNet.runForMultipleInputsOutputs(new Object[]{new float[][][][]{AiUtil.normalizeImage(scaled)}}, outputs);
        float[][] scores = new float[oh][ow];
        BitmapUtils.fillStridedMatrix(prob[0], scores);
        float[][][] offsets = new float[oh][ow][4];
        BitmapUtils.fillTensor(bias[0], offsets);
        Vector<DetectedFace> faces = new Vector<>();
        for (int y = 0; y < oh; y++) {
            for (int x = 0; x < ow; x++) {
                if (scores[y][x] > PNET_THRESHOLD) {
                    DetectedFace face = new DetectedFace();
                    face.score = scores[y][x];
                    // Cell x covers scaled pixels 2x to 2x + 11; at scale 0.3, x = 10 maps back to
                    // 67..103.
                    face.box[0] = Math.round(x * 2 / scale);
                    face.box[1] = Math.round(y * 2 / scale);
                    face.box[2] = Math.round((x * 2 + 11) / scale);
                    face.box[3] = Math.round((y * 2 + 11) / scale);
                    face.expandRatios = offsets[y][x];
                    faces.add(face);
                }
            }
        }
        return faces;
    }

    /**
     * Runs the refine or output net on each face's crop scaled to size, keeps the faces it scores
     * above threshold and applies its box regression.
     */
    public final Vector<DetectedFace> refineFaces(Interpreter net, int size, float threshold,
                                                  boolean withLandmarks, Bitmap bitmap,
                                                  Vector<DetectedFace> faces) {
        int n = faces.size();
        // An empty list returns at once, so no net runs on a batch of zero.
        if (n == 0) {
            return faces;
        }
        float[][][][] input = new float[n][][][];
        for (int i = 0; i < n; i++) {
            Bitmap crop = BitmapUtils.cropBitmap(bitmap, faces.get(i).toRect());
            input[i] = AiUtil.normalizeImage(Bitmap.createScaledBitmap(crop, size, size, true));
        }
        float[][] prob = new float[n][2];
        float[][] bias = new float[n][4];
        float[][] points = new float[n][10];
        Map<Integer, Object> outputs = new HashMap<>();
        outputs.put(0, prob);
        outputs.put(1, bias);
        // Only the output net is given the landmark output.
        if (withLandmarks) {
            outputs.put(2, points);
        }
        net.runForMultipleInputsOutputs(new Object[]{input}, outputs);
        Vector<DetectedFace> kept = new Vector<>();
        for (int i = 0; i < n; i++) {
            if (prob[i][1] > threshold) {
                DetectedFace face = faces.get(i);
                face.score = prob[i][1];
                face.expandRatios = bias[i];
                if (withLandmarks) {
                    // Landmarks come as five x then five y, relative to the box the net was shown.
                    for (int k = 0; k < 5; k++) {
                        face.landmarks[k] = new Point(
                                face.getLeft() + Math.round(face.getWidth() * points[i][k]),
                                face.getTop() + Math.round(face.getHeight() * points[i][k + 5]));
                    }
                }
                // expand must follow the landmarks, which are placed on the box that was cropped.
                face.expand();
                kept.add(face);
            }
        }
        // Kept faces are the input objects, rescored and moved.
        return kept;
    }

    /**
     * Greedy non-maximum suppression, best score first: a face that overlaps a better one by more
     * than threshold, as intersection over union or over the smaller area, is marked suppressed,
     * and filterActive leaves it out of the faces returned.
     */
    public static Vector<DetectedFace> suppress(Vector<DetectedFace> faces, float threshold, boolean overSmaller) {
        // Sorts the caller's vector in place, best first.
        faces.sort((a, b) -> Float.compare(b.score, a.score));
        for (int i = 0; i < faces.size(); i++) {
            DetectedFace a = faces.get(i);
            // A face already suppressed suppresses nothing further.
            for (int j = i + 1; j < faces.size() && !a.suppressed; j++) {
                DetectedFace b = faces.get(j);
                // Corners are inclusive, hence the + 1: spans 0..9 and 5..14 overlap by 5.
                int iw = Math.min(a.box[2], b.box[2]) - Math.max(a.box[0], b.box[0]) + 1;
                int ih = Math.min(a.box[3], b.box[3]) - Math.max(a.box[1], b.box[1]) + 1;
                if (b.suppressed || iw <= 0 || ih <= 0) {
                    continue;
                }
                float inter = iw * ih;
                // Over the smaller area, a box wholly inside another scores 1.
                float base = overSmaller ? Math.min(a.getArea(), b.getArea()) : a.getArea() + b.getArea() - inter;
                if (inter / base > threshold) {
                    b.suppressed = true;
                }
            }
        }
        return BitmapUtils.filterActive(faces);
    }

    /**
     * Squares each box and pulls it inside the image, dropping those left too small to crop.
     */
    public static Vector<DetectedFace> squareInside(Vector<DetectedFace> faces, int w, int h) {
        Vector<DetectedFace> kept = new Vector<>();
        for (DetectedFace face : faces) {
            face.makeSquare();
            face.clipToImage(w, h);
            // Boxes outside the image, or one pixel wide or less, are dropped.
            if (!face.isOutside(w, h) && face.getWidth() > 1) {
                kept.add(face);
            }
        }
        return kept;
    }
}
