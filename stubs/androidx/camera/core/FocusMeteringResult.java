// Stand-in for CameraX (androidx.camera), not the library: a phone with no camera reachable here.
// Binding works, nothing is captured.
package androidx.camera.core;

public class FocusMeteringResult {
    private final boolean focusSuccessful;

    FocusMeteringResult(boolean focusSuccessful) {
        this.focusSuccessful = focusSuccessful;
    }

    public boolean isFocusSuccessful() {
        return focusSuccessful;
    }
}
