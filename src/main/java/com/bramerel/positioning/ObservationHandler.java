package com.bramerel.positioning;

import java.util.Objects;

import kotlin.Unit;

public final class ObservationHandler implements SessionObserver2 {

    // 用于发布结果与切换状态的定位器。
    public final HorizontalPositioner host;

    // 要发布的定位结果。
    public final PositioningResult fallback;

    /**
     * @param location 用于发布结果与切换状态的定位器。
     * @param fallback 要发布的定位结果。
     */
    public ObservationHandler(HorizontalPositioner location, PositioningResult fallback) {
        this.host = location;
        this.fallback = fallback;
    }

    /**
     * 将定位器状态切换为 INITIALIZING。
     */
    @Override
    public final void onSessionEnd() {
        final HorizontalPositioner px = this.host;

        // The mode change runs through execute, like the host's other work.
        px.execute(() -> {
            String tag = px.name;
            px.updateMode(FloorChangeState.INITIALIZING);

            return Unit.INSTANCE;
        });
    }

    /**
     * 有 Wi-Fi 结果时发布它，否则发布另一结果，随后切换为 INDOOR_HORIZONTAL。
     */
    @Override
    public final void onFloorEnter(NamedToggle toggle) {
        final HorizontalPositioner px = this.host;
        final PositioningResult fixPair = this.fallback;

        px.execute(() -> {
            Objects.toString(toggle);
            String tag = px.name;
            // The Wi-Fi result takes precedence, and bluePoint is published only when wifiResult
            // is null.
            if (fixPair.wifiResult == null) {
                px.positionPublisher.handleIndoorFix(fixPair.bluePoint);
            } else {
                px.positionPublisher.reseedFromWifi(fixPair.wifiResult);
            }

            // The mode switches after publishing, inside the same execute block.
            px.updateMode(FloorChangeState.INDOOR_HORIZONTAL);
            return Unit.INSTANCE;
        });
    }
}
