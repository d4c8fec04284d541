/*
 * Compares two face bitmaps with a TensorFlow Lite embedding model read from assets. The
 * constructor loads the model buffer and four-thread options, and subclasses must then create the
 * interpreter that compareFaces uses. compareFaces scales both faces to 112 px and batches them.
 * It then runs the model to get two 192-value embeddings, L2-normalizes them and turns their
 * squared distance into a score.
 */
package model;

import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.AI.FaceVerify.utils.AiUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.tensorflow.lite.Interpreter;

public abstract class FaceComparer {

    public static final String MODEL_FILE = "mfn.tflite";
    public static final int INPUT_SIZE = 112;
    public ByteBuffer modelBuffer;
    public Interpreter.Options options;
    public Interpreter interpreter;

    public FaceComparer(AssetManager assetManager) {
        loadModel(assetManager);
    }

    public void loadModel(AssetManager assetManager) {
        options = new Interpreter.Options();
        options.setNumThreads(4);
        try {
            modelBuffer = AiUtil.loadModelFile(assetManager, MODEL_FILE);
        } catch (IOException e) {
            // On failure only the stack trace is printed, and modelBuffer stays unset.
            e.printStackTrace();
        }
    }

    public float compareFaces(Bitmap face1, Bitmap face2) {
        face1 = Bitmap.createScaledBitmap(face1, INPUT_SIZE, INPUT_SIZE, true);
        face2 = Bitmap.createScaledBitmap(face2, INPUT_SIZE, INPUT_SIZE, true);
        float[][][][] faces = preprocessPair(face1, face2);
        float[][] outputs = new float[2][192];
        interpreter.run(faces, outputs);
        AiUtil.l2Normalize(outputs, 1e-10);
        return computeScore(outputs);
    }

    /**
     * Maps the squared distance between the two embeddings to a score in [0, 1].
     */
    public final float computeScore(float[][] embedding) {
        float square = 0;
        float[] part1 = embedding[0];
        float[] part2 = embedding[1];
        for (int i = 0; i < 192; i++) {
            square += Math.pow(part1[i] - part2[i], 2);
        }
        float dis, score = 0;
        // Each of the 400 thresholds from 0.01 to 4.00 that exceeds the squared distance adds
        // 0.0025. A distance of 0.505 passes 350 of them, giving 0.875, and a distance of 0 gives
        // about 1.
        for (int i = 0; i < 400; i++) {
            dis = 0.01f * (i + 1);
            if (square < dis) {
                score += 0.0025;
            }
        }
        return score;
    }

    public final float[][][][] preprocessPair(Bitmap face1, Bitmap face2) {
        Bitmap[] bitmaps = {face1, face2};
        int[] shape = {2, INPUT_SIZE, INPUT_SIZE, 3};
        float[][][][] result = new float[shape[0]][shape[1]][shape[2]][shape[3]];
        for (int i = 0; i < shape[0]; i++) {
            // Each batch slot is replaced by the array AiUtil.normalizeImage returns for that
            // bitmap.
            result[i] = AiUtil.normalizeImage(bitmaps[i]);
        }
        return result;
    }

}
