// Stand-in for CameraX (androidx.camera), not the library: a phone with no camera reachable here.
// Binding works, nothing is captured.
package androidx.camera.core;

public class Preview extends UseCase {

    public interface SurfaceProvider {
    }

    /**
     * No frames ever reach the provider.
     */
    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }

    public static class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
