/*
 * Estimates the dominant period of a sampled signal from the strongest FFT bin with a non-zero
 * frequency.
 */
package com.bramerel.positioning

import java.util.Collections
import kotlin.math.abs
import kotlin.math.roundToLong
import kotlin.math.sqrt

import org.jtransforms.fft.DoubleFFT_1D

internal abstract class PeriodEstimator {

    companion object {
        /**
         * Transforms the signal with a full complex FFT, ranks bins by magnitude, and takes the
         * strongest bin whose frequency is non-zero. The period in samples is 1/|f|, which is then
         * divided by fs and rounded. Example: N = 100 with bin 5 strongest gives f = 0.05, a
         * period of 20 samples, and fs = 10 returns 2.
         */
        fun dominantPeriod(signal: DoubleArray, fs: Int): Int {
            val fft = DoubleFFT_1D(signal.size.toLong())
            val complex = DoubleArray(signal.size * 2)
            for (i in signal.indices) complex[i] = signal[i]
            fft.realForwardFull(complex)
            val mag = DoubleArray(signal.size)
            for (k in mag.indices) {
                val re = complex[2 * k]
                val im = complex[2 * k + 1]
                mag[k] = sqrt((re * re + im * im))
            }
            val freqBins = DoubleArray(signal.size)
            val half = signal.size / 2
            val df = 1.0 / (signal.size * 1.0)
            for (i in 0 until half) freqBins[i] = i * df
            // Upper bins get negative frequencies, so bin 95 of 100 also maps to |f| = 0.05.
            for (i in half until signal.size) freqBins[i] = (i - signal.size) * df
            val idxs = Array(mag.size) { it }
            idxs.sortWith(Collections.reverseOrder(Comparator<Int> { a, b ->
                mag[a].compareTo(
                    mag[b]
                )
            }))
            // Strongest bin with a non-zero frequency
            for (i in idxs) {
                val dominantFreq = abs(freqBins[i])
                if (dominantFreq > 0.0) {
                    val period = 1.0 / dominantFreq
                    return (period / fs).roundToLong().toInt()
                }
            }
            return 0
        }

    }

}
