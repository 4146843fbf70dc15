/*
 * Keeps a running exponential average, and the first input is returned unchanged.
 */
package com.bramerel.positioning

class SmoothingFilter(val windowSize: Int) {
    @Volatile
    private var smoothedValue: Double? = null

    fun smooth(currentValue: Double): Double {
        // With windowSize 3, a previous value of 10 and an input of 16 give (20 + 32) / 4 = 13.
        val newValue = smoothedValue?.let {
            (it * (windowSize - 1) + currentValue * 2) / (windowSize + 1)
        } ?: currentValue

        smoothedValue = newValue

        return newValue
    }
}
