/*
 * Reports, from particle-filter updates, when the position leaves or re-enters a floor, through
 * onExit and onEnter. Each update that has a summary runs inside execute and compares the
 * sampler's indoor fix with the best particle's floor. isPending links the steps. Entering a
 * transit area sets it and reports one exit. The next enter after that exit clears it, and so do a
 * status change and stopping. Every change to it goes through compareAndSet, so an exit is
 * followed by at most one pending enter.
 */
package com.bramerel.positioning

import java.util.Objects
import java.util.concurrent.atomic.AtomicBoolean

class FloorDetector(
    scopes: ServiceRegistry,
    counter: ThrottledEventCounter,
    val fusionInputs: FusionInputs
) : LifecycleComponent(
    FloorDetector::class.java.simpleName,
    scopes,
    counter
), GeoStateListener, PositionListener2 {

    private val isActive = AtomicBoolean(false)
    private val isPending = AtomicBoolean(false)

    override fun doStop() {
        this.isActive.set(false)
        this.isPending.set(false)
    }

    override fun onStatusChanged(result: WifiPositioningResult, mode: LocateMode) {
        execute {
            this.isPending.compareAndSet(true, false)
        }
    }

    override fun onSegmentsUpdated(segments: LinkedHashMap<ResultState, Set<ParticleView>>, report: ParticlesSummary?) {
        execute {
            if (report == null) {
                return@execute
            }
            val fix = fusionInputs.sampler.sensorState
            if (fix != null) {
                if (fix.isIndoor) {
                    this.checkFloor(report, fix)
                } else {
                    fix.toString()
                }
            }
        }
    }

    private fun checkFloor(report: ParticlesSummary, fix: LocationFix) {
        val particle = report.bestParticle

        // A best particle on another floor with the same position reports nothing. One on another
        // position reports a building-to-building enter, but only when the particle has a
        // lastPoint.
        if (particle.floorId != fix) {
            if (particle.floorId.position == fix.position) {
                fix.toString()
                Objects.toString(particle.floorId)
                return
            }

            if (particle.lastPoint != null) {
                fix.toString()
                Objects.toString(particle.floorId)
                this.notifyEnter(fix, particle.floorId, FloorChangeReason.HORIZONTAL_B2B)
            }

            return
        }

        // Inside a transit area, checkSegment runs instead of the return check below.
        if (particle.isInIoTransitArea) {
            this.checkSegment(particle, fix)
            return
        }

        // On the same floor outside a transit area, a pending exit means the position came back,
        // so an enter to the same fix is reported.
        if (this.isPending.compareAndSet(true, false)) {
            Objects.toString(fix.position)
            fix.toString()
            this.notifyEnter(fix, fix, FloorChangeReason.HORIZONTAL_I2O)
        }
    }

    private fun checkSegment(segment: ParticleView, fix: LocationFix) {
        if (this.isPending.compareAndSet(false, true)) {
            this.notifyExit(fix)
        }

        // Without an outline for this position, nothing can decide that the position is outdoors,
        // so the exit stays pending.
        val outline = fusionInputs.estimator.latestById[fix.position]
        if (outline == null) {
            Objects.toString(fix.position)
            return
        }

        // When the current point lies outside the outline, the pending exit ends as an enter into
        // OutdoorFloorId.
        if (!GeoMath.isPointInMultiPolygon(segment.currentPoint, outline.shape)) {
            Objects.toString(fix.position)
            if (this.isPending.compareAndSet(true, false)) {
                this.notifyEnter(fix, OutdoorFloorId(), FloorChangeReason.HORIZONTAL_I2O)
            }
        }
    }

    private fun notifyEnter(from: LocationFix, to: LocationFix, context: FloorChangeReason) {
        from.toString()
        to.toString()
        context.toString()
        for (listener in this.eventListeners) {
            (listener as LocationStateListener).onEnter(to, context)
        }
    }

    private fun notifyExit(fix: LocationFix) {
        val context = FloorChangeReason.HORIZONTAL_I2O
        fix.toString()
        context.toString()
        for (listener in this.eventListeners) {
            (listener as LocationStateListener).onExit(fix, context)
        }
    }
}
