/*
 * Tests TrajectoryCalibrator's step-length estimate and the calibration client's full flow. walk
 * builds matching accelerometer and gravity series for a given number of 2 Hz steps. The first two
 * tests pass these series straight to calibrate and check that the result depends on height, stays
 * within range, needs enough steps, and tolerates a hesitant start. The third test adds shadow
 * sensors, starts the client, plays twelve seconds of readings in real time, and finishes with a
 * name and a height. It then waits on the main looper for the success callback and reads back what
 * the client stored in DataStore.
 */
package com.bramerel.positioning

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.os.SystemClock
import com.bramerel.positioning.api.UserFeedbackInfo
import com.bramerel.positioning.api.calibration.BramerelCalibrationClient
import com.bramerel.positioning.api.calibration.BramerelCalibrationListener
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.PI
import kotlin.math.sin

/** The calibration client, as an app would call it, and its step-length rule. */
@RunWith(RobolectricTestRunner::class)
class CalibrationClientTest {
    /**
     * The Robolectric application, used both as the calibrator's context and to look up expected
     * strings.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    /** A walk of [steps] steps at 2 Hz: vertical acceleration 9.81 + 3·sin (or [amplitude] at each ms), gravity straight down. */
    private fun walk(steps: Int, sampleMs: Long = 20, amplitude: (Long) -> Double = { 3.0 }): Pair<List<AccelerometerReading>, List<AttitudeReading>> {
        // One step lasts 500 ms, so for example walk(30) at 20 ms per sample gives 30·500/20 = 750
        // samples, which is 15 s.
        val n = (steps * 500 / sampleMs).toInt()
        // Timestamps start at 1 000 000 ms and the same value fills all three time fields; the
        // sine has a 500 ms period, so each step is one full swing, and the amplitude function
        // receives the elapsed ms (i·sampleMs), not t.
        val acc = (0 until n).map { i ->
            val t = 1_000_000L + i * sampleMs
            AccelerometerReading(t, t, t, floatArrayOf(0f, 0f, (9.81 + amplitude(i * sampleMs) * sin(2 * PI * t / 500.0)).toFloat()), 3)
        }
        // Gravity stays fixed at 9.81 on z, so all of the swing appears on the vertical axis.
        val gravity = (0 until n).map { i ->
            val t = 1_000_000L + i * sampleMs
            AttitudeReading(t, t, t, floatArrayOf(0f, 0f, 9.81f), 3)
        }
        return acc to gravity
    }

