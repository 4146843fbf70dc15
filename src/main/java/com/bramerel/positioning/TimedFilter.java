/*
 * Thins a time-ordered list of pressure readings so kept readings are at least 5 timestamp units
 * apart, always keeping the first one.
 */
package com.bramerel.positioning;

import java.util.ArrayList;
import java.util.List;

public final class TimedFilter {

    /**
     * 将传入的气压数据按照一定时间间隔提取数据
     * @param pressureReadings 时间排序的待提取气压数据
     * @return 按照时间间隔提取后的气压数据集
     */
    public static ArrayList<PressureReading> filterByInterval(List<PressureReading> pressureReadings,
                                                              StepwisePressureParams params) {
        // An empty list fails here with IndexOutOfBoundsException.
        long previousTimestamp = pressureReadings.get(0).timestamp;
        ArrayList<PressureReading> filteredData = new ArrayList<>();
        filteredData.add(pressureReadings.get(0));
        for (int i = 1; i < pressureReadings.size(); i++) {
            // The gap is measured from the last kept reading, not the previous input. Timestamps
            // 0, 3, 6, 8 and 12 keep 0, 6 and 12.
            long interval = pressureReadings.get(i).timestamp - previousTimestamp;
            // 与上一个保留数据的最小时间间隔
            if (interval >= 5) {
                filteredData.add(pressureReadings.get(i));
                previousTimestamp = pressureReadings.get(i).timestamp;
            }
        }
        return filteredData;
    }
}
