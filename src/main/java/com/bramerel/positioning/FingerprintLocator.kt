/*
 * Tracks an indoor position with an unscented Kalman-style filter whose lastState holds a 2×1
 * latitude/longitude mean and a 2×2 covariance. acceptData seeds the state from an indoor fix,
 * schedules periodic Wi-Fi scans and submits the fix. Each displacement from onReadingChanged or
 * onEvent then spreads sigma points, moves them along the sampler's bearing, recombines them with
 * fixed weights and adds processNoise. Each prediction becomes a BluePoint whose accuracy is three
 * standard deviations in meters, and it passes through handleLocation, which handles floor changes
 * and mode. computeUpdate blends a Wi-Fi fix into a given state, and doStop clears all filter
 * state.
 */
package com.bramerel.positioning

import Jama.Matrix
import android.content.Context
import org.maplibre.geojson.Point
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * 使用wifi指纹定位
 */
class FingerprintLocator(
    @JvmField val context: Context,
    services: ServiceRegistry,
    dataState: ThrottledEventCounter,
    private val positioningContext: PositioningContext,
    private val scanner: DelegatingPositioningSource,
    dispatcher: LocationDispatcher,
    private val notifier: FixRequestManager,
) : PositioningController3(
    FingerprintLocator::class.java.simpleName,
    services,
    dataState,
    positioningContext.sampler,
    dispatcher
), ReadingListener, PositionListener4 {

    private val settings = positioningContext.inputs

    /**
     * Filter parameters (dimension, lambda, alpha, beta, processNoiseMultiplier), reloaded in
     * initTaskProcessor; volatile so a reload is visible to threads running filter steps.
     */
    @Volatile
    private var model: FingerprintingParams = settings.source.estimator
    /**
     * A fixed key, so every call to scheduleScan submits its periodic task under the same ID.
     */
    private val periodicTaskId = "PERIODIC_WIFI_SCAN_TASK_ID"
    private val wifiScanListener = LocationEventHandler(this)

    /**
     * Current filter estimate; while it is null, onReadingChanged and onEvent drop displacements
     * until acceptData or handleData seeds it.
     */
    @Volatile
    @JvmField var lastState: LocationState? = null

    /**
     * Added to every predicted covariance; initialState sets it to the initial variance times
     * processNoiseMultiplier, and doStop clears it.
     */
    @Volatile
    @JvmField var processNoise: Matrix? = null

    override fun doStart() {
        FingerprintingParams.reset()
    }

    override fun doStop() {
        // Clearing all three makes the next run start unseeded, so displacements are ignored until
        // a new initial fix arrives.
        lastPosition = null
        lastState = null
        processNoise = null
    }

    override fun createResult(): AdState {
        return AdState.FINGERPRINTING
    }

    override fun initTaskProcessor() {
        super.initTaskProcessor()
        model = settings.source.estimator
    }

    override fun releaseTaskProcessor() {
        super.releaseTaskProcessor()
        scanner.delegate.stopSensor(SensorType.Wifi)
    }

    override fun onReadingChanged(reading: Displacement) {
        // The null check is evaluated when the event arrives, before the work is handed to
        // executeIf.
        executeIf(lastState != null) { applyReading(reading) }
    }

    override fun onEvent(dx: Displacement) {
        executeIf(lastState != null) { handleMeasurement(dx) }
    }

    override fun onUpdate() {
        execute { predictIndoor() }
    }

    override fun handleData(value: PositioningResult) {
        execute { applyInitialFix(value) }
    }

    override fun acceptData(value: PositioningResult): Boolean {
        if (!isRunning()) {
            AppLogger.logError("$name 未启动，无法开始定位。", name)
            return false
        }

        if (!value.bluePoint.floor.isIndoor()) {
            AppLogger.logError("定位结果的楼层id:${value.bluePoint.floor} 不是室内楼层，无法开始定位。", name)
            return false
        }

        // The scan interval is the larger of the last reading's interval and the default: a
        // reading of 3000 against a default of 5000 gives 5000, and a reading of 8000 gives 8000.
        scanner.delegate.latestReading().let {
            it.second.takeIf { _ ->
                it.second > settings.source.scanSettings.defaultInterval
            } ?: settings.source.scanSettings.defaultInterval

        }.let {
            scheduleScan(it, context.getString(R.string.periodic_global_location_fix))
        }

        updateMode(FloorChangeState.INITIALIZING)
        lastState = initialState(value.bluePoint)
        handleLocation(value, UpdateKind.ABSOLUTE_LOCATION)
        return true
    }

    private fun applyInitialFix(value: PositioningResult) {
        // Re-seeds the filter from a new absolute fix, discarding any accumulated covariance.
        lastState = initialState(value.bluePoint)
        handleLocation(value, UpdateKind.ABSOLUTE_LOCATION)
    }

    private fun predictIndoor() {
        // Resubmits the stored position; lastPosition is only replaced on floor changes, so this
        // is the first fix seen on the current floor.
        val cached = lastPosition ?: return
        updateMode(FloorChangeState.INDOOR)
        submitPosition(cached)
    }

    private fun applyReading(displacement: Displacement) {
        updateState(displacement)
    }

    private fun handleMeasurement(dx: Displacement) {
        updateState(dx)
    }

    fun handleLocation(value: PositioningResult, x2: UpdateKind) {
        if (!isStartingOrRunning()) {
            return
        }
        val current = value.bluePoint.floor
        // This branch runs only for the first fix or a different floor; later fixes on the same
        // floor skip it and leave lastPosition unchanged.
        if (lastPosition == null || current != lastPosition?.floor) {
            updateLocation(current, FloorChangeReason.LOCATE)
            lastPosition = value.bluePoint
            // The strategy picks the mode for the new floor: FINGERPRINTING sets INDOOR, while any
            // other result sets INITIALIZING and forwards the fix through notifyDataUpdate.
            val mode = strategy.resolve(current)
            if (AdState.FINGERPRINTING == mode) {
                lastPosition?.also {
                    updateMode(FloorChangeState.INDOOR)
                }
            } else {
                current.getPosition()
                updateMode(FloorChangeState.INITIALIZING)
                notifyDataUpdate(value)
            }
        }
        // Every fix that passes the running check is submitted, whether or not the floor changed.
        submitPosition(value.bluePoint)
    }

    fun scheduleScan(interval: Long, description: String) {
        execute {
            // On each tick the notifier restarts a fix with wifiScanListener, which is built
            // around this locator.
            submitScheduleTask(periodicTaskId, interval, positioningContext.source.scanSettings.defaultInterval) {
                FixRequestManager.restartFix(notifier, false, description, listOf(wifiScanListener))
            }
        }
    }

    private fun updateState(dx: Displacement) {
        val cached = lastState ?: return
        // Predict step: sigma points are built around the estimate, each is moved by the
        // displacement, and the moved points are recombined into the new mean and covariance.
        val sigmaPoints = sigmaPoints(cached)
        val projected = projectPoints(dx, sigmaPoints)
        val predicted = predict(projected)
        lastState = predicted

        // The standard deviations are in degrees; a haversine distance along the equator turns 3 ×
        // the larger one into meters, so 1e-5° gives 3e-5°, about 3.34 m.
        val stdDegrees = Pair(sqrt(predicted.covariance.get(0, 0)), sqrt(predicted.covariance.get(1, 1)))
        val radius = GeoMath.haversine(0.0, 0.0, 0.0, 3 * stdDegrees.first.coerceAtLeast(stdDegrees.second)).toFloat()
        // Without a stored position, the prediction is tagged with an outdoor floor.
        val position = lastPosition?.floor ?: OutdoorFloorId()

        BluePoint(
            position,
            predicted.mean.get(0, 0),
            predicted.mean.get(1, 0),
            radius,
            System.currentTimeMillis()
        ).let { PositioningResult(it, null) }.also { prediction ->
            handleLocation(prediction, UpdateKind.PREDICTION)
        }
    }

    private fun sigmaPoints(currentState: LocationState): Matrix {
        // Builds 2n+1 points: the mean, then the mean ± the square root of each scaled diagonal
        // variance. With n=2 and lambda=1, a variance of 4e-10 scales to 1.2e-9, giving offsets of
        // about 3.46e-5°. The diag matrix and the mean are two entries wide, so dimension must be
        // 2.
        val points = Array(model.dimension * 2 + 1) { DoubleArray(model.dimension) }
        val covariance = currentState.covariance
        val scaledCovariance = covariance.times(model.dimension + model.lambda)
        val diag = Matrix(
            arrayOf(
                doubleArrayOf(sqrt(scaledCovariance.get(0, 0)), 0.0),
                doubleArrayOf(0.0, sqrt(scaledCovariance.get(1, 1)))
            )
        )

        val mean = currentState.mean.transpose().array[0]
        points[0] = mean

        for (i in 0 until model.dimension) {
            val delta = diag.array[i]
            points[i + 1] = DoubleArray(mean.size) { idx -> mean[idx] + (delta[idx]) }
            points[i + model.dimension + 1] =
                DoubleArray(mean.size) { idx -> mean[idx] - (delta[idx]) }
        }
        // Transposing gives 2 rows (latitude, longitude) by 2n+1 columns, one per sigma point.
        return Matrix(points).transpose()
    }

    private fun projectPoints(dx: Displacement, sigmaPoints: Matrix): Matrix {

        // Every sigma point is shifted by the same length dx.length along this bearing.
        val headingRad = settings.sampler.currentConfig.bearing

        return Array(sigmaPoints.columnDimension) { DoubleArray(sigmaPoints.rowDimension) }
            .also { projected ->
                val dimension = model.dimension * 2 + 1
                for (i in 0 until dimension) {
                    val lon = sigmaPoints.get(1, i)
                    val lat = sigmaPoints.get(0, i)
                    val point = GeoMath.offsetPoint(
                        Point.fromLngLat(lon, lat),
                        dx.length,
                        headingRad
                    )
                    // Keeps row order latitude then longitude, matching sigmaPoints and the state
                    // mean.
                    projected[i] = doubleArrayOf(point.latitude(), point.longitude())
                }
            }.let { Matrix(it).transpose() }
    }

    private fun predict(projectedPoints: Matrix): LocationState {
        // weightsCovariance supplies the weights for the mean and measurementWeights the weights
        // for the covariance.
        val weightMean = weightsCovariance()
        val weightsCov = measurementWeights()
        val predictedMean = projectedPoints.times(weightMean)
        val weightedDeltas = Matrix(model.dimension, model.dimension)
        // The covariance is the weighted sum of outer products of each column's deviation from the
        // predicted mean, starting from a zero n×n matrix.
        val predictedCov = (0 until model.dimension * 2 + 1).fold(weightedDeltas) { acc, index ->
            val delta = projectedPoints.getMatrix(0, 1, index, index).minus(predictedMean)
            acc.plus(delta.times(delta.transpose()).times(weightsCov.get(index, 0)))
        }

        return processNoise?.let { noise ->
            LocationState(predictedMean, predictedCov.plus(noise))
        } ?: LocationState(predictedMean, predictedCov)
    }

    fun computeUpdate(
        measurement: WifiPositioningResult,
        floor: IndoorFloorId?,
        state: LocationState?,
    ): Pair<LocationState, Matrix?> {

        // A mismatch between the stored floor and floor, or a missing state, resets the estimate
        // to the measurement instead of blending.
        val current  = lastPosition?.floor
        val measurementModel = model
        val mean = Matrix(
            arrayOf(
            doubleArrayOf(measurement.center.latitude()),
            doubleArrayOf(measurement.center.longitude()))
        )

        // The measurement covariance is diagonal, built from the squared per-axis standard
        // deviations.
        val covariance = Matrix(
            arrayOf(
            doubleArrayOf(measurement.latLonStd.first.pow(2), 0.0),
            doubleArrayOf(0.0, measurement.latLonStd.second.pow(2)))
        )

        var noiseMatrix: Matrix? = null
        // The reset branch also returns measurement variance × processNoiseMultiplier as new
        // noise; this method assigns neither lastState nor processNoise, so the caller must
        // install both.
        val updated = if (state == null || current != floor) {
            val noise = measurementModel.processNoiseMultiplier
            noiseMatrix = Matrix(
                arrayOf(
                doubleArrayOf(covariance[0, 0] * noise, 0.0),
                doubleArrayOf(0.0, covariance[1, 1] * noise))
            )

            LocationState(mean, covariance)
        } else {
            // Linear update with an identity observation: K = P(P+R)⁻¹. With equal diagonal P and
            // R, K = 0.5I, so the mean moves halfway to the measurement and P halves.
            val meanDelta = mean.minus(state.mean)
            val noiseTerm = state.covariance.plus(covariance)
            val gain = state.covariance.times(noiseTerm.inverse())
            val updatedPoint = state.mean.plus(gain.times(meanDelta))
            LocationState(updatedPoint, measurementModel.let {
                Matrix.identity(
                    it.dimension,
                    it.dimension
                ).minus(gain).times(state.covariance)
            })
        }

        return Pair(updated, noiseMatrix)
    }

    /**
     * With n=2 and lambda=1, the first weight is 1/3 and the other four are 1/6 each, summing to
     * 1.
     */
    private fun weightsCovariance(): Matrix {
        val weights = Array(model.dimension * 2 + 1) { DoubleArray(1) }
        val first = model.lambda / (model.lambda + model.dimension)
        val rest = 1 / (2 * (model.dimension + model.lambda))

        weights[0][0] = first
        for (i in 1 until model.dimension * 2 + 1) {
            weights[i][0] = rest
        }
        return Matrix(weights)
    }

    private fun measurementWeights(): Matrix {
        // The first covariance weight adds 1 − alpha² + beta to the mean weight; the rest match
        // the mean weights.
        val first = 1 - model.alpha.pow(2) + model.beta + (model.lambda / (model.dimension + model.lambda))
        val rest = 1 / (2 * (model.dimension + model.lambda))
        return Matrix(Array(model.dimension * 2 + 1) { DoubleArray(1) }.apply {
            this[0][0] = first
            for (i in 1 until model.dimension * 2 + 1) this[i][0] = rest
        })
    }

    private fun initialState(loc: BluePoint): LocationState {

        val mean = Matrix(
            arrayOf(
            doubleArrayOf(loc.latitude),
            doubleArrayOf(loc.longitude)))

        // accuracy in meters converted to degrees (earth circumference), taken as 3 sigma
        val base = (360.0 * loc.accuracy / 4.003022870437275E7 / 3).pow(2)
        // With an accuracy of 9 m, 8.09e-5° / 3 ≈ 2.7e-5°, giving a variance of about 7.3e-10 on
        // both axes and no correlation.
        val initialCovariance = Matrix(
            arrayOf(
            doubleArrayOf(base, 0.0),
            doubleArrayOf(0.0, base)
        ))

        // As a side effect, this installs processNoise scaled from the same variance, using the
        // current estimator settings rather than model.
        processNoise = Matrix(
            arrayOf(
            doubleArrayOf(base * settings.source.estimator.processNoiseMultiplier, 0.0),
            doubleArrayOf(0.0, base * settings.source.estimator.processNoiseMultiplier)
        ))

        return LocationState(mean, initialCovariance)
    }

}
