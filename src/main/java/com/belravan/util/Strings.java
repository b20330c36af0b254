/*
 * Percent-encodes a string's UTF-8 bytes for use in URLs: bytes whose bit is set in the unreserved
 * masks pass through unchanged, a space becomes '+', and every other byte becomes '%' plus two
 * uppercase hex digits. The masks split ASCII into two 64-bit halves that matches tests.
 */
package com.belravan.util;

import java.io.UnsupportedEncodingException;

/**
 * Utility class for String manipulations
 *
 */
public final class Strings
{
    // 64-bit masks over ASCII code points: L covers 0-63, H covers 64-127
    private static final long ALPHA_H =
        Long.parseLong("0000011111111111111111111111111000000111111111111111111111111110", 2);
    private static final long DIGIT_L =
        Long.parseLong("0000001111111111000000000000000000000000000000000000000000000000", 2);
    private static final long UNRESERVED_H =
        ALPHA_H |
        Long.parseLong("0100000000000000000000000000000010000000000000000000000000000000", 2);
    private static final long UNRESERVED_L =
        DIGIT_L |
        Long.parseLong("0000000000000000011000000000000000000000000000000000000000000000", 2);

    private static boolean matches(int ch, long l, long h)
    {
        // Tests bit ch of l for 0-63 and bit ch-64 of h for 64-127, so 'A' (65) checks bit 1 of h;
        // values of 128 and above never match and are always encoded.
        return ch < 64 ? (l & (1L << ch)) != 0 : ch < 128 ? (h & (1L << (ch - 64))) != 0 : false;
    }

    /**
     * Vanilla URL-encoding
     */
    public static String urlEncode(String s)
    {
        StringBuffer sb = null;
        byte[] b;

        try
        {
            b = s.getBytes("UTF-8");//always use UTF-8
        }
        catch(UnsupportedEncodingException ex)
        {
            throw new RuntimeException(ex.toString());
        }

        for (int i = 0, len = b.length; i < len; i++)
        {
            // Masking turns the signed byte into 0-255; a UTF-8 byte 0xC3 reads as -61 and becomes
            // 195.
            int ch = b[i] & 0xFF;
            if (!matches(ch, UNRESERVED_L, UNRESERVED_H)) {
                if (sb == null)
                {
                    sb = new StringBuffer();
                    // The buffer is created only at the first byte needing encoding; the earlier
                    // bytes all matched, so they are ASCII and the char cast copies them exactly.
                    for (int j = 0; j < i ; j++)
                        sb.append((char) b[j]);
                }
                if (ch == ' ')
                    sb.append('+');
                else
                {
                    sb.append('%');
                    // For 195 (0xC3) the high nibble gives 'C' and the low nibble '3', producing
                    // "%C3".
                    sb.append(HEX_DIGITS[(ch >> 4) & 0xF]);
                    sb.append(HEX_DIGITS[ch & 0xF]);
                }
            } else {
                if (sb != null)
                    sb.append((char) ch);
            }
        }

        // When no byte needed encoding, the input string itself is returned.
        return (sb != null) ? sb.toString() : s;
    }

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
}
