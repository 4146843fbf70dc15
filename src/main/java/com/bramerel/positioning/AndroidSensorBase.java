/*
 * Concrete PositioningModule whose constructor only forwards its arguments, inserting this class's
 * simple name as the module name.
 */
package com.bramerel.positioning;

import android.content.Context;

public final class AndroidSensorBase extends PositioningModule {

    /**
     * @param context               系统上下文
     * @param serviceDispatcher     服务注册表
     * @param throttledEventCounter 事件调度器
     * @param locationSource        传给父类的最后一个参数
     */
    public AndroidSensorBase(Context context, ServiceRegistry serviceDispatcher,
                             ThrottledEventCounter throttledEventCounter, String locationSource) {
        // The parent takes the arguments in a different order from this constructor: registry,
        // event counter, name, then context and the location source string.
        super(
                serviceDispatcher,
                throttledEventCounter,
                AndroidSensorBase.class.getSimpleName(),
                context,
                locationSource
        );
    }
}
