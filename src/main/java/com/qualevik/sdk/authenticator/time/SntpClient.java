/*
 * Runs a single SNTP exchange over UDP port 123 and keeps the result in three fields that the
 * getters return. requestTime sends a 48-byte client packet stamped with the local wall-clock
 * time, then receives the reply into the same buffer. It computes the clock offset and round-trip
 * delay from the four timestamps. The private helpers convert between Unix milliseconds and 64-bit
 * NTP timestamps, which count seconds since 1900 plus a 32-bit fraction.
 */
package com.qualevik.sdk.authenticator.time;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SntpClient {


    /**
     * Set only after a complete reply, so a false return leaves the previous values.
     */
    private long ntpTime;
    /**
     * elapsedRealtime when the reply arrived, the anchor for later age calculations.
     */
    private long ntpTimeReference;
    private long roundTripTime;

    /**
     * Send a SNTP request to the SNTP server
     * and fetch the response
     */
    public boolean requestTime(String ntpHost, int timeout) {
        // Any exception, including timeout, an unknown host or a send failure, makes the method
        // return false. The finally block still closes the socket.
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(ntpHost);
            byte[] buffer = new byte[48];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);
            // Header byte: leap indicator 0, version 3, mode 3 (client). All other request bytes
            // stay zero.
            buffer[0] = 0x1B;
            long requestTicks = System.currentTimeMillis();
            long requestTime = SystemClock.elapsedRealtime();
            // Written into the transmit field, which the server echoes back as the originate
            // timestamp at offset 24.
            writeTimestamp(buffer, 40, requestTicks);
            socket.send(request);
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTime = SystemClock.elapsedRealtime();
            // Response wall time is derived from the monotonic delta, not read from the wall clock
            // again, so a clock change during the exchange does not skew it.
            long responseTicks = requestTicks + (responseTime - requestTime);
            long originateTicks = readTimestamp(buffer, 24);
            long receiveTicks = readTimestamp(buffer, 32);
            long transmitTicks = readTimestamp(buffer, 40);
            // The offset is ((T2-T1)+(T3-T4))/2. Example: T1=1000, T4=1100, T2=1540, T3=1550 gives
            // (540+450)/2=495, so ntpTime=1595.
            ntpTime = responseTicks + ((receiveTicks - originateTicks) + (transmitTicks - responseTicks)) / 2;
            ntpTimeReference = responseTime;
            // Local elapsed time minus server processing time. With the same numbers:
            // 100-(1550-1540)=90.
            roundTripTime = (responseTime - requestTime) - (transmitTicks - receiveTicks);
        } catch (Exception e) {
            return false;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
        return true;
    }

    public long getNtpTime() {
        return ntpTime;
    }

    public long getNtpTimeReference() {
        return ntpTimeReference;
    }

    public long getRoundTripTime() {
        return roundTripTime;
    }


    /**
     * Builds a big-endian unsigned 32-bit value in a long. Each branch adds the byte's full 0–255
     * value, so FF FF FF FF yields 4294967295.
     */
    private long readUnsignedInt(byte[] data, int offset) {

        final int byte0 = ((int) data[offset]) & 0xFF;
        final int byte1 = ((int) data[offset + 1]) & 0xFF;
        final int byte2 = ((int) data[offset + 2]) & 0xFF;
        final int byte3 = ((int) data[offset + 3]) & 0xFF;

        long result = (byte0 & 0x80) == 0x80 ? ((long) (byte0 & 0x7F) + 0x80) << 24 : ((long) byte0) << 24;
        result += (byte1 & 0x80) == 0x80 ? ((long) (byte1 & 0x7F) + 0x80) << 16 : ((long) byte1) << 16;
        result += (byte2 & 0x80) == 0x80 ? ((long) (byte2 & 0x7F) + 0x80) << 8 : ((long) byte2) << 8;
        result += (byte3 & 0x80) == 0x80 ? (long) (byte3 & 0x7F) + 0x80 : (long) byte3;

        return result;
    }


    private long readTimestamp(byte[] data, int offset) {
        long seconds = readUnsignedInt(data, offset);
        long fraction = readUnsignedInt(data, offset + 4);
        // 2208988800 is the number of seconds between the 1900 and 1970 epochs. The fraction is
        // scaled to milliseconds and truncated; for example, 0x80000000 gives 500.
        return ((seconds - 2208988800L) * 1000) + ((fraction * 1000) / 0x100000000L);
    }


    private void writeTimestamp(byte[] data, int offset, long time) {

        // Inverse of readTimestamp. For example, 250 ms of the time gives a fraction of
        // 250·2^32/1000 = 0x40000000.
        long sec_since_1900 = time / 1000 + 2208988800L;
        data[offset] = (byte) (sec_since_1900 >> 24);
        data[offset + 1] = (byte) (sec_since_1900 >> 16);
        data[offset + 2] = (byte) (sec_since_1900 >> 8);
        data[offset + 3] = (byte) sec_since_1900;

        long fraction = ((time % 1000) * 0x100000000L) / 1000;
        data[offset + 4] = (byte) (fraction >> 24);
        data[offset + 5] = (byte) (fraction >> 16);
        data[offset + 6] = (byte) (fraction >> 8);

        // Low-order byte of the fraction is filled with random noise
        data[offset + 7] = (byte) (Math.random() * 255.0);

    }
}
