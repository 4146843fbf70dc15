/*
 * A reflective property reference to a Vector's norm; its single shared INSTANCE reads norm from
 * any receiver cast to Vector.
 */
package com.bramerel.positioning

import kotlin.jvm.internal.PropertyReference1Impl

/**
 * Property reference to [Vector.norm].
 */
internal class NormPropertyRef : PropertyReference1Impl(Vector::class.java, "norm", "getNorm()D", 0) {

    override fun get(receiver: Any?): Any? {
        return (receiver as Vector).norm
    }

    companion object {
        @JvmField
        val INSTANCE = NormPropertyRef()
    }
}
