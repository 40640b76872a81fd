// Stand-in for CameraX (androidx.camera), not the library: a phone with no camera reachable here.
// Binding works, nothing is captured.
package androidx.camera.core;

public abstract class UseCase {
}