    /** The SDK tells its listeners on the main thread: run the main looper while waiting. */
    private fun awaitOnMain(latch: CountDownLatch): Boolean {
        // Gives up after 10 s and returns false instead of throwing, so the caller's assertion can
        // print its own message.
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            // idle runs the tasks queued on the main looper, which is where listener callbacks are
            // delivered; the 50 ms wait then gives background work time before the next round.
            shadowOf(Looper.getMainLooper()).idle()
            if (latch.await(50, TimeUnit.MILLISECONDS)) return true
        }
        return false
    }

    @Test
    fun stepLengthFollowsTheHeightAndNeedsTwentySteps() {
        val calibrator = TrajectoryCalibrator(context)
        val (acc, gravity) = walk(30)
        // The same readings are calibrated at two heights, 170 and 159, so any difference between
        // the results comes from height alone.
        val tall = calibrator.calibrate(acc, gravity, 170.0)
        val short = calibrator.calibrate(acc, gravity, 159.0)
        // (amplitude/10.15·9.088 + height/159·38.798 + 20.387)/100: only the height term differs
        assertEquals(11 / 159.0 * 38.798051167699995 / 100, tall.stepLengthMean - short.stepLengthMean, 1e-9)
        assertTrue("${tall.stepLengthMean}", tall.stepLengthMean in 0.6..0.75)
        // walk(12) gives 300 samples over 6 s; calibrate must reject it with
        // IllegalArgumentException whose message is the calibration_failed string.
        val (fewAcc, fewGravity) = walk(12)
        try {
            calibrator.calibrate(fewAcc, fewGravity, 170.0)
            fail("12 steps calibrated")
        } catch (e: IllegalArgumentException) {
            assertEquals(context.getString(R.string.calibration_failed), e.message)
        }
    }

    @Test
    fun aWalkThatStartsWithAHalfStrideAndAPauseCalibrates() {
        // a half stride, then three small sways (250 ms to 1 s), then the walk
        val (acc, gravity) = walk(32) { ms -> if (ms in 250 until 1000) 0.3 else 3.0 }
        val result = TrajectoryCalibrator(context).calibrate(acc, gravity, 170.0)
        assertTrue("${result.stepLengthMean}", result.stepLengthMean in 0.6..0.75)
    }

    @Test
    fun walkingThenFinishingSavesTheCalibration() {
        // Both sensors are added to the shadow manager so the client finds an accelerometer and a
        // gravity sensor when it starts.
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val shadow = shadowOf(sensorManager)
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        val gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY)
        shadow.addSensor(accelerometer)
        shadow.addSensor(gravity)

        val client = BramerelCalibrationClient.getInstance(context)
        val success = CountDownLatch(1)
        val stopped = CountDownLatch(1)
        val feedback = ArrayList<UserFeedbackInfo>()
        val listener = object : BramerelCalibrationListener {
            override fun onCalibrationSuccess() = success.countDown()
            override fun onCalibrationStopped() = stopped.countDown()
            override fun onFeedback(userFeedbackInfo: UserFeedbackInfo) {
                feedback.add(userFeedbackInfo)
            }
        }
        // The first add returns true; adding the same listener again returns false.
        assertTrue(client.addCalibrationListener(listener))
        assertFalse(client.addCalibrationListener(listener))
        assertFalse(client.isCalibrating())
        assertTrue(client.reset())

        assertTrue(client.start())
        val deadline = System.currentTimeMillis() + 5000
        // Waits up to 5 s for the client to register with both sensors; events sent before that
        // have no listener to reach.
        while (shadow.getListeners().size < 2 && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(client.isCalibrating())
        assertFalse(client.reset())

        // 24 steps at 2 Hz, played in real time: the SDK stamps readings by the wall clock
        val start = System.currentTimeMillis()
        var elapsed = 0L
        // About 600 pairs of readings, one every 20 ms for 12 s; the sine's 500 ms period on the
        // elapsed wall time makes about 24 steps.
        while (elapsed < 12_000) {
            val z = 9.81 + 3 * sin(2 * PI * elapsed / 500.0)
            val now = SystemClock.elapsedRealtimeNanos()
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(now).setValues(floatArrayOf(0f, 0f, z.toFloat())).build())
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gravity)
                .setTimestamp(now).setValues(floatArrayOf(0f, 0f, 9.81f)).build())
            Thread.sleep(20)
            elapsed = System.currentTimeMillis() - start
        }
        assertTrue(client.finishAndCalibrate("anna", 170.0))
        assertTrue("feedback: $feedback", awaitOnMain(success))

        // Reads one snapshot of the preferences after the success callback has fired.
        val prefs = runBlocking { context.dataStore.data.first() }
        assertEquals("anna", prefs[PreferenceKeys.cnKey])
        // The height is stored as the string form of the double, "170.0".
        assertEquals("170.0", prefs[PreferenceKeys.chKey])
        assertTrue(prefs[PreferenceKeys.slKey], prefs[PreferenceKeys.slKey]!!.toDouble() in 0.6..0.75)
        // The value stored under aubKey must be greater than the one under albKey.
        assertTrue(prefs[PreferenceKeys.aubKey]!!.toDouble() > prefs[PreferenceKeys.albKey]!!.toDouble())
        // Stop is reported after success, and the client must no longer be calibrating afterwards.
        assertTrue(awaitOnMain(stopped))
        assertFalse(client.isCalibrating())
        assertTrue(client.removeCalibrationListener(listener))
    }
}
