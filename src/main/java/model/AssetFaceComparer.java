/*
 * Builds the interpreter from the model buffer and options that the superclass constructor has
 * already loaded.
 */
package model;

import android.content.res.AssetManager;

import org.tensorflow.lite.Interpreter;

public class AssetFaceComparer extends FaceComparer {

    public AssetFaceComparer(AssetManager assetManager) {
        super(assetManager);

        interpreter = new Interpreter(modelBuffer, options);
    }
}
