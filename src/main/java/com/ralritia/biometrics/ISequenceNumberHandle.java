package com.ralritia.biometrics;

/**
 * Store of the host app's sequence number, sent with registration requests and updated from the
 * replies.
 */
public interface ISequenceNumberHandle {
    String getSequenceNumber();

    void updateSequenceNumber(String sequenceNumber);
}
