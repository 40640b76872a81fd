// Stand-in for CameraX (androidx.camera), not the library: a phone with no camera reachable here.
// Binding works, nothing is captured.
package androidx.camera.core;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * Lists only focus, cancel and zoom-ratio calls, whereas CameraX's CameraControl also offers
 * torch, linear zoom and exposure calls.
 */
public interface CameraControl {
    ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action);

    ListenableFuture<Void> cancelFocusAndMetering();

    ListenableFuture<Void> setZoomRatio(float ratio);
}
