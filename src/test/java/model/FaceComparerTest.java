/*
 * Tests two FaceComparer implementations, AssetFaceComparer and FaceCompareModelB, on assets from
 * the Robolectric application, and tests the mapping from embedding distance to score.
 */
package model;

import static imageconvert.YuvFrame.filled;
import static imageconvert.YuvFrame.topDark;
import static org.junit.Assert.*;

import android.content.res.AssetManager;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceComparerTest {
    final AssetManager assets = RuntimeEnvironment.getApplication().getAssets();

    @Test
    public void sameFaceScoresOneAndAnotherLess() {
        for (FaceComparer comparer : new FaceComparer[]{new AssetFaceComparer(assets), new FaceCompareModelB(assets)}) {
            // Identical white faces score 1 even at different sizes, 80 by 90 against 112 by 112.
            assertEquals(1f, comparer.compareFaces(filled(80, 90, Color.WHITE), filled(112, 112, Color.WHITE)), 1e-6);
            // A face dark over its top half must score below 0.8 against a white one.
            assertTrue(comparer.compareFaces(filled(112, 112, Color.WHITE), topDark(112, 112, 56)) < 0.8f);
        }
    }

    @Test
    public void computeScoreMapsTheSquaredDistance() {
        FaceComparer comparer = new AssetFaceComparer(assets);
        // Two 192-value embeddings: equal ones give 1, a squared distance of 1 gives 0.75, and 4
        // gives 0, points that fit one minus a quarter of the squared distance.
        assertEquals(1f, comparer.computeScore(new float[2][192]), 1e-3);
        float[][] apart = new float[2][192];
        apart[0][0] = 1;
        assertEquals(0.75f, comparer.computeScore(apart), 1e-3);
        apart[0][0] = 2;
        assertEquals(0f, comparer.computeScore(apart), 1e-6);
    }
}
