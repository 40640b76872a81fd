// Stand-in for the Mapbox Maps SDK, not the SDK: the style {} DSL; +source, +layer and +terrain add
// to the builder.
package com.mapbox.maps.extension.style

import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.sources.Source
import com.mapbox.maps.extension.style.terrain.generated.Terrain

class StyleExtensionScope(styleUri: String) : StyleExtensionImpl.Builder(styleUri) {
    operator fun Source.unaryPlus() = addSource(this)
    operator fun Layer.unaryPlus() = addLayer(this)
    operator fun Terrain.unaryPlus() = setTerrain(this)
}

fun style(styleUri: String, block: StyleExtensionScope.() -> Unit): StyleContract.StyleExtension =
    StyleExtensionScope(styleUri).apply(block).build()
