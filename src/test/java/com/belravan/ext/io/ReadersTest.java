package com.belravan.ext.io;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.StringReader;
import org.junit.Test;

public class ReadersTest {

    @Test
    public void bufferedReaderReadsAndSkipsAcrossRefills() throws IOException {
        BufferedReader r = new BufferedReader(new StringReader("abcdefghij"), 3);
        assertEquals('a', r.read());
        char[] c = new char[5];
        assertEquals(4, r.read(c, 1, 4));
        assertEquals("bcde", new String(c, 1, 4));
        assertEquals(3, r.skip(3));
        assertEquals('i', r.read());
        assertEquals('j', r.read());
        assertEquals(-1, r.read());
        assertEquals(0, r.skip(5));
    }

    @Test
    public void bufferedReaderRejectsBadArgumentsAndClosedUse() throws IOException {
        try {
            new BufferedReader(new StringReader(""), 0);
            fail();
        } catch (IllegalArgumentException e) {
        }
        BufferedReader r = new BufferedReader(new StringReader("x"), 1);
        try {
            r.skip(-1);
            fail();
        } catch (IllegalArgumentException e) {
        }
        r.close();
        try {
            r.read();
            fail();
        } catch (IOException e) {
        }
    }

    @Test
    public void pushbackReaderUnreadsLifoAndSkipsThrough() throws IOException {
        PushbackReader r = new PushbackReader(new StringReader("cdef"), 2);
        r.unread('b');
        r.unread('a');
        try {
            r.unread('z');
            fail();
        } catch (IOException e) {
            assertEquals("Buffer overflow", e.getMessage());
        }
        assertEquals('a', r.read());
        assertEquals('b', r.read());
        assertEquals('c', r.read());
        r.unread('y');
        r.unread('x');
        assertEquals(3, r.skip(3));
        assertEquals('e', r.read());
        r.unread('e');
        r.close();
        try {
            r.read();
            fail();
        } catch (IOException e) {
        }
    }
}
