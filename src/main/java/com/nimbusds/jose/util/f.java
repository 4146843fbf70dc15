package com.nimbusds.jose.util;

/**
 * Utility class allowing to get the bit length of aligned data, such as binary
 * byte arrays. The assumed byte length unit is 8 bit.
 *
 */
public abstract class f {

    /**
     * Returns the bit length of a byte array. Assumes 8 bit / 1 byte length
     * unit.
     *
     * @param byteArrayLength The byte array length, in bytes.
     *
     * @return The length in bits.
     */
    public static int a(final int byteArrayLength) {

        // No overflow check: lengths above 268435455 bytes wrap to a wrong, possibly negative,
        // value.
        return byteArrayLength * 8;
    }


    /**
     * Returns the bit length of a byte array. Assumes 8 bit / 1 byte length
     * unit.
     *
     * @param byteArray The byte array. May be {@code null}.
     *
     * @return The length in bits.
     */
    public static int b(final byte[] byteArray) {

        // A null array counts as zero bits.
        if (byteArray == null) {
            return 0;
        }

        return a(byteArray.length);
    }


    /**
     * Returns the bit length of a byte array. Checks for integer overflow.
     * Assumes 8 bit / 1 byte length unit.
     *
     * @param byteArrayLength The byte array length, in bytes.
     *
     * @return The length in bits.
     *
     * @throws IntegerOverflowException If the length is too large to be
     *                                  represented as a signed 32-bit
     *                                  integer.
     */
    public static int c(final int byteArrayLength)
            throws IntegerOverflowException {

        // The product is computed as a long, so overflow is detectable. 268435456 * 8 = 2147483648
        // does not fit an int, so it throws.
        final long bitLength = (long)byteArrayLength * 8;
        if ((int) bitLength != bitLength) {
            throw new IntegerOverflowException();
        }

        return (int) bitLength;
    }


    /**
     * Returns the bit length of a byte array. Checks for integer overflow.
     * Assumes 8 bit / 1 byte length unit.
     *
     * @param byteArray The byte array. May be {@code null}.
     *
     * @return The length in bits.
     *
     * @throws IntegerOverflowException If the length is too large to be
     *                                  represented as a signed 32-bit
     *                                  integer.
     */
    public static int d(final byte[] byteArray)
            throws IntegerOverflowException {

        // Null gives 0 without an overflow check, since zero cannot overflow.
        if (byteArray == null) {
            return 0;
        }

        return c(byteArray.length);
    }
}
