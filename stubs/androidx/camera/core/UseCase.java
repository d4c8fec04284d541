/*
 * Stand-in for CameraX, which Maven Central serves only as Android archives; a camera is a device
 * and is not rebuilt. Frames come only from a test, through ProcessCameraProvider.sendFrame.
 */
package androidx.camera.core;

public abstract class UseCase {
}
