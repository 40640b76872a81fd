// Stand-in for the Mapbox Maps SDK, not the SDK: the terrain builder of the style DSL.
package com.mapbox.maps.extension.style.terrain.generated

fun terrain(sourceId: String, block: Terrain.() -> Unit): Terrain = Terrain(sourceId).apply(block)
