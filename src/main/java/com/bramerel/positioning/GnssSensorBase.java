package com.bramerel.positioning;

import android.content.Context;

/**
 * GNSS 传感器抽象层。
 */
public abstract class GnssSensorBase extends SensorComponent {

    /**
     * @param serviceDispatcher 服务注册表
     * @param taskScheduler     任务调度器
     * @param context           系统上下文
     */
    public GnssSensorBase(ServiceRegistry serviceDispatcher, TaskScheduler taskScheduler, Context context) {
        // Fixes the component name and LocationSource.Gnss, so subclasses supply only the
        // registry, scheduler and context.
        super(
                GnssSensorBase.class.getSimpleName(),
                serviceDispatcher,
                taskScheduler,
                context,
                SensorType.Gnss
        );
    }
}
