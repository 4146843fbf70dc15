package com.bramerel.positioning;

/**
 * 接收 Wi-Fi 流程各类结果的监听接口。
 */
public interface OrchestratorListener extends ErrorListener {

    /**
     * 收到由 Wi-Fi 定位结果包装成的 [PositioningResult]。
     */
    default void onFallback(PositioningResult result) {
    }

    /**
     * Wi-Fi 结果为空时收到对应的读数。
     */
    default void onWifiReading(WifiReading reading) {
    }

    /**
     * Wi-Fi 配额用尽时回调。
     */
    default void onQuotaEmpty(long delay) {
    }

    /**
     * 收到无效 Wi-Fi 读数时回调。
     */
    default void onInvalid() {
    }

    /**
     * 需要再次请求扫描时回调。
     */
    default void onRequestScan() {
    }
}
