/*
 * Receives sensor events for OrientationProvider and carries out the gyroscope fusion, keeping all
 * state in the provider's fields. onSensorChanged passes on only magnetometer, rotation vector and
 * gyroscope events while the provider is sampling, through executeIf. Magnetometer events feed a
 * one-second accuracy window and relay the accuracy to running hubs' own listeners. Rotation
 * vector events go to OrientationProvider.updateFromSensor. Gyroscope events integrate a delta
 * quaternion into gyroOrientation, blend it toward the rotation vector, and call
 * onOrientationSample.
 */
package com.bramerel.positioning;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class OrientationSensorListener implements SensorEventListener {

    public final OrientationProvider provider;

    public OrientationSensorListener(OrientationProvider provider) {
        this.provider = provider;
    }

    /**
     * Returns Unit.INSTANCE so it can serve as the result of the lambda that onSensorChanged hands
     * to executeIf.
     */
    public static final Unit handleSensorEvent(SensorEvent event, OrientationProvider provider) {
        if (SensorUtils.matchesAny(event.sensor, SensorType.MagneticField)) {
            TimeWindowBuffer buffer = provider.magneticSamples;
            int accuracy = event.accuracy;
            long scannedTimestamp = ElapsedTime.rewindMillis(System.currentTimeMillis(), ElapsedTime.nowNanos(), event.timestamp);
            // Queue entries are (accuracy, converted time), and emitHeading later picks the most
            // frequent accuracy from them.
            buffer.queue.add(new Pair<>(accuracy, scannedTimestamp));
            // Keep only the last second of accuracy samples
            while (!buffer.queue.isEmpty()
                    && scannedTimestamp - ((Number) ((Pair) CollectionsKt.first(buffer.queue)).getSecond()).longValue() > 1000L) {
                buffer.queue.poll();
                buffer.forced.set(true);
            }
            for (Listener listener : provider.eventListeners) {
                int listenerAccuracy = event.accuracy;
                // Every provider listener is cast to SensorHub, so a listener of another type
                // would throw ClassCastException here. Only running hubs relay the accuracy.
                SensorHub component = (SensorHub) listener;
                if (component.isRunning()) {
                    Iterator iterator = component.eventListeners.iterator();
                    while (iterator.hasNext()) {
                        ((SensorListener) iterator.next()).onStatusChanged(listenerAccuracy);
                    }
                }
            }
        } else if (SensorUtils.matchesAny(event.sensor, SensorType.RotationVector)) {
            OrientationProvider.updateFromSensor(event, provider);
        } else if (SensorUtils.matchesAny(event.sensor, SensorType.Gyroscope)) {
            // dt needs a previous timestamp, so the first gyroscope event after a start only
            // records its time.
            if (provider.lastGyroTimestamp == 0L) {
                provider.lastGyroTimestamp = event.timestamp;
            } else {
                float[] values = event.values;
                float axisX = values[0];
                float axisY = values[1];
                float axisZ = values[2];
                // Vector length in rad/s; for example, (0, 0, 0.5) gives 0.5.
                provider.angularSpeed = (float) Math.sqrt(axisZ * axisZ + (axisY * axisY + axisX * axisX));
                // Normalise the rotation axis unless there is no rotation
                if (provider.angularSpeed > 0.0F) {
                    axisX /= provider.angularSpeed;
                    axisY /= provider.angularSpeed;
                    axisZ /= provider.angularSpeed;
                }
                // The nanosecond gap is converted to seconds: 20,000,000 ns gives 0.02 s.
                float dt = (event.timestamp - provider.lastGyroTimestamp) * 1e-09F;
                // At 0.5 rad/s over 0.02 s the rotation angle is 0.01 rad, and half of it is
                // 0.005.
                double halfAngle = provider.angularSpeed * dt / 2.0F;
                float sinHalf = (float) Math.sin(halfAngle);
                float cosHalf = (float) Math.cos(halfAngle);
                Quaternion delta = provider.gyroDelta;
                float[] deltaValues = delta.values;
                // Axis-angle to quaternion in the provider's -w layout. Zero speed leaves the axis
                // unnormalised but sinHalf is 0, giving (0, 0, 0, -1).
                deltaValues[0] = axisX * sinHalf;
                deltaValues[1] = axisY * sinHalf;
                deltaValues[2] = sinHalf * axisZ;
                deltaValues[3] = -cosHalf;
                // Rotate the gyroscope orientation by the delta quaternion
                Quaternion orientation = provider.gyroOrientation;
                // The old components are copied out first, because current is overwritten in place
                // one component at a time.
                float[] previous = new Quaternion().values;
                float[] current = orientation.values;
                float prevX = current[0];
                previous[0] = prevX;
                float prevY = current[1];
                previous[1] = prevY;
                float prevZ = current[2];
                previous[2] = prevZ;
                float prevW = previous[3] = current[3];
                float[] rotation = delta.values;
                float scaledW = rotation[3] * prevW;
                float rotX = rotation[0];
                float rotY = rotation[1];
                float rotZ = rotation[2];
                // A Hamilton product of the stored arrays with delta on the left, written back
                // into gyroOrientation.
                current[3] = scaledW - rotX * prevX - rotY * prevY - rotZ * prevZ;
                float rotW = rotation[3];
                float previousW = previous[3];
                current[0] = rotY * prevZ + (rotX * previousW + prevX * rotW) - rotZ * prevY;
                float previousX = previous[0];
                float rotX2 = rotation[0];
                current[1] = rotZ * previousX + (rotY * previousW + prevY * rotW) - rotX2 * prevZ;
                current[2] = rotX2 * previous[1] + (rotZ * previousW + rotW * prevZ) - rotation[1] * previousX;
                Quaternion gyro = provider.gyroOrientation;
                Quaternion rotationVector = provider.rotationVectorOrientation;
                float[] gyroValues = gyro.values;
                float[] rotationValues = rotationVector.values;
                // |dot| near 1 means the two orientations agree. Its sign is ignored because q and
                // -q describe the same rotation.
                float dot = gyroValues[0] * rotationValues[0];
                dot = gyroValues[1] * rotationValues[1] + dot;
                dot = gyroValues[2] * rotationValues[2] + dot;
                dot = gyroValues[3] * rotationValues[3] + dot;
                if (Math.abs(dot) < 0.85F) {
                    // Too far from the rotation vector: keep the gyroscope orientation
                    if (Math.abs(dot) < 0.65F) {
                        provider.stillCounter++;
                    }
                    provider.onOrientationSample(provider.gyroOrientation, event.timestamp);
                } else {
                    // Slerp 0.5% of the way towards the rotation vector
                    IdentityMatrix blended = new IdentityMatrix();
                    Quaternion from = provider.gyroOrientation;
                    Quaternion towards = provider.rotationVectorOrientation;
                    float[] fromValues = from.values;
                    float[] towardsValues = towards.values;
                    float cosAngle = fromValues[0] * towardsValues[0];
                    cosAngle = fromValues[1] * towardsValues[1] + cosAngle;
                    cosAngle = fromValues[2] * towardsValues[2] + cosAngle;
                    cosAngle = fromValues[3] * towardsValues[3] + cosAngle;
                    // A negative dot flips the target so the slerp takes the shorter arc.
                    if (cosAngle < 0.0F) {
                        Quaternion negated = new IdentityMatrix();
                        cosAngle = -cosAngle;
                        float[] negatedValues = negated.values;
                        float[] targetValues = towards.values;
                        negatedValues[0] = -targetValues[0];
                        negatedValues[1] = -targetValues[1];
                        negatedValues[2] = -targetValues[2];
                        negatedValues[3] = -targetValues[3];
                        towards = negated;
                    }
                    // Equal orientations would make sinAngle zero, so the source is copied instead
                    // of dividing by it.
                    if (Math.abs(cosAngle) >= 1.0) {
                        float[] blendedValues = blended.values;
                        float[] sourceValues = from.values;
                        blendedValues[0] = sourceValues[0];
                        blendedValues[1] = sourceValues[1];
                        blendedValues[2] = sourceValues[2];
                        blendedValues[3] = sourceValues[3];
                    } else {
                        double sinAngle = Math.sqrt(1.0 - cosAngle * cosAngle);
                        double angle = Math.acos(cosAngle);
                        // For example, an angle of 0.2 rad gives fromWeight ≈ sin(0.199)/sin(0.2)
                        // ≈ 0.995 and towardsWeight ≈ 0.001/0.199 ≈ 0.005.
                        double fromWeight = Math.sin((1 - 0.005F) * angle) / sinAngle;
                        double towardsWeight = Math.sin(0.005F * angle) / sinAngle;
                        float[] blendedValues = blended.values;
                        float[] sourceValues = from.values;
                        double fromW = sourceValues[3] * fromWeight;
                        float[] targetValues = towards.values;
                        blendedValues[3] = (float) (targetValues[3] * towardsWeight + fromW);
                        double fromX = sourceValues[0] * fromWeight;
                        blendedValues[0] = (float) (targetValues[0] * towardsWeight + fromX);
                        double fromY = sourceValues[1] * fromWeight;
                        blendedValues[1] = (float) (targetValues[1] * towardsWeight + fromY);
                        double fromZ = sourceValues[2] * fromWeight;
                        blendedValues[2] = (float) (targetValues[2] * towardsWeight + fromZ);
                    }
                    // The blended value is emitted and then becomes the gyro orientation. A blend
                    // clears the drift count.
                    provider.onOrientationSample(blended, event.timestamp);
                    provider.gyroOrientation.copyFrom(blended);
                    provider.stillCounter = 0;
                }
                // Reset to the rotation vector after repeated drift while rotating slowly
                if (provider.stillCounter > 60.0 && provider.angularSpeed < 3.0F) {
                    // This emits a second sample for the same event, taken from the rotation
                    // vector.
                    provider.onOrientationSample(provider.rotationVectorOrientation, event.timestamp);
                    provider.gyroOrientation.copyFrom(provider.rotationVectorOrientation);
                    provider.stillCounter = 0;
                }
                // Stored last so the next event's dt spans from this one.
                provider.lastGyroTimestamp = event.timestamp;
            }
        }
        return Unit.INSTANCE;
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Events arriving after stopSampling changes the state are dropped here.
        boolean active = provider.samplingState == SamplingState.SAMPLING_STARTED
            && SensorUtils.matchesAny(event.sensor, SensorType.MagneticField, SensorType.RotationVector, SensorType.Gyroscope);
        provider.executeIf(active, () -> handleSensorEvent(event, provider));
    }
}
