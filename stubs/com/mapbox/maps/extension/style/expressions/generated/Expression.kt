// Stand-in for the Mapbox Maps SDK, not the SDK: a style expression kept as nested lists
// [operator, arguments...], e.g. ["interpolate", ["linear"], ["line-progress"], 0.0, ["rgb", r, g, b], ...].
package com.mapbox.maps.extension.style.expressions.generated

import com.mapbox.bindgen.Value

class Expression(contents: List<Any>) : Value(contents) {
    class ExpressionBuilder(private val operator: String) {
        private val arguments = mutableListOf<Any>()

        fun addArgument(value: Any): ExpressionBuilder {
            arguments.add(if (value is Value) value.contents else value)
            return this
        }

        fun lineProgress(): ExpressionBuilder = addArgument(listOf("line-progress"))

        fun literal(value: Number): ExpressionBuilder = addArgument(value.toDouble())

        fun rgb(red: Number, green: Number, blue: Number): ExpressionBuilder =
            addArgument(listOf("rgb", red.toDouble(), green.toDouble(), blue.toDouble()))

        /** An interpolation stop: its input then its output, added to this expression. */
        fun stop(block: ExpressionBuilder.() -> Unit): ExpressionBuilder = apply(block)

        fun build(): Expression = Expression(listOf<Any>(operator) + arguments)
    }

    companion object {
        fun linear(): Expression = Expression(listOf("linear"))
    }
}
