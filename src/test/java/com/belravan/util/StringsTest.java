package com.belravan.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class StringsTest {

    @Test
    public void keepsUnreservedAsciiAndEncodesTheRest() {
        for (char c = 0; c < 128; c++) {
            String s = String.valueOf(c);
            String hex = Integer.toHexString(0x100 | c).substring(1).toUpperCase();
            boolean kept = Character.isLetterOrDigit(c) || "-_.~".indexOf(c) >= 0;
            assertEquals(kept ? s : c == ' ' ? "+" : "%" + hex, Strings.urlEncode(s));
        }
        assertEquals("ab+c%2F%C3%A9%E2%82%ACd", Strings.urlEncode("ab c/\u00e9\u20acd"));
        String s = "aZ09-_.~";
        assertSame(s, Strings.urlEncode(s));
    }
}
