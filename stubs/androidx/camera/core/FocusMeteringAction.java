// Stand-in for CameraX (androidx.camera), not the library: a phone with no camera reachable here.
// Binding works, nothing is captured.
package androidx.camera.core;

import java.util.concurrent.TimeUnit;

/**
 * The builder drops its point, flags and auto-cancel duration and builds an action holding
 * nothing. In CameraX these set what is focused, which modes run and when focusing cancels itself.
 */
public class FocusMeteringAction {
    public static final int FLAG_AF = 1;

    public static class Builder {
        public Builder(MeteringPoint point, int flags) {
        }

        public Builder setAutoCancelDuration(long duration, TimeUnit unit) {
            return this;
        }

        public FocusMeteringAction build() {
            return new FocusMeteringAction();
        }
    }
}
