package com.AI.FaceVerify.utils;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Model loading, image and embedding normalisation, and the encoding of the package check.
 */
public class AiUtil {

    /**
     * Reads an asset whole into a direct buffer, the form an Interpreter takes a model in.
     */
    public static ByteBuffer loadModelFile(AssetManager assetManager, String fileName) throws IOException {
        try (InputStream is = assetManager.open(fileName)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            // Sized to the whole asset, direct and in native byte order, as the Interpreter
            // expects of a model buffer.
            ByteBuffer model = ByteBuffer.allocateDirect(bytes.size()).order(ByteOrder.nativeOrder());
            model.put(bytes.toByteArray());
            // put leaves the position at the end; rewind so the model is read from byte 0.
            model.rewind();
            return model;
        }
    }

    /**
     * Scales each row to unit length in place; epsilon keeps an all-zero row from dividing by zero.
     */
    public static void l2Normalize(float[][] embeddings, double epsilon) {
        for (float[] row : embeddings) {
            double squareSum = 0;
            for (float v : row) {
                squareSum += v * v;
            }
            // A row of 3 and 4 has norm 5 and becomes 0.6 and 0.8; with a positive epsilon an
            // all-zero row stays zero.
            double norm = Math.sqrt(Math.max(squareSum, epsilon));
            for (int j = 0; j < row.length; j++) {
                row[j] = (float) (row[j] / norm);
            }
        }
    }

    /**
     * R, G and B of each pixel mapped from [0, 255] to about [-1, 1], as [height][width][3].
     */
    public static float[][][] normalizeImage(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        float[][][] result = new float[h][w][3];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = pixels[y * w + x];
                // Bits 16-23 are red; 0 maps to about -0.996 and 255 to about 0.996.
                result[y][x][0] = (((p >> 16) & 0xFF) - 127.5f) / 128f;
                result[y][x][1] = (((p >> 8) & 0xFF) - 127.5f) / 128f;
                result[y][x][2] = ((p & 0xFF) - 127.5f) / 128f;
            }
        }
        return result;
    }

    /**
     * The encoding that the package check applies to a package name.
     */
    public static String encode(String text) {
        // NO_WRAP keeps the result on one line with no trailing newline.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
