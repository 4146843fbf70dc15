/*
 * Drives fused-provider location updates for a GPS source. onUpdate starts high-accuracy updates,
 * delivered on the main looper, once both location permissions are granted, and stopSampling
 * removes them. samplingState lets a start happen only from the stopped state and a stop only from
 * the started state, so updates are never registered twice. When a permission is missing, the
 * listeners of each hub that is starting or running are reset instead.
 */
package com.bramerel.positioning

import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.Priority

class FusedLocationSampler(
    serviceRegistry: ServiceRegistry,
    taskScheduler: TaskScheduler,
    context: Context
) : GpsSourceBase(serviceRegistry, taskScheduler, context) {

    private val locationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
    /**
     * The same callback instance is passed to both request and remove, so the removal matches the
     * registration.
     */
    private val locationCallback = LocationResultCallback(this)

    override fun stopSampling() {
        if (isRunning && samplingState == SamplingState.SAMPLING_STARTED) {
            samplingState = SamplingState.SAMPLING_STOPPED
            locationClient.removeLocationUpdates(locationCallback)
        }
    }

    override fun onUpdate(interval: Long) {
        // An interval of -1 never starts sampling, and neither does a call made while updates are
        // already active.
        if (isRunning && interval != -1L && samplingState == SamplingState.SAMPLING_STOPPED) {
            val context = this.context
            if (ContextCompat.checkSelfPermission(
                    context,
                    "android.permission.ACCESS_FINE_LOCATION"
                ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    context,
                    "android.permission.ACCESS_COARSE_LOCATION"
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // The state is set before the request, so a repeated onUpdate does not register a
                // second time.
                samplingState = SamplingState.SAMPLING_STARTED
                // The desired interval is twice the given one and the fastest is the given one;
                // for example, 1000 gives updates every 2000 ms, and never faster than every 1000
                // ms.
                locationClient.requestLocationUpdates(
                    LocationRequest.Builder(
                        Priority.PRIORITY_HIGH_ACCURACY,
                        interval * 2
                    ).setMinUpdateIntervalMillis(interval).build(),
                    locationCallback,
                    Looper.getMainLooper()
                )
            } else {
                context.getString(R.string.lacks_location_permission)
                // Each event listener is cast to SensorHub, and each hub listener to
                // SensorListener.
                eventListeners.forEach { l ->
                    val hub = l as SensorHub
                    if (hub.isStartingOrRunning) {
                        hub.eventListeners.forEach { listener ->
                            (listener as SensorListener).onReset()
                        }
                    }
                }
            }
        }
    }
}
