// Stand-in for the Mapbox Maps SDK (common module), not the SDK: an androidx.startup initializer;
// offline there is nothing to start, it hands back the application context.
package com.mapbox.common;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

public class MapboxSDKCommonInitializer implements Initializer<Context> {
    @NonNull
    @Override
    public Context create(@NonNull Context context) {
        return context.getApplicationContext();
    }

    @NonNull
    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
