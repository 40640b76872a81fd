// Stand-in for CameraX (androidx.camera), not the library: a phone with no camera reachable here.
// Binding works, nothing is captured.
package androidx.camera.core;

public class VideoCapture extends UseCase {

    public static class Builder {
        /**
         * The frame rate and bit rate are dropped here, unlike in CameraX, which applies them.
         */
        public Builder setVideoFrameRate(int frameRate) {
            return this;
        }

        public Builder setBitRate(int bitRate) {
            return this;
        }

        public VideoCapture build() {
            return new VideoCapture();
        }
    }
}
