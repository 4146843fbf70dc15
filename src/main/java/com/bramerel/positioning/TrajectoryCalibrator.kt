/*
 * Estimates a step length and its spread from accelerometer and attitude readings. calibrate pairs
 * each acceleration with the attitude sample before it and projects each pair to one value. It
 * smooths that signal with a moving average sized by PeriodEstimator, splits it at sign changes
 * and fits a sine-shaped half-wave to each piece. The fitted extremes become step candidates, and
 * weak candidates are merged into their neighbours. Eighteen of the 20 largest candidates go to
 * summarizeCalibration, which maps their amplitudes through a fixed linear formula; fewer than 20
 * raise IllegalArgumentException.
 */
package com.bramerel.positioning

import android.content.Context
import com.google.common.collect.ImmutableList
import java.util.Comparator
import java.util.stream.Collectors
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin
import kotlin.math.sqrt

class TrajectoryCalibrator(val context: Context) {
    companion object {
        /**
         * Inclusive at both ends, so a sample timed exactly at a crossing belongs to both
         * neighbouring half-waves.
         */
        private fun isWithinSegment(start: ZeroPoint, end: ZeroPoint, point: LinearNorm) =
            point.timestamp in (start.timestamp .. end.timestamp)
    }
    /**
     * Estimates the step length and its spread from accelerometer and attitude readings.
     *
     * @return calibration result of [StepLengthEstimationResult]
     */
    fun calibrate(
        accelerometerReadings: List<AccelerometerReading>,
        attitudeReadings: List<AttitudeReading>,
        clusterLengthMeter: Double
    ): StepLengthEstimationResult {
        val accelerations = ImmutableList.copyOf(accelerometerReadings)
        val gravities = ImmutableList.copyOf(attitudeReadings)

        val syncedAccAndGravityList = mutableListOf<SyncedAccAndGravity>()

        var accIndex = 0
        // Pairs each acceleration with the attitude sample that opens its interval [t_g, t_g+1).
        // accIndex carries over between intervals, so each reading is visited once and both lists
        // must be in time order. With attitudes at 0, 10 and 20 and accelerations at 5, 12 and 25,
        // 5 pairs with 0 and 12 with 10; 25 lies past the last interval and is dropped, as is any
        // reading before the first attitude.
        for (gIndex in 0 until gravities.size - 1) {
            val accT1 = gravities[gIndex].timestamp
            val accXYZ1 = gravities[gIndex].values

            val accT2 = gravities[gIndex + 1].timestamp

            while (accIndex < accelerations.size) {
                val gravityT = accelerations[accIndex].scannedTimestamp
                val gravityXYZ = accelerations[accIndex].values

                if (gravityT >= accT1) {
                    if (gravityT < accT2) {
                        syncedAccAndGravityList.add(
                            SyncedAccAndGravity(
                                gravityXYZ,
                                accXYZ1,
                                gravityT
                            )
                        )
                    } else {
                        // accIndex is left unchanged so this reading is tested again against the
                        // next attitude interval.
                        break
                    }
                }

                accIndex += 1
            }
        }
        // Project the paired readings onto the direction of the attitude vector
        val listOfMagnitude = mutableListOf<LinearNorm>()
        // Destructuring puts the acceleration values in gValues and the attitude values in
        // accValues. The result is therefore a·(a − g)/|a|, the component of attitude minus
        // acceleration along the attitude direction. Attitude (0, 0, 9.8) with acceleration (0, 0,
        // 10.8) gives −9.8/9.8 = −1.0.
        for (synced in syncedAccAndGravityList) {
            val (gValues, accValues, timestamp) = synced
            val norm1 = accValues[0] * (accValues[0] - gValues[0]) +
                    accValues[1] * (accValues[1] - gValues[1]) +
                    accValues[2] * (accValues[2] - gValues[2])
            val norm2 = sqrt(
                (accValues[0] * accValues[0] +
                        accValues[1] * accValues[1] +
                        accValues[2] * accValues[2]).toDouble()
            )
            listOfMagnitude.add(
                LinearNorm(
                    norm1 / norm2,
                    timestamp
                )
            )
        }

        val mean = listOfMagnitude.stream().map { it.norm }.mapToDouble { it }.toArray()
        val estimateWindow = PeriodEstimator.dominantPeriod(mean, 4)

        // Exponential moving average over the estimated window
        val smoothingSequence = mutableListOf<LinearNorm>()
        var ma1: Double? = null
        for (magnitude in listOfMagnitude) {
            val smoothedOutput = magnitude.norm
            val timestamp = magnitude.timestamp

            // The first sample seeds the average. After that, ma = (ma·(N−1) + 2x)/(N+1), where N
            // is the estimated window. With N = 3, ma = 1 and x = 3, this gives (2 + 6)/4 = 2.
            ma1 = if (ma1 == null) {
                smoothedOutput
            } else {
                val previousMa1 = ma1

                ((previousMa1 * (estimateWindow - 1.0)) + (2 * smoothedOutput)) / (estimateWindow + 1.0)
            }

            smoothingSequence.add(
                LinearNorm(
                    ma1,
                    timestamp
                )
            )
        }

        /* Zero crossings of the smoothed sequence */
        val listOfCrossZeroPoints = mutableListOf<ZeroPoint>()
        for (k in 1 until smoothingSequence.size) {
            val lastSmoothedOutputK1 = smoothingSequence[k - 1].norm
            val lastTimestampK1 = smoothingSequence[k - 1].timestamp
            val smoothedOutputK = smoothingSequence[k].norm
            val timestampK = smoothingSequence[k].timestamp

            // A product at or below zero marks a sign change or a touch of zero. Two equal zeros
            // also count, and they count as UP. The crossing time is the integer midpoint, so
            // samples at 100 and 105 give 102.
            if (lastSmoothedOutputK1 * smoothedOutputK <= 0.0) {
                // rising crossing
                if (smoothedOutputK >= lastSmoothedOutputK1) {
                    listOfCrossZeroPoints.add(
                        ZeroPoint(
                            (timestampK + lastTimestampK1) / 2,
                            SlopeDirection.UP
                        )
                    )
                } else {
                    // falling crossing
                    listOfCrossZeroPoints.add(
                        ZeroPoint(
                            (timestampK + lastTimestampK1) / 2,
                            SlopeDirection.DOWN
                        )
                    )
                }
            }
        }

        /* Sine fitting between consecutive zero crossings */
        val rawDataToFit = smoothingSequence

        val smoothingZeroAndCrossDataToFit = listOfCrossZeroPoints

        val sineFitting = mutableListOf<LinearNorm>()
        val s1 = mutableListOf<Int>()
        // Each pair of consecutive crossings bounds one half-wave. Its peak is the largest sample
        // when the segment opens on an UP crossing and the smallest otherwise; ties keep the
        // earliest sample.
        for (k in 1 until smoothingZeroAndCrossDataToFit.size) {
            val startPoint = smoothingZeroAndCrossDataToFit[k - 1]
            val endPoint = smoothingZeroAndCrossDataToFit[k]

            val listOfTypicalValues = rawDataToFit
                .stream()
                .filter { isWithinSegment(startPoint, endPoint, it) }
                .collect(Collectors.toList())

            val (timestamp1, type) = startPoint.timestamp to startPoint.type
            var amplitude: Double
            var target = 0
            if (type === SlopeDirection.UP) {
                amplitude = Double.NEGATIVE_INFINITY
                for (i in 0 until listOfTypicalValues.size) {
                    if (amplitude < listOfTypicalValues[i].norm) {
                        amplitude = listOfTypicalValues[i].norm
                        target = i
                    }
                }
            } else {
                amplitude = Double.POSITIVE_INFINITY
                for (i in 0 until listOfTypicalValues.size) {
                    if (amplitude > listOfTypicalValues[i].norm) {
                        amplitude = listOfTypicalValues[i].norm
                        target = i
                    }
                }
            }

            // The fit is 0 at the start crossing. It then has one point per timestamp unit, rising
            // along sin(π − f·π/2) from 0 to the peak and falling along sin(π/2 − f·π/2) toward 0,
            // and ends with an explicit 0 at the end crossing. The next segment repeats that zero
            // at the same timestamp. For a DOWN segment the amplitude is the minimum, so the curve
            // lies below zero.
            sineFitting.add(
                LinearNorm(
                    0.0,
                    timestamp1
                )
            )
            for (i in timestamp1 + 1..listOfTypicalValues[target].timestamp) {
                sineFitting.add(
                    LinearNorm(
                        sin(
                            PI - (i - timestamp1) * 1.0 / (listOfTypicalValues[target].timestamp - timestamp1) * (PI / 2)
                        ) * amplitude,
                        i
                    )
                )
            }
            // Records the index of the first point after the peak. That is the first falling
            // point, or the closing zero when no falling points follow.
            s1.add(sineFitting.size)
            for (i in listOfTypicalValues[target].timestamp+1 until endPoint.timestamp) {
                sineFitting.add(
                    LinearNorm(
                        sin(
                            (PI / 2) - (i - listOfTypicalValues[target].timestamp) * 1.0 / (endPoint.timestamp - listOfTypicalValues[target].timestamp) * (PI / 2)
                        ) * amplitude,
                        i
                    )
                )
            }
            sineFitting.add(
                LinearNorm(
                    0.0,
                    endPoint.timestamp
                )
            )
        }

        // Build step candidates from every pair of fitted half-waves.
        var s1Index1 = 0
        // Candidates take s1 entries in overlapping triples (0,1,2), (2,3,4) and so on, so
        // consecutive candidates share an endpoint. Five entries give two candidates, and fewer
        // than three give none. Each half amplitude is the absolute difference of the fitted
        // values at its ends.
        val listOfStepAccelerations = mutableListOf<StepAcc>()
        var k = 2
        while (k < s1.size) {
            s1Index1 = s1[k - 2]
            val s1Index2 = s1[k - 1]
            val s1Index3 = s1[k]

            val start = sineFitting[s1Index1].norm
            val mid = sineFitting[s1Index2].norm
            val end = sineFitting[s1Index3].norm
            val amplitude1 = abs(start - mid)
            val amplitude2 = abs(mid - end)

            listOfStepAccelerations.add(
                StepAcc(
                    sineFitting[s1Index1].timestamp,
                    sineFitting[s1Index2].timestamp,
                    sineFitting[s1Index3].timestamp,
                    start,
                    mid,
                    end,
                    amplitude1,
                    amplitude2,
                    amplitude1 + amplitude2
                )
            )

            k += 2
        }

        /* Merge step candidates whose half amplitudes are below 1.0 with their neighbours */
        val directionChangingNorms = mutableListOf<StepAcc>()
        // proxy is the last candidate seen and not dropped. isReuse is true only right after a
        // candidate with a weak second half; it is always set together with proxy, so the proxy!!
        // below never sees null.
        var proxy: StepAcc? = null
        var isReuse = false
        for (step in listOfStepAccelerations) {
            // Candidates with both halves below 1.0 are dropped and clear the merge state, so no
            // merge spans across them.
            if (step.amplitude1 < 1.0 && step.amplitude2 < 1.0) {
                isReuse = false
                proxy = null
                continue
            }
            if (step.amplitude1 < 1.0) {
                // A weak first half starts a new entry unless the last entry still ends where
                // proxy ends. In that case the last entry is stretched to this candidate's end. It
                // keeps its own mid extreme when proxy's mid is larger in magnitude, and otherwise
                // takes this candidate's mid.
                if (proxy == null || directionChangingNorms.lastOrNull()?.endTimestamp != proxy.endTimestamp) {
                    directionChangingNorms.add(step)
                } else if (abs(proxy.midExtreme) > abs(step.midExtreme)) {
                    val rw = directionChangingNorms.removeAt(directionChangingNorms.size - 1)
                    directionChangingNorms.add(StepAcc(rw.startTimestamp, rw.midTimestamp,
                        step.endTimestamp, rw.startExtreme, rw.midExtreme, rw.endExtreme,
                        rw.amplitude1, abs(proxy.midExtreme - step.endExtreme), rw.amplitude1 +
                                abs(proxy.midExtreme - step.endExtreme)))
                } else {
                    val rw = directionChangingNorms.removeAt(directionChangingNorms.size - 1)
                    directionChangingNorms.add(StepAcc(rw.startTimestamp, step.midTimestamp,
                        step.endTimestamp, rw.startExtreme, step.midExtreme, step.endExtreme,
                        abs(proxy.startExtreme - step.midExtreme), step.amplitude2,
                        abs(proxy.startExtreme - step.midExtreme) + step.amplitude2))
                }
                isReuse = false
                proxy = step
                continue
            }
            if (step.amplitude2 < 1.0) {
                // The first candidate with a weak second half is not appended; it only becomes
                // proxy.
                if (proxy == null) {
                    proxy = step
                    continue
                }
                // The last entry absorbs this candidate. Its first half becomes |proxy start −
                // this mid|, so 2.0 and −1.5 give 3.5. Adding this candidate's second half of 1.2
                // makes a total of 4.7.
                if (isReuse) {
                    val rw = directionChangingNorms.removeAt(directionChangingNorms.size - 1)
                    directionChangingNorms.add(StepAcc(rw.startTimestamp, step.midTimestamp,
                        step.endTimestamp, rw.startExtreme, step.midExtreme, step.endExtreme,
                        abs(proxy.startExtreme - step.midExtreme), step.amplitude2,
                        abs(proxy.startExtreme - step.midExtreme) + step.amplitude2))
                } else {
                    directionChangingNorms.add(step)
                }
                isReuse = true
                proxy = step
                continue
            }
            // A strong candidate is appended unless the previous one had a weak second half; in
            // that case it is folded into the last entry the same way.
            if (!isReuse) {
                directionChangingNorms.add(step)
                proxy = step
                continue
            }
            val rw = directionChangingNorms.removeAt(directionChangingNorms.size - 1)
            directionChangingNorms.add(StepAcc(rw.startTimestamp, step.midTimestamp,
                step.endTimestamp, rw.startExtreme, step.midExtreme, step.endExtreme,
                abs(proxy!!.startExtreme - step.midExtreme), step.amplitude2,
                abs(proxy.startExtreme - step.midExtreme) + step.amplitude2))
            isReuse = false
            proxy = step
        }

        // Keep the 20 largest steps longer than 200 ms, ordered by start time.
        val fittedData = directionChangingNorms.stream()
            .filter {
                (it.endTimestamp - it.startTimestamp) > 200
            }.collect(Collectors.toList())
            .stream()
            .sorted(Comparator.comparing<StepAcc, Double> { it.amplitude }.reversed()).limit(20)
            .sorted(Comparator.comparing<StepAcc, Long> { it.startTimestamp })
            .collect(Collectors.toList())
        // The stream is capped at 20, so this test passes only at exactly 20. subList(1, 19) then
        // drops the earliest and latest candidates, leaving 18. On failure, the message comes from
        // the calibration_failed string resource.
        if (fittedData.size >= 20)
            return summarizeCalibration(
                fittedData.subList(
                    1,
                    19
                ), clusterLengthMeter
            )
        else throw IllegalArgumentException(context.getString(R.string.calibration_failed))
    }

