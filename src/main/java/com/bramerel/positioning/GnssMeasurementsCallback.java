/*
 * Android GNSS measurement callback that turns each measurement event into a GnssReading and
 * dispatches it through the owning GnssSensor, but only while the owner is sampling.
 */
package com.bramerel.positioning;

import android.location.GnssMeasurementsEvent;

import com.google.common.collect.ImmutableList;

import kotlin.Unit;

/**
 * 监听系统 GNSS 测量事件，将原始测量值封装为内部读数对象。
 */
public final class GnssMeasurementsCallback extends GnssMeasurementsEvent.Callback {

    /**
     * Supplies both the sampling state checked for each event and the dispatch target; GnssSensor
     * registers and unregisters this same instance.
     */
    public final GnssSensor owner;

    /**
     * @param owner 持有 callback 的 GNSS 传感器实例，用于读取采样状态并发布读数。
     */
    public GnssMeasurementsCallback(GnssSensor owner) {
        super();
        this.owner = owner;
    }

    /**
     * 收到测量结果时构造 [GnssReading] 并转发给主调者。
     */
    @Override
    public final void onGnssMeasurementsReceived(final GnssMeasurementsEvent event) {
        // The state is read when the event arrives and is passed to executeIf as its condition.
        boolean shouldDispatch = this.owner.samplingState == SamplingState.SAMPLING_STARTED;
        this.owner.executeIf(shouldDispatch, () -> {
            // The wall clock is read twice, so the first and third fields can differ slightly; -1
            // fills the second field, and copyOf gives the reading its own immutable list of the
            // event's measurements.
            GnssReading reading = new GnssReading(
                    System.currentTimeMillis(),
                    -1L,
                    System.currentTimeMillis(),
                    ImmutableList.copyOf(event.getMeasurements())
            );
            GnssMeasurementsCallback.this.owner.dispatchEvent(reading);
            return Unit.INSTANCE;
        });
    }
}
