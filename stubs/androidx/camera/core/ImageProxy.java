/*
 * Stand-in for CameraX, which Maven Central serves only as Android archives; a camera is a device
 * and is not rebuilt. Frames come only from a test, through ProcessCameraProvider.sendFrame.
 */
package androidx.camera.core;

import java.nio.ByteBuffer;

public interface ImageProxy extends AutoCloseable {
    int getFormat();

    int getWidth();

    int getHeight();

    PlaneProxy[] getPlanes();

    ImageInfo getImageInfo();

    @Override
    void close();

    interface PlaneProxy {
        ByteBuffer getBuffer();

        int getRowStride();

        int getPixelStride();
    }
}
