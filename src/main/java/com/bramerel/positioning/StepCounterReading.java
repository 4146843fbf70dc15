/*
 * Immutable step counter sample holding a raw sensor timestamp, wall-clock time, a converted scan
 * time, the counter value and accuracy, with value equality. As a Timestamped it exposes
 * scannedTimestamp as its time and timestamp as its offset, and withTime replaces only the offset.
 */
package com.bramerel.positioning;

/**
 * A single step counter reading.
 */
public final class StepCounterReading implements Timestamped{
  public final long timestamp;
  public final long systemTime;
  public final long scannedTimestamp;
  public final int counter;
  public final int accuracy;

  public StepCounterReading(long timestamp, long systemTime, long scannedTimestamp, int counter, int accuracy) {
    this.timestamp = timestamp;
    this.systemTime = systemTime;
    this.scannedTimestamp = scannedTimestamp;
    this.counter = counter;
    this.accuracy = accuracy;
  }
  @Override public final long getTime() {
    return scannedTimestamp;
  }

  @Override public final long getOffset() {
    return timestamp;
  }

  /**
   * The argument becomes timestamp, so getOffset changes while getTime and the other fields stay
   * the same.
   */
  @Override public final Timestamped withTime(long newOffset) {
      return new StepCounterReading(newOffset,systemTime, scannedTimestamp,counter,accuracy);
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof StepCounterReading)) return false;
    StepCounterReading other = (StepCounterReading) o;
    if (timestamp != other.timestamp) return false;
    if (systemTime != other.systemTime) return false;
    if (scannedTimestamp != other.scannedTimestamp) return false;
    if (counter != other.counter) return false;
    return accuracy == other.accuracy;
  }

  @Override
  public final int hashCode() {
    // Combines the fields in declaration order with factor 31, the same fields equals compares, so
    // equal readings hash equally.
    int result = Long.hashCode(timestamp) * 31;
    result = HashUtils.hashCombine(systemTime, result, 31);
    result = HashUtils.hashCombine(scannedTimestamp, result, 31);
    result = (Integer.hashCode(counter) + result) * 31;
    return Integer.hashCode(accuracy) + result;
  }

  @Override
  public final String toString() {
    return "StepCounterReading(" +
        "timestamp=" + timestamp +
        ", systemTime=" + systemTime +
        ", scannedTimestamp=" + scannedTimestamp +
        ", counter=" + counter +
        ", accuracy=" + accuracy +
        ")";
  }

}
