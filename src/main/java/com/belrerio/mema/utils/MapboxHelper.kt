/*
 * Builds Mapbox style extensions that all share one 3D setup: a raster DEM source named
 * "mapbox-dem", terrain drawn from it at 1.5x exaggeration, and an atmosphere sky layer. The
 * createStyle overloads differ only in what they add on top: nothing, a single-color route line,
 * or a route colored by the gradient from getGradient, with both routes built as a GeoJSON
 * LineString over the given points. createCurStyle adds the same terrain and sky to a builder the
 * caller has already started. Each method only returns a style description, and the caller loads
 * it into a map.
 */
package com.belrerio.mema.utils

import com.mapbox.geojson.Feature
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.maps.extension.style.StyleContract
import com.mapbox.maps.extension.style.StyleExtensionImpl
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.layers.generated.skyLayer
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.extension.style.layers.properties.generated.SkyType
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.extension.style.sources.generated.rasterDemSource
import com.mapbox.maps.extension.style.style
import com.mapbox.maps.extension.style.terrain.generated.terrain
import com.belrerio.mema.bean.SpeedLine

class MapboxHelper {

    // 创建风格并添加 3D 地形和天空效果
    fun createStyle(style: String): StyleContract.StyleExtension {
        return style(style) {
            // 添加 DEM 数据源
            +rasterDemSource("mapbox-dem") {
                url("mapbox://mapbox.mapbox-terrain-dem-v1")
                tileSize(514)
                // This overload and createCurStyle allow DEM tiles up to zoom 22, while both line
                // overloads stop at zoom 14.
                maxzoom(22L)
            }
            // 设置地形
            +terrain("mapbox-dem") { exaggeration(1.5) }
            // 添加天空效果
            +skyLayer("sky") {
                skyType(SkyType.ATMOSPHERE)
                // The sun position is [azimuth, polar angle] in degrees, so a polar angle of 0
                // puts the sun straight overhead.
                skyAtmosphereSun(listOf(0.0, 0.0))
                skyAtmosphereSunIntensity(15.0)
            }
        }
    }

    // 创建风格并添加线条
    fun createStyle(POINTS: List<Point>, style: String, lineColor: Int): StyleContract.StyleExtension =
        style(style) {
            // 添加 DEM 数据源
            +rasterDemSource("mapbox-dem") {
                url("mapbox://mapbox.mapbox-terrain-dem-v1")
                tileSize(514)
                maxzoom(14L)
            }
            // 设置地形
            +terrain("mapbox-dem") { exaggeration(1.5) }
            // 添加天空效果
            +skyLayer("sky") {
                skyType(SkyType.ATMOSPHERE)
                skyAtmosphereSun(listOf(0.0, 0.0))
                skyAtmosphereSunIntensity(15.0)
            }
            // 添加线条数据源
            +geoJsonSource("line_source_id") {
                // Points are in longitude, latitude order and are joined in list order into one
                // line feature.
                feature(Feature.fromGeometry(LineString.fromLngLats(POINTS)))
                lineMetrics(true)
            }
            // 添加线条图层
            +lineLayer("line_layer_id", "line_source_id") {
                lineCap(LineCap.ROUND)
                lineJoin(LineJoin.ROUND)
                lineWidth(4.0)
                lineColor(lineColor)
            }
        }

    // 创建风格并添加渐变线条
    fun createStyle(POINTS: List<Point>, style: String, speedLineList: List<SpeedLine>): StyleContract.StyleExtension =
        style(style) {
            // 添加 DEM 数据源
            +rasterDemSource("mapbox-dem") {
                url("mapbox://mapbox.mapbox-terrain-dem-v1")
                tileSize(514)
                maxzoom(14L)
            }
            // 设置地形
            +terrain("mapbox-dem") { exaggeration(1.5) }
            // 添加天空效果
            +skyLayer("sky") {
                skyType(SkyType.ATMOSPHERE)
                skyAtmosphereSun(listOf(0.0, 0.0))
                skyAtmosphereSunIntensity(15.0)
            }
            // 添加线条数据源
            +geoJsonSource("line_source_id") {
                feature(Feature.fromGeometry(LineString.fromLngLats(POINTS)))
                // lineMetrics must be on for the line-progress value that getGradient interpolates
                // over, or the gradient is not drawn.
                lineMetrics(true)
            }
            // 添加渐变线条图层
            +lineLayer("line_layer_id", "line_source_id") {
                lineCap(LineCap.ROUND)
                lineJoin(LineJoin.ROUND)
                lineWidth(4.0)
                lineGradient(getGradient(speedLineList))
            }
        }

    // 根据速度线段生成渐变表达式
    fun getGradient(speedLineList: List<SpeedLine>): Expression {
        // Produces ["interpolate", ["linear"], ["line-progress"], p0, rgb0, p1, rgb1, ...].
        // line-progress runs from 0 at the line's start to 1 at its end. For example, stops (0.0,
        // red) and (1.0, blue) give a purple color at 0.5.
        val builder = Expression.ExpressionBuilder("interpolate")
            .addArgument(Expression.linear())
        builder.lineProgress()
        // Stops are added in list order without sorting. The style spec requires at least one
        // stop, with progress strictly ascending.
        speedLineList.forEach {
            builder.stop {
                literal(it.progress)
                rgb(it.red, it.green, it.blue)
            }
        }
        return builder.build()
    }

    // 为传入的构建器添加 3D 地形和天空效果并构建风格
    fun createCurStyle(builder: StyleExtensionImpl.Builder): StyleContract.StyleExtension {
        // Changes the caller's builder in place, so a second call on the same builder adds another
        // "mapbox-dem" source and "sky" layer under the same ids.
        builder.addSource(rasterDemSource("mapbox-dem") {
            url("mapbox://mapbox.mapbox-terrain-dem-v1")
            tileSize(514)
            maxzoom(22L)
        })
        // The terrain names the DEM source by id, so it relies on the source added above.
        builder.setTerrain(terrain("mapbox-dem") { exaggeration(1.5) })
        builder.addLayer(skyLayer("sky") {
            skyType(SkyType.ATMOSPHERE)
            skyAtmosphereSun(listOf(0.0, 0.0))
            skyAtmosphereSunIntensity(15.0)
        })
        return builder.build()
    }
}
