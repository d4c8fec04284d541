/*
 * Stand-in for CameraX, which Maven Central serves only as Android archives; a camera is a device
 * and is not rebuilt. Frames come only from a test, through ProcessCameraProvider.sendFrame.
 */
package androidx.camera.core;

public class CameraSelector {
    public static final int LENS_FACING_FRONT = 0;

    private final int lensFacing;

    private CameraSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }

    public int getLensFacing() {
        return lensFacing;
    }

    public static class Builder {
        /**
         * Unset means front here; CameraX would take any lens.
         */
        private int lensFacing;

        public Builder requireLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(lensFacing);
        }
    }
}
