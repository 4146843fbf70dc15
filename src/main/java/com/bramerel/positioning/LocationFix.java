/*
 * Position state contract; AreaTypeResolver requires indoor implementations to also be
 * IndoorFloorId.
 */
package com.bramerel.positioning;

/**
 * 定位状态接口。
 */
public interface LocationFix {

    /**
     * 是否为室内位置。
     */
    boolean isIndoor();

    NamedToggle getPosition();

    String getSource();
}
