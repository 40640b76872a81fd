// Stand-in for CameraX (androidx.camera), not the library: a phone with no camera reachable here.
// Binding works, nothing is captured.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;

/**
 * A plain black view: no frames arrive.
 */
public class PreviewView extends FrameLayout {
    private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {
    };
    private final MeteringPointFactory meteringPointFactory = new MeteringPointFactory();

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }

    /**
     * These points ignore the view's layout. CameraX's PreviewView maps view coordinates onto the
     * camera instead.
     */
    public MeteringPointFactory getMeteringPointFactory() {
        return meteringPointFactory;
    }
}
