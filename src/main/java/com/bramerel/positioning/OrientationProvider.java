/*
 * Computes the device heading from the rotation vector sensor, and fuses it with the gyroscope
 * when a fused rotation vector sensor exists. onUpdate registers the sensors with
 * OrientationSensorListener, which routes events back here. Without fusion, every fourth rotation
 * vector event becomes a heading. With fusion, the rotation vector seeds and corrects a
 * gyroscope-integrated orientation, and the listener's gyro path calls onOrientationSample.
 * computeHeading turns a quaternion into degrees and averages the last ten unwrapped azimuths, and
 * emitHeading adds the dominant magnetometer accuracy before dispatching a DirectionReading.
 * stopSampling resets all of this state for the next run.
 */
package com.bramerel.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.GroupingKt;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

/**
 * Provider for the device heading from the magnetometer and rotation vector, fused with the
 * gyroscope when a fused rotation vector is available.
 */
public final class OrientationProvider extends AbstractDirectionEngine {
  /**
   * Scratch quaternion that the listener overwrites with each gyroscope step's rotation.
   */
  public final IdentityMatrix gyroDelta = new IdentityMatrix();
  /**
   * Orientation integrated from the gyroscope. It is seeded from the first rotation vector and
   * pulled toward it by slerp.
   */
  public final IdentityMatrix gyroOrientation = new IdentityMatrix();
  /**
   * Latest rotation vector quaternion, stored as [x, y, z, -w].
   */
  public final IdentityMatrix rotationVectorOrientation = new IdentityMatrix();
  /**
   * Magnitude of the latest gyroscope sample in rad/s. A value below 3 is one of the two
   * conditions for the drift reset.
   */
  public volatile float angularSpeed = 0f;
  public final SensorManager sensorManager;
  public final OrientationSensorListener sensorListener;
  public final List<Sensor> sensors;
  public final boolean fusedRotationAvailable;
  /**
   * Counts gyro samples whose |dot| with the rotation vector falls below 0.65. Above 60, with slow
   * rotation, the gyro orientation snaps back to the rotation vector.
   */
  public volatile int stillCounter =  0;
  /**
   * Zero means no gyroscope sample has arrived yet, so the first one only records its time.
   */
  public volatile long lastGyroTimestamp = 0L;
  public volatile boolean rotationInitialized = false;
  /**
   * Shared by the fused and non-fused paths for downsampling, and zeroed on stop.
   */
  public volatile int sampleCounter = 0;
  private final static int AVG_SAMPLES = 10;
  private final static int DOWNSAMPLE_RATE = 4;
  public volatile float heading = 0;
  public volatile float headingDeviation = 0;
  public volatile ArrayList<Double> headingHistory = new ArrayList<>();
  /**
   * Divisor for onOrientationSample. It stays -1 until onUpdate sets it.
   */
  public volatile int samplingRate = -1;
  /**
   * Wall time at which sampling started. emitHeading drops headings for the first 500 ms after
   * this.
   */
  public volatile long lastSampleTime;
  /**
   * Recent magnetometer accuracy samples filled by the listener. It is replaced with an empty
   * buffer on stop.
   */
  public volatile TimeWindowBuffer magneticSamples = new TimeWindowBuffer();
  /**
   * enabled marks that the first azimuth was seen, firstValue is the previous raw azimuth, and
   * secondValue is the unwrapped running azimuth.
   */
  public final VolatileFlags headingState = new VolatileFlags();
  public OrientationProvider(
      ServiceRegistry serviceRegistry,
      TaskScheduler taskExecutor,
      Context context
  ){
    super(serviceRegistry,taskExecutor,context);
    sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    sensorListener = new OrientationSensorListener(this);
    boolean fusedRotationAvailable = SensorUtils.availableSensors(context).contains(SensorType.RotationVectorFused);
    this.fusedRotationAvailable=fusedRotationAvailable;
    // The gyroscope is registered only when fusion is possible; otherwise the rotation vector
    // alone drives headings.
    sensors =  fusedRotationAvailable ? CollectionsKt.listOf(
        sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
        sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
        sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)) : CollectionsKt.listOf(
        sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
        sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR));

  }

  @Override
  public final void stopSampling() {
    // Acts only on a running, started provider, so a repeated stop is a no-op.
    if (isRunning() && samplingState == SamplingState.SAMPLING_STARTED) {
      samplingState = SamplingState.SAMPLING_STOPPED;
      // Unregister sensors
      for (Sensor sensor : sensors) {
        sensorManager.unregisterListener(sensorListener, sensor);
      }
      // Clears every fusion, smoothing and timing field, so the next onUpdate re-seeds the
      // gyroscope and restarts the ten-sample window.
      magneticSamples = new TimeWindowBuffer();
      headingState.enabled =false;
      headingState.firstValue =0f;
      headingState.secondValue =0f;
      this.angularSpeed = 0f;
      this.stillCounter = 0;
      this.lastGyroTimestamp = 0L;
      this.rotationInitialized = false;
      this.sampleCounter = 0;
      this.heading = 0;
      headingDeviation = 0;
      headingHistory.clear();
      lastSampleTime = 0L;
    }
  }

  @Override
  public final void onUpdate(long samplingPeriodUs) {
    // If sensors are not initialized, is not able to start sampling
    if (!isRunning()) {
      return;
    }
    // Starting is allowed only from STOPPED, so a second onUpdate while sampling never registers
    // the listener twice.
    if (samplingPeriodUs == -1L || samplingState != SamplingState.SAMPLING_STOPPED) {
      // Invalid sampling rate or not stopped, do nothing
      return;
    }
    // For example, SENSOR_DELAY_UI (2) gives a divisor of 2, while a 20000 µs period gives 4.
    lastSampleTime = System.currentTimeMillis();
    // Stores the sampling divisor that onOrientationSample uses: a delay constant from GAME to
    // NORMAL as given; the fastest constant zero or a period in microseconds takes the non-fused
    // path's downsampling.
    this.samplingRate = samplingPeriodUs >= SensorManager.SENSOR_DELAY_GAME && samplingPeriodUs <= SensorManager.SENSOR_DELAY_NORMAL
        ? (int) samplingPeriodUs : DOWNSAMPLE_RATE;
    // Start sampling
    samplingState = SamplingState.SAMPLING_STARTED;
    // Register sensors with specified sampling period
    for (Sensor sensor : sensors) {
      // The raw value goes to registerListener, which accepts either a delay constant or a period
      // in microseconds.
      sensorManager.registerListener(sensorListener, sensor, (int) samplingPeriodUs);
    }
  }

  public final void onOrientationSample(IdentityMatrix orientation, long timestamp) {
    // With a divisor of 4, samples 0, 4, 8… pass, and the counter advances for every sample either
    // way.
    if (this.samplingRate == 1 || this.sampleCounter % this.samplingRate == 0) {
      // Copy with the sign of w flipped
      Quaternion opposite = new IdentityMatrix();
      opposite.copyFrom(orientation);
      float[] values = opposite.values;
      // Stored quaternions keep -w at index 3. Negating it restores the x, y, z, w layout that
      // getRotationMatrixFromVector reads.
      values[3] = -values[3];
      Pair<float[], Float> res = computeHeading(values);
      emitHeading(res, timestamp);
    }
    this.sampleCounter++;
  }

  public static void updateFromSensor(SensorEvent event, OrientationProvider provider) {
    // timestamp in nanoseconds (monotonic clock)
    long timestamp = event.timestamp;
    if (provider.fusedRotationAvailable) {
      // Store the rotation vector quaternion; it seeds the gyroscope orientation once
      float[] quat = new float[4];
      SensorManager.getQuaternionFromVector(quat, event.values);
      // getQuaternionFromVector returns [w, x, y, z]; stored as [x, y, z, -w]
      float qx = quat[1];
      float qy = quat[2];
      float qz = quat[3];
      float qw = -quat[0];

      float[] rotVec = provider.rotationVectorOrientation.values;
      rotVec[0] = qx;
      rotVec[1] = qy;
      rotVec[2] = qz;
      rotVec[3] = qw;

      // Seeding happens only once per start. Afterwards the gyroscope path integrates on its own
      // and is blended toward this value.
      if (!provider.rotationInitialized) {
        provider.gyroOrientation.copyFrom(provider.rotationVectorOrientation);
        provider.rotationInitialized = true;
      }
    } else {
      // Use rotation vector for heading if fused rotation not available
      final float[] values = event.values;

      // Every fourth event (counter 0, 4, 8…) yields a heading. This fixed rate ignores
      // samplingRate.
      if(provider.sampleCounter % DOWNSAMPLE_RATE == 0) {
        Pair<float[], Float> res = provider.computeHeading(values);
        provider.emitHeading(res, timestamp);
      }
      provider.sampleCounter++;
    }
  }
  public final void emitHeading(Pair<float[], Float> res, long timestamp) {
    // Headings are dropped during the first 500 ms after onUpdate.
    if(System.currentTimeMillis() - lastSampleTime < 500) return;
    if(!magneticSamples.shouldFlush()) return;
    long systemTime = System.currentTimeMillis();
    // Derived the same way as the magnetometer sample times in OrientationSensorListener, so the
    // two can be compared.
    long scannedTimestamp = ElapsedTime.rewindMillis(systemTime,ElapsedTime.nowNanos(),timestamp);
    float[] values = res.getFirst();
    float declination = res.getSecond().floatValue();
    TimeWindowBuffer buffer = magneticSamples;
    int magAccuracy;
    if (buffer.shouldFlush()) {
      // Most frequent magnetic accuracy in the buffer; the highest one wins a tie
      Map<Integer, Integer> counts = GroupingKt.eachCount(new PairGrouping(buffer.queue));
      Integer maxCount = counts.isEmpty() ? null : Collections.max(counts.values());
      if (maxCount != null) {
        LinkedHashMap<Integer, Integer> mostFrequent = new LinkedHashMap<>();
        for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
          if (entry.getValue().intValue() == maxCount) {
            mostFrequent.put(entry.getKey(), entry.getValue());
          }
        }
        // For example, accuracies [3, 3, 2, 2, 1] give counts 3→2, 2→2 and 1→1; 3 and 2 tie, and
        // magAccuracy is 3.
        magAccuracy = Collections.max(mostFrequent.keySet());
      } else {
        // -1 marks that no accuracy is available, as with an empty buffer.
        magAccuracy = -1;
      }
    } else {
      magAccuracy = -1;
    }
    // The second element of res is the heading standard deviation from computeHeading, or -1
    // before the window fills.
    DirectionReading directionReading =
        new DirectionReading(
            systemTime,timestamp,
            scannedTimestamp,
            values,
            declination,
            magAccuracy
        );
    dispatchEvent(directionReading);
  }

  public final Pair<float[], Float> computeHeading(float[] eventValues) {
    float[] rotMatrix = new float[9];
    // getRotationMatrixFromVector followed by getOrientation yields azimuth, pitch and roll in
    // radians.
    SensorManager.getRotationMatrixFromVector(rotMatrix, eventValues);
    float[] orientation = new float[3];
    SensorManager.getOrientation(rotMatrix, orientation);
    orientation[0] = (float) Math.toDegrees(orientation[0]);
    // Azimuth comes in as -180..180 and is mapped to 0..360; for example, -90 becomes 270.
    orientation[0] = orientation[0] < 0 ? (orientation[0] + 360) : orientation[0];
    orientation[1] = (float) Math.toDegrees(orientation[1]);
    orientation[2] = (float) Math.toDegrees(orientation[2]);
    float curr = orientation[0];
    // The first call seeds both the previous raw azimuth and the running angle.
    if(!headingState.enabled) {
      headingState.enabled = true;
      headingState.firstValue = curr;
      headingState.secondValue = curr;
    }else {
      float prev = headingState.firstValue;
      // handle wrap-around
      if (curr - prev > 180f) curr -= 360f;
      else if (curr - prev <= -180f) curr += 360f;
      // For example, prev 350 and curr 10 give a difference of -340, which is at or below -180, so
      // curr becomes 370 and the running angle grows by 20 instead of falling by 340. The running
      // angle can leave 0..360.
      headingState.secondValue += (curr - prev);
      // The raw azimuth is stored, not the adjusted curr, so the next difference again compares
      // two values in 0..360.
      headingState.firstValue = orientation[0];
    }
    float smoothAngle = headingState.secondValue;
    // Sliding window of the last ten unwrapped angles; the oldest is dropped first.
    this.headingHistory.add(Double.valueOf(smoothAngle));
    if(this.headingHistory.size() > AVG_SAMPLES) {
      headingHistory.remove(0);
    }
    // Averaging unwrapped angles avoids a false mean across 0/360, and the result is folded back:
    // a mean of -5 gives 355, and 725 gives 5.
    if(this.headingHistory.size() == AVG_SAMPLES){
      DescriptiveStatistics stats = new DescriptiveStatistics(CollectionsKt.toDoubleArray(this.headingHistory));
      float mean = (float)stats.getMean();
      float dev = (float)stats.getStandardDeviation();
      mean = (mean % 360f + 360f) % 360f;
      this.heading = mean;
      this.headingDeviation = dev;
      float[] values = new float[]{heading, orientation[1], orientation[2]};
      return new Pair<>(values,headingDeviation);
    }
    // Until ten samples exist, the raw azimuth goes out with -1 in place of a deviation.
    float originalAngle = orientation[0];
    heading = originalAngle;
    float[] values = orientation;
    float dev = -1f;
    return new Pair<>(values,dev);
  }

}
