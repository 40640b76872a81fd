// Stand-in for the Mapbox Maps SDK, not the SDK: the layer builders of the style DSL.
package com.mapbox.maps.extension.style.layers.generated

fun lineLayer(layerId: String, sourceId: String, block: LineLayer.() -> Unit): LineLayer =
    LineLayer(layerId, sourceId).apply(block)

fun skyLayer(layerId: String, block: SkyLayer.() -> Unit): SkyLayer = SkyLayer(layerId).apply(block)
