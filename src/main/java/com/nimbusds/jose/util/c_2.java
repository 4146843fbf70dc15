package com.nimbusds.jose.util;

import java.util.Arrays;

/**
 * Base64 codec using non data-dependent branching.
 */
abstract class c_2 {

    /**
     * Secure (non data-dependent branching) mapping of a 6-bit index number
     * to a Base64 character, {@code index=0} maps to {@code 'A'},
     * {@code index=63} maps to {@code '/'}.
     *
     * @param index The index, must be 0 &le; {@code index} &le; 63.
     *
     * @return The Base64 character.
     */
    static byte e(final int index) {

        // The range tests are disjoint, so exactly one term is nonzero and OR picks it. Example:
        // index 30 passes only 25 < i < 52, giving 30 + 'a' - 26 = 'e'.
        return (byte) (k(                                     j(index, 26),  index + 'A'      , (byte) 0)
                       | k( i(index, 25) & j(index, 52),  index + 'a' -  26, (byte) 0)
                       | k( i(index, 51) & j(index, 62),  index + '0' -  52, (byte) 0)
                       | k(                                   h(index, 62),        '+'      , (byte) 0)
                       | k(                                   h(index, 63),        '/'      , (byte) 0));
    }


    /**
     * Secure (non data-dependent branching) mapping of a 6-bit index number
     * to a Base64 (URL safe) character, {@code index=0} maps to {@code 'A'},
     * {@code index=63} maps to {@code '_'}.
     *
     * @param index The index, must be 0 &le; {@code index} &le; 63.
     *
     * @return The Base64 (URL safe) character.
     */
    static byte f(final int index) {

        return (byte) (k(                                     j(index, 26),  index + 'A'      , (byte) 0)
                       | k( i(index, 25) & j(index, 52),  index + 'a' -  26, (byte) 0)
                       | k( i(index, 51) & j(index, 62),  index + '0' -  52, (byte) 0)
                       | k(                                   h(index, 62),        '-'      , (byte) 0)
                       | k(                                   h(index, 63),        '_'      , (byte) 0));
    }


    /**
     * Decodes a non data-dependent branching Base64 character back to the
     * corresponding binary integer data.
     *
     * @param base64Char The Base64 character.
     *
     * @return The binary integer data in the interval 0 &rarr; 63,
     *         {@code -1} if the {@code base64Char} is not a valid Base64
     *         character.
     */
    static int d(final byte base64Char) {

        final int isUpperChar = i(base64Char, 64) & j(base64Char, 91);
        final int isLowerChar = i(base64Char, 96) & j(base64Char, 123);
        final int isNumberChar = i(base64Char, 47) & j(base64Char, 58);

        // '-' and '+' both decode to 62, and '_' and '/' both decode to 63, so URL-safe and
        // standard input decode alike.
        final int isMinus = h(base64Char, (byte) '-') | h(base64Char, (byte) '+');
        final int isUnderscore = h(base64Char, (byte) '_');
        final int isSlash = h(base64Char, (byte) '/');

        // The last term is -1 only when no character class matched; otherwise it adds 0 and leaves
        // the decoded value.
        return k(isUpperChar,  base64Char - 'A', 0)
                | k(isLowerChar,  base64Char - 'a' + 26, 0)
                | k(isNumberChar, base64Char - '0' + 52, 0)
                | k(isMinus, 62, 0)
                | k(isSlash | isUnderscore, 63, 0)
                | k(isUpperChar | isLowerChar | isNumberChar | isMinus | isSlash | isUnderscore, 0, -1);
    }


    /**
     * Decodes the specified Base64 character data to a newly allocated byte
     * array. The input may be "url safe" and missing padding.
     *
     * @param base64 The Base64 character data.
     *
     * @return The decoded data, empty byte array for {@code null} or empty
     *         input.
     */
    public static byte[] c(final String base64) {

        // Null and empty input both give an empty array.
        if (base64 == null || base64.isEmpty()) { return new byte[0]; }

        final byte[] base64Chars = base64.getBytes(m_2.a);
        // Six bits per character, rounded down, is an upper bound on the output. Padding and
        // invalid characters are skipped, so copyOf trims the array to pos.
        final byte[] input = new byte[a(6L * base64Chars.length >> 3)];

        int inputPos = 0;
        int pos = 0;
        while (inputPos < base64Chars.length) {
            int numChars = 0;
            int buffer = 0;
            while (numChars < 4 && inputPos < base64Chars.length) {
                final int intVal = d(base64Chars[inputPos++]);
                if (intVal >= 0) {
                    // The first character fills bits 23..18. For "QQ", Q=16 gives 16<<18 =
                    // 0x400000, and buffer>>16 yields the byte 0x40.
                    buffer |= intVal << 18 - 6 * numChars++;
                }
            }
            // A single leftover character carries only 6 bits, so it produces no byte.
            if (numChars >= 2) {
                input[pos++] = (byte) (buffer >> 16);
                if (numChars >= 3) {
                    input[pos++] = (byte) (buffer >> 8);
                    if (numChars >= 4) {
                        input[pos++] = (byte) buffer;
                    }
                }
            }
        }
        return Arrays.copyOf(input, pos);
    }


    /**
     * Secure (non data-dependent branching) subtraction check.
     *
     * @param left  Subtraction: 1st operand.
     * @param right Subtraction: 2nd operand.
     *
     * @return {@code 1} if {@code left} < {@code right}, else {@code 0}.
     */
    static int j(final int left, final int right) {

        // Subtracting as longs cannot overflow for int operands, so the sign bit alone gives the
        // answer. j(3,5): 3-5 = -2, and >>>63 gives 1.
        return (int) ((long) left - (long) right >>> 63);
    }


