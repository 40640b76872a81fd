// Stand-in for the Mapbox Maps SDK, not the SDK: the source builders of the style DSL.
package com.mapbox.maps.extension.style.sources.generated

fun geoJsonSource(id: String, block: GeoJsonSource.Builder.() -> Unit): GeoJsonSource =
    GeoJsonSource.Builder(id).apply(block).build()

fun rasterDemSource(id: String, block: RasterDemSource.Builder.() -> Unit): RasterDemSource =
    RasterDemSource.Builder(id).apply(block).build()
