/*
 * A value with a time and offset; withTime yields a Timestamped for a new time.
 */
package com.bramerel.positioning;

public interface Timestamped {
    long getTime();

    Timestamped withTime(long newTime);

    long getOffset();
}
