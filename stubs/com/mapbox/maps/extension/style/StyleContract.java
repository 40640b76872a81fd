// Stand-in for the Mapbox Maps SDK, not the SDK.
package com.mapbox.maps.extension.style;

import com.mapbox.maps.Style;

public interface StyleContract {
    /** A style to load: its URI and what it adds to the loaded Style. */
    interface StyleExtension {
        String getStyleUri();

        void bindTo(Style style);
    }
}
