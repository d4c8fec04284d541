/*
 * Stand-in for TensorFlow Lite's Interpreter. The served runtime is native Android code that does
 * not load on a desktop JVM, and running real models would outgrow all its callers, so this runs no
 * model. It fills every float output from the input alone, by one fixed rule that knows nothing of
 * faces: for each batch entry (the first dimension), that entry's input values, flattened, are cut
 * into as many equal runs as the entry's output has values, and each output value is the mean of
 * its run. Identical inputs give identical outputs, and outputs follow the pixels.
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Interpreter {

    public static class Options {
        /** The stand-in runs on the caller's thread, whatever the count. */
        public Options setNumThreads(int numThreads) {
            return this;
        }
    }

    /**
     * Accepts any non-null buffer without reading it; TensorFlow Lite throws on one that is not a
     * valid model.
     */
    public Interpreter(ByteBuffer model, Options options) {
        if (model == null) {
            throw new IllegalArgumentException("Model ByteBuffer should not be null");
        }
    }

    public void run(Object input, Object output) {
        runForMultipleInputsOutputs(new Object[]{input}, Collections.singletonMap(0, output));
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        // Reads only the first input, and only nested float arrays, unlike TensorFlow Lite.
        Object[] inputBatch = (Object[]) inputs[0];
        for (Object output : outputs.values()) {
            Object[] outputBatch = (Object[]) output;
            for (int b = 0; b < outputBatch.length; b++) {
                List<Float> values = new ArrayList<>();
                flatten(inputBatch[b], values);
                int count = count(outputBatch[b]);
                float[] means = new float[count];
                for (int k = 0; k < count; k++) {
                    int from = (int) ((long) k * values.size() / count);
                    int to = Math.max(from + 1, (int) ((long) (k + 1) * values.size() / count));
                    float sum = 0;
                    for (int i = from; i < to; i++) {
                        sum += values.get(i);
                    }
                    means[k] = sum / (to - from);
                }
                fill(outputBatch[b], means, new int[]{0});
            }
        }
    }

    private static void flatten(Object array, List<Float> values) {
        if (array instanceof float[]) {
            for (float v : (float[]) array) {
                values.add(v);
            }
        } else {
            for (Object inner : (Object[]) array) {
                flatten(inner, values);
            }
        }
    }

    private static int count(Object array) {
        if (array instanceof float[]) {
            return ((float[]) array).length;
        }
        int count = 0;
        for (Object inner : (Object[]) array) {
            count += count(inner);
        }
        return count;
    }

    private static void fill(Object array, float[] means, int[] next) {
        if (array instanceof float[]) {
            float[] values = (float[]) array;
            for (int i = 0; i < values.length; i++) {
                values[i] = means[next[0]++];
            }
        } else {
            for (Object inner : (Object[]) array) {
                fill(inner, means, next);
            }
        }
    }
}
