/*
 * Test double for the process callback. It appends every report, in arrival order, to a public
 * list for each method, so tests can assert on the exact sequence.
 */
package com.AI.FaceVerify.verify;

import java.util.ArrayList;
import java.util.List;

/**
 * Records what a processor reports.
 */
public class CallbackRecorder implements ProcessCallBack {
    public final List<Boolean> completed = new ArrayList<>();
    public final List<Integer> tips = new ArrayList<>();
    public final List<String> similar = new ArrayList<>();

    public void onCompleted(boolean isMatched) {
        completed.add(isMatched);
    }

    public void onProcessTips(int actionCode) {
        tips.add(actionCode);
    }

    public void onMostSimilar(String path) {
        similar.add(path);
    }
}
