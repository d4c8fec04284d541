/*
 * Stand-in for CameraX, which Maven Central serves only as Android archives; a camera is a device
 * and is not rebuilt. Frames come only from a test, through ProcessCameraProvider.sendFrame.
 */
package androidx.camera.core;

import java.util.concurrent.Executor;

public class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;

    private Executor executor;
    private Analyzer analyzer;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    /** Hands a frame to the analyzer through its executor, as the camera does. */
    public void deliver(ImageProxy image) {
        // Sent even while an earlier frame is open, unlike CameraX.
        executor.execute(() -> analyzer.analyze(image));
    }

    /** Every frame is handed on; the stand-in camera keeps no queue, whatever the options. */
    public static class Builder {
        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
