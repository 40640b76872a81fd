// Stand-in for CameraX (androidx.camera), not the library: a phone with no camera reachable here.
// Binding works, nothing is captured.
package androidx.camera.core.impl.utils.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public class CameraXExecutors {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Executor mainThreadExecutor() {
        return MAIN::post;
    }
}
