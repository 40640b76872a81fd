// Stand-in for the Mapbox Maps SDK, not the SDK: an androidx.startup initializer that runs after
// the common one; offline there is nothing to start, it hands back the application context.
package com.mapbox.maps.loader;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import com.mapbox.common.MapboxSDKCommonInitializer;

import java.util.Collections;
import java.util.List;

public class MapboxMapsInitializer implements Initializer<Context> {
    @NonNull
    @Override
    public Context create(@NonNull Context context) {
        return context.getApplicationContext();
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.singletonList(MapboxSDKCommonInitializer.class);
    }
}
