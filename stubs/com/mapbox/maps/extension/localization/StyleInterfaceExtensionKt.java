// Stand-in for the Mapbox Maps SDK, not the SDK: the style keeps the label locale; it draws no
// labels of its own.
package com.mapbox.maps.extension.localization;

import com.mapbox.maps.Style;

import java.util.Locale;

public final class StyleInterfaceExtensionKt {
    private StyleInterfaceExtensionKt() {
    }

    public static void localizeLabels(Style style, Locale locale) {
        style.setLabelLocale(locale);
    }
}
