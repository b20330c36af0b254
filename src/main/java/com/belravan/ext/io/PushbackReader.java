package com.belravan.ext.io;

import java.io.IOException;
import java.io.Reader;

public class PushbackReader extends Reader {
    protected Reader in;

    private char[] buf;
    private int pos;

    public PushbackReader(Reader r, int size) {
        super(r);
        if (size <= 0) {
            throw new IllegalArgumentException("size <= 0");
        }
        this.in = r;
        buf = new char[size];
        pos = size;
    }

    /** Checks to make sure that the stream has not been closed */
    private void ensureOpen() throws IOException {
        if (buf == null) {
            throw new IOException("Closed");
        }
    }

    public int read() throws IOException {
        synchronized (lock) {
            ensureOpen();
            return (pos < buf.length) ? buf[pos++] : in.read();
        }
    }

    public int read(char cbuf[], int offset, int length) throws IOException {
        synchronized (lock) {
            ensureOpen();
            if (length == 0) {
                return 0;
            }
            // Force a NPE by adding up all array data
            int nullCheck = cbuf[offset] + cbuf[length - 1]
                    + cbuf[offset + length - 1];

            int avail = buf.length - pos;
            if (avail > 0) {
                if (length < avail) {
                    avail = length;
                }
                System.arraycopy(buf, pos, cbuf, offset, avail);
                pos += avail;
                offset += avail;
                length -= avail;
            }
            if (length <= 0) {
                return avail;
            }
            int numRead = in.read(cbuf, offset, length);
            return (numRead == -1) ? ((avail == 0) ? -1 : avail) : numRead
                    + avail;
        }
    }

    public void unread(int c) throws IOException {
        synchronized (lock) {
            ensureOpen();
            if (pos == 0) {
                throw new IOException("Buffer overflow");
            }
            buf[--pos] = (char) c;
        }
    }

    public boolean ready() throws IOException {
        synchronized (lock) {
            ensureOpen();
            return (pos < buf.length) || in.ready();
        }
    }

    public void close() throws IOException {
        in.close();
        buf = null;
    }

    public long skip(long n) throws IOException {

        if (n < 0L) {
            throw new IllegalArgumentException("Skip value must be >= 0: " + n);
        }
        synchronized (lock) {
            ensureOpen();
            int avail = buf.length - pos;

            if (avail > 0) {
                if (n <= avail) {
                    pos += n;
                    return n;
                }
                pos = buf.length;
                n -= avail;
            }
            return avail + in.skip(n);
        }
    }
}
