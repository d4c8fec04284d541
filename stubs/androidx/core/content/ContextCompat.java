/*
 * Stand-in for AndroidX, which Maven Central serves only as Android archives whose resources only
 * Google's Android build plugin merges. Only the members that CameraFragment calls.
 */
package androidx.core.content;

import android.content.Context;

import java.util.concurrent.Executor;

public class ContextCompat {
    public static Executor getMainExecutor(Context context) {
        return context.getMainExecutor();
    }
}
