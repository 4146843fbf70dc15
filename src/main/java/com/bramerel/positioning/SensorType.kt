package com.bramerel.positioning

/**
 * Sensor kinds. SensorUtils maps each to its platform sensor type (virtual ones get negative ids).
 */
enum class SensorType {
    Gyroscope, GeomagneticRotationVector, Accelerometer, Bluetooth, RotationVector, Wifi, Temperature, Orientation,
    PostureDetector, MagneticField, StepDetector, Light, StepCounter, GyroscopeUncalibrated, Pressure,
    RotationVectorFused, Cellular, LinearAcceleration, GpsSatellite, GameRotationVector, GPS, Gravity,
    MagneticFieldUncalibrated, MotionState, ProximitySensor, Direction, Gnss
}
