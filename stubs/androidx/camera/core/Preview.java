/*
 * Stand-in for CameraX, which Maven Central serves only as Android archives; a camera is a device
 * and is not rebuilt. Frames come only from a test, through ProcessCameraProvider.sendFrame.
 */
package androidx.camera.core;

public class Preview extends UseCase {
    /** Where preview frames go; the stand-in camera draws none. */
    public interface SurfaceProvider {
    }

    /** The stand-in camera sends no preview frames to the provider. */
    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }

    public static class Builder {
        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
