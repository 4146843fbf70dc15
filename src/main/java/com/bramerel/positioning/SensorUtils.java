/*
 * Maps between Android sensor type integers, readable type-name strings and the library's
 * SensorType values. listSensorNames, hasPressureSensor and availableSensors query the
 * SensorManager obtained from the given Context for all sensors. typeName turns a type integer
 * into a name, and sensorTypesFor builds on it to list the platform type names a SensorType draws
 * on. matchesAny tests a Sensor against SensorType values, while availableSensors converts every
 * platform sensor to a SensorType and then appends further sources by fixed rules. All methods are
 * static and keep no state.
 */
package com.bramerel.positioning;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

public abstract class SensorUtils {

    /**
     * Lists the type names of all sensors of the device.
     */
    public static ArrayList<String> listSensorNames(Context context) {
        // SENSOR_SERVICE yields the SensorManager, and TYPE_ALL lists every sensor, including
        // several of the same type.
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ArrayList<String> listToReturn = new ArrayList<>();
        for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
            // One name per sensor, so a device with two accelerometers yields TYPE_ACCELEROMETER
            // twice; types missing from typeName become UNKNOWN.
            listToReturn.add(typeName(sensor.getType()));
        }
        return listToReturn;
    }


    /**
     * Returns the constant's own name for each listed platform type, so
     * typeName(Sensor.TYPE_PRESSURE) gives TYPE_PRESSURE; sensorTypesFor relies on these exact
     * strings.
     */
    public static String typeName(int type) {
        switch (type) {
            case Sensor.TYPE_ACCELEROMETER:
                return "TYPE_ACCELEROMETER";
            case Sensor.TYPE_AMBIENT_TEMPERATURE:
                return "TYPE_AMBIENT_TEMPERATURE";
            case Sensor.TYPE_GAME_ROTATION_VECTOR:
                return "TYPE_GAME_ROTATION_VECTOR";
            case Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:
                return "TYPE_GEOMAGNETIC_ROTATION_VECTOR";
            case Sensor.TYPE_GRAVITY:
                return "TYPE_GRAVITY";
            case Sensor.TYPE_GYROSCOPE:
                return "TYPE_GYROSCOPE";
            case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
                return "TYPE_GYROSCOPE_UNCALIBRATED";
            case Sensor.TYPE_LIGHT:
                return "TYPE_LIGHT";
            case Sensor.TYPE_LINEAR_ACCELERATION:
                return "TYPE_LINEAR_ACCELERATION";
            case Sensor.TYPE_MAGNETIC_FIELD:
                return "TYPE_MAGNETIC_FIELD";
            case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
                return "TYPE_MAGNETIC_FIELD_UNCALIBRATED";
            case Sensor.TYPE_ORIENTATION:
                return "TYPE_ORIENTATION";
            case Sensor.TYPE_PRESSURE:
                return "TYPE_PRESSURE";
            case Sensor.TYPE_PROXIMITY:
                return "TYPE_PROXIMITY";
            case Sensor.TYPE_ROTATION_VECTOR:
                return "TYPE_ROTATION_VECTOR";
            case Sensor.TYPE_STEP_COUNTER:
                return "TYPE_STEP_COUNTER";
            case Sensor.TYPE_STEP_DETECTOR:
                return "TYPE_STEP_DETECTOR";
            // The raw value 30 has no Sensor constant here and takes the name TYPE_MOTION_DETECT;
            // availableSensors turns the same value into MotionState and matchesAny uses it for
            // MotionState.
            case 30:
                return "TYPE_MOTION_DETECT";
            // Any other value, including vendor types and the negative targets matchesAny uses,
            // yields UNKNOWN.
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Lists the platform type names a SensorType draws on, built through typeName so they match
     * listSensorNames output; sources with no case, such as Wifi or Pressure, return an empty
     * list.
     */
    public static List<String> sensorTypesFor(SensorType source) {
        switch (source) {
            // StepCounter falls through to Accelerometer, so both report only TYPE_ACCELEROMETER
            // and never TYPE_STEP_COUNTER.
            case Accelerometer:
            case StepCounter:
                return CollectionsKt.listOf(typeName(Sensor.TYPE_ACCELEROMETER));
            case GameRotationVector:
                return CollectionsKt.listOf(typeName(Sensor.TYPE_GAME_ROTATION_VECTOR));
            case Gravity:
                return CollectionsKt.listOf(typeName(Sensor.TYPE_GRAVITY));
            case LinearAcceleration:
                return CollectionsKt.listOf(typeName(Sensor.TYPE_LINEAR_ACCELERATION));
            case Direction:
                // Direction is the only source with two names, rotation vector first and magnetic
                // field second.
                return CollectionsKt.listOf(typeName(Sensor.TYPE_ROTATION_VECTOR), typeName(Sensor.TYPE_MAGNETIC_FIELD));
            default:
                return CollectionsKt.emptyList();
        }
    }

    /**
     * Returns true as soon as one sensor has TYPE_PRESSURE; an empty sensor list, or a list
     * without such a sensor, gives false.
     */
    public static boolean hasPressureSensor(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
        if (sensors != null && sensors.isEmpty()) {
            return false;
        }
        for (Sensor sensor : sensors) {
            if (sensor.getType() == Sensor.TYPE_PRESSURE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the type of the sensor matches any of the provided [LocationSource] values.
     */
    public static boolean matchesAny(Sensor sensor, SensorType... sources) {
        // An empty sources array skips the loop and returns false. Otherwise each source is mapped
        // to a target type and compared with the sensor's type, and the first match returns true.
        for (SensorType source : sources) {
            int type = sensor.getType();
            int target;
            switch (source) {
                case Gyroscope:
                    target = Sensor.TYPE_GYROSCOPE;
                    break;
                case GeomagneticRotationVector:
                    target = Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR;
                    break;
                case Accelerometer:
                    target = Sensor.TYPE_ACCELEROMETER;
                    break;
                // Sources with no platform counterpart get distinct negative targets, and
                // MotionState gets 30, so a sensor matches them only if it reports that exact
                // value.
                case Bluetooth:
                    target = -2;
                    break;
                case RotationVector:
                    target = Sensor.TYPE_ROTATION_VECTOR;
                    break;
                case Wifi:
                    target = -1;
                    break;
                case Temperature:
                    target = Sensor.TYPE_AMBIENT_TEMPERATURE;
                    break;
                case Orientation:
                    target = Sensor.TYPE_ORIENTATION;
                    break;
                case PostureDetector:
                    target = -8;
                    break;
                case MagneticField:
                    target = Sensor.TYPE_MAGNETIC_FIELD;
                    break;
                case StepDetector:
                    target = Sensor.TYPE_STEP_DETECTOR;
                    break;
                case Light:
                    target = Sensor.TYPE_LIGHT;
                    break;
                case StepCounter:
                    target = Sensor.TYPE_STEP_COUNTER;
                    break;
                case GyroscopeUncalibrated:
                    target = Sensor.TYPE_GYROSCOPE_UNCALIBRATED;
                    break;
                case Pressure:
                    target = Sensor.TYPE_PRESSURE;
                    break;
                case RotationVectorFused:
                    target = -6;
                    break;
                case Cellular:
                    target = -5;
                    break;
                case LinearAcceleration:
                    target = Sensor.TYPE_LINEAR_ACCELERATION;
                    break;
                case GpsSatellite:
                    target = -4;
                    break;
                case GameRotationVector:
                    target = Sensor.TYPE_GAME_ROTATION_VECTOR;
                    break;
                case GPS:
                    target = -3;
                    break;
                case Gravity:
                    target = Sensor.TYPE_GRAVITY;
                    break;
                case MagneticFieldUncalibrated:
                    target = Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED;
                    break;
                case MotionState:
                    target = 30;
                    break;
                case ProximitySensor:
                    target = Sensor.TYPE_PROXIMITY;
                    break;
                case Direction:
                    target = -9;
                    break;
                case Gnss:
                    target = -10;
                    break;
                // A SensorType value without a case here throws NoWhenBranchMatchedException, so
                // every enum constant needs a case before it can be passed in.
                default:
                    throw new NoWhenBranchMatchedException();
            }
            // For example, a gyroscope checked against (Accelerometer, Gyroscope) fails the first
            // target and returns true on the second.
            if (type == target) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps each platform sensor into the corresponding [LocationSource] values supported by this library.
     * We also add higher level sources that don't map 1:1 to a sensor and virtual/synthetic sources.
     */
    public static ArrayList<SensorType> availableSensors(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        ArrayList<SensorType> sources = new ArrayList<>();
        // Sensors are converted in list order, so the result keeps the device's sensor order,
        // followed by the appended sources.
        Iterable<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
        ArrayList<SensorType> platformNonVirtual = new ArrayList<>();
        for (Sensor sensor : sensorList) {
            // GPS is the starting value, so a sensor type with no case below, such as a
            // vendor-specific type, is added as GPS.
            SensorType source = SensorType.GPS;
            // Platform types map to their matching SensorType, and the negative cases mirror the
            // targets matchesAny assigns.
            switch (sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    source = SensorType.Accelerometer;
                    break;
                case Sensor.TYPE_AMBIENT_TEMPERATURE:
                    source = SensorType.Temperature;
                    break;
                case Sensor.TYPE_GAME_ROTATION_VECTOR:
                    source = SensorType.GameRotationVector;
                    break;
                case Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:
                    source = SensorType.GeomagneticRotationVector;
                    break;
                case Sensor.TYPE_GRAVITY:
                    source = SensorType.Gravity;
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    source = SensorType.Gyroscope;
                    break;
                case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
                    source = SensorType.GyroscopeUncalibrated;
                    break;
                case Sensor.TYPE_LIGHT:
                    source = SensorType.Light;
                    break;
                case Sensor.TYPE_LINEAR_ACCELERATION:
                    source = SensorType.LinearAcceleration;
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    source = SensorType.MagneticField;
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
                    source = SensorType.MagneticFieldUncalibrated;
                    break;
                case Sensor.TYPE_ORIENTATION:
                    source = SensorType.Orientation;
                    break;
                case Sensor.TYPE_PRESSURE:
                    source = SensorType.Pressure;
                    break;
                case Sensor.TYPE_PROXIMITY:
                    source = SensorType.ProximitySensor;
                    break;
                case Sensor.TYPE_ROTATION_VECTOR:
                    source = SensorType.RotationVector;
                    break;
                case Sensor.TYPE_STEP_COUNTER:
                    source = SensorType.StepCounter;
                    break;
                case Sensor.TYPE_STEP_DETECTOR:
                    source = SensorType.StepDetector;
                    break;
                case 30: // TYPE_MOTION_DETECT
                    source = SensorType.MotionState;
                    break;
                // Synthetic sources that don't map 1:1 to platform sensors
                case -1: // Wifi
                    source = SensorType.Wifi;
                    break;
                case -2: // Bluetooth
                    source = SensorType.Bluetooth;
                    break;
                case -3: // GPS
                    source = SensorType.GPS;
                    break;
                case -4: // GpsSatellite
                    source = SensorType.GpsSatellite;
                    break;
                case -5: // Cellular
                    source = SensorType.Cellular;
                    break;
                case -6: // RotationVectorFused
                    source = SensorType.RotationVectorFused;
                    break;
                case -8: // PostureDetector
                    source = SensorType.PostureDetector;
                    break;
                case -9: // Direction
                    source = SensorType.Direction;
                    break;
                case -10: // Gnss
                    source = SensorType.Gnss;
                    break;
            }
            // Every sensor adds one entry, so repeated types give repeated entries.
            platformNonVirtual.add(source);
        }

        // The checks below read this combined list, so a source appended earlier can satisfy a
        // later check.
        sources.addAll(platformNonVirtual);

        // Add the virtual sources that do not map to a hardware type
        if (!sources.contains(SensorType.StepCounter) && sources.contains(SensorType.Accelerometer)) {
            // StepCounter is added only when no step counter was found but an accelerometer was,
            // in line with sensorTypesFor drawing StepCounter from the accelerometer.
            sources.add(SensorType.StepCounter);
        }

        // These five sources are appended on every device without a contains check, so an entry
        // the loop already produced appears again.
        sources.add(SensorType.Wifi);
        sources.add(SensorType.Bluetooth);
        sources.add(SensorType.GPS);
        sources.add(SensorType.GpsSatellite);
        sources.add(SensorType.Cellular);

        // Needs both a gyroscope and a rotation vector.
        if (sources.contains(SensorType.Gyroscope)
                && sources.contains(SensorType.RotationVector)) {
            // The fused rotation vector is a virtual source combining gyroscope and rotation vector.
            sources.add(SensorType.RotationVectorFused);
        }

        // MotionState is added whenever an accelerometer is present, even if a type-30 sensor
        // already produced it.
        if (sources.contains(SensorType.Accelerometer)) {
            sources.add(SensorType.MotionState);
        }

        // PostureDetector depends only on the Orientation sensor.
        if (sources.contains(SensorType.Orientation)) {
            sources.add(SensorType.PostureDetector);
        }

        // Direction needs a rotation vector, either the platform one or the fused one.
        if (sources.contains(SensorType.RotationVector)
                || sources.contains(SensorType.RotationVectorFused)) {
            sources.add(SensorType.Direction);
        }


        // A new list is built on each call and may hold duplicates.
        return sources;
    }

}