    /**
     * meanHeading, minSpeed and maxSpeed hold the mean, smallest and largest total amplitude. Each
     * is mapped by a/10.15·9.0882248303 + cluster/159·38.7980511677 + 20.3869618473 and then
     * divided by 100. The spread is the mapped range over 6, in which the cluster and constant
     * terms cancel. A mean of 10.15 with cluster 159 gives 0.683, and a range of 10.15 gives
     * 9.0882/600 ≈ 0.0151.
     */
    private fun summarizeCalibration(
        fittedData: List<StepAcc>,
        clusterLengthMeter: Double
    ): StepLengthEstimationResult {
        val meanHeading = fittedData.stream().mapToDouble { it.amplitude }.average().asDouble
        val minSpeed = fittedData.stream().mapToDouble { it.amplitude }.min().asDouble
        val maxSpeed = fittedData.stream().mapToDouble { it.amplitude }.max().asDouble

        val start = meanHeading / 10.15 * 9.0882248303 + clusterLengthMeter / 159 * 38.798051167699995 + 20.38696184729921
        val end = maxSpeed / 10.15 * 9.0882248303 + clusterLengthMeter / 159 * 38.798051167699995 + 20.38696184729921
        val start2 = minSpeed / 10.15 * 9.0882248303 + clusterLengthMeter / 159 * 38.798051167699995 + 20.38696184729921
        var resultStepLengthEstimateWithCluster = start / 100
        var variance = (end / 100 - start2 / 100) / 6
        return StepLengthEstimationResult(resultStepLengthEstimateWithCluster, variance)
    }
}