    /**
     * Secure (non data-dependent branching) subtraction check.
     *
     * @param left  Subtraction: 1st operand.
     * @param right Subtraction: 2nd operand.
     *
     * @return {@code 1} if {@code left} > {@code right}, else {@code 0}.
     */
    static int i(final int left, final int right) {

        return (int) ((long) right - (long) left >>> 63);
    }


    /**
     * Secure (non data-dependent branching) equality check.
     *
     * @param left  Value for equality check: 1st operand.
     * @param right Value for equally check: 2nd operand.
     *
     * @return {@code 1} if {@code left} = {@code right}, else {@code 0}.
     */
    static int h(final int left, final int right) {

        // With x = left^right, (x-1) & ~x is negative only for x = 0. On an int the shift distance
        // is taken mod 32, so >>> 63 acts as >>> 31.
        return ((left ^ right) - 1 & ~ (left ^ right)) >>> 63;
    }


    /**
     * Casts the value to an int, throwing if it doesn't fit.
     */
    private static int a(final long value) {
        final int result = (int)value;
        if (result != value) {
            throw new IllegalArgumentException(value + " cannot be cast to int without changing its value.");
        }
        return result;
    }

    /**
     * Secure (non data-dependent branching) value select.
     *
     * @param control Interpreted as a boolean value.
     * @param a       Result selector: 1st operand.
     * @param b       Result selector: 2st operand.
     *
     * @return {@code a} if {@code control} = {@code 1}, else {@code b}.
     */
    static int k(final int control, final int a, final int b) {

        // control must be 0 or 1. For 1, control-1 = 0 and the result is a. For 0, the mask is -1
        // and (b^a)^a = b.
        return (control - 1 & (b ^ a)) ^ a;
    }

    /**
     * Length of the encoded form, without padding if {@code omitPadding},
     * else padded to a multiple of 4.
     */
    static int b(final int byteArrayLength, final boolean omitPadding) {

        if (byteArrayLength == 0) { return 0; }

        // For 5 bytes, the unpadded length is (5/3<<2) + 1 + 2 = 7 and the padded length is
        // (4/3+1)<<2 = 8.
        return omitPadding
               ? (byteArrayLength/3 << 2) + ((byteArrayLength % 3) != 0 ? 1 + (byteArrayLength % 3) : 0)
               :       ((byteArrayLength - 1)/3 + 1) << 2;
    }


    /**
     * Encodes the data to Base64: URL safe without padding if
     * {@code doUrlSafe}, else the standard {@code A..Za..z0..9+/} charset
     * with padding.
     */
    public static String g(final byte[] input, final boolean doUrlSafe) {

        final int inputLength = input != null ? input.length : 0;

        // Null and empty input both give "".
        if (inputLength == 0) { return ""; }

        // Only whole 3-byte groups are handled by the loop. For 5 bytes this is 3, and the
        // remaining 2 go to the switch.
        final int base64RegionLength = inputLength/3*3;
        final byte[] base64;

        int inputPos = 0;
        int pos = 0;

        base64 = new byte[b(inputLength, doUrlSafe)];
        while (inputPos < base64RegionLength) {
            final int a = (input[inputPos++] & 0xff) << 16 | (input[inputPos++] & 0xff) << 8 | (input[inputPos++] & 0xff);
            if (doUrlSafe) {
                base64[pos++] = f(a >>> 18 & 0x3f);
                base64[pos++] = f(a >>> 12 & 0x3f);
                base64[pos++] = f(a >>> 6 & 0x3f);
                base64[pos++] = f(a & 0x3f);
            } else {
                base64[pos++] = e(a >>> 18 & 0x3f);
                base64[pos++] = e(a >>> 12 & 0x3f);
                base64[pos++] = e(a >>> 6 & 0x3f);
                base64[pos++] = e(a & 0x3f);
            }
        }

        switch (inputLength - base64RegionLength) { // Assess the remaining input
            case 1: {
                // Shifting by 10 puts the byte's top 6 bits at 12..17 and its low 2 bits at the
                // top of the next 6-bit group, with zeros below.
                final int a = (input[inputPos++] & 0xff) << 10;
                if (doUrlSafe) {
                    base64[pos++] = f(a >> 12);
                    base64[pos++] = f(a >>> 6 & 0x3f);
                } else {
                    base64[pos++] = e(a >> 12);
                    base64[pos++] = e(a >>> 6 & 0x3f);
                    base64[pos++] = '=';
                    base64[pos++] = '=';
                }
                break;
            }
            case 2: {
                // Two bytes fill 16 of 18 bits, so the third character ends in two zero bits.
                final int a = (input[inputPos++] & 0xff) << 10 | (input[inputPos++] & 0xff) << 2;
                if (doUrlSafe) {
                    base64[pos++] = f(a >> 12);
                    base64[pos++] = f(a >>> 6 & 0x3f);
                    base64[pos++] = f(a & 0x3f);
                } else {
                    base64[pos++] = e(a >> 12);
                    base64[pos++] = e(a >>> 6 & 0x3f);
                    base64[pos++] = e(a & 0x3f);
                    base64[pos++] = '=';
                }
                break;
            }
        }
        return new String(base64, m_2.a);
    }
}
