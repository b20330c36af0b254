/*
 * Buffers characters from a wrapped Reader in a fixed-size array and refills only once pos has
 * reached count. The wrapped reader is also passed to the Reader constructor, so every
 * synchronized block locks on it. While skipLF is set, the next read, skip or ready drops one
 * leading '\n'. close sets in to null, and checkClosed then turns every later call into an
 * IOException.
 */
package com.belravan.ext.io;

import java.io.IOException;
import java.io.Reader;

public class BufferedReader extends Reader {
    private Reader in;
    private char buf[];
    /**
     * pos is the next unread index and count is the number of valid characters. pos >= count means
     * the buffer is empty.
     */
    private int pos, count;

    /**
     * Line buffering data
     */
    private boolean skipLF;

    private int pushedChar = -1;

    public BufferedReader(Reader reader, int size) {
        super(reader);
        if (size <= 0) {
            throw new IllegalArgumentException("Buffer size must be > 0");
        }
        this.in = reader;
        buf = new char[size];
    }

    private void checkClosed() throws IOException {
        if (in == null) {
            throw new IOException("Closed");
        }
    }

    /**
     * A read of 0 is retried. At end of input, -1 becomes count 0, so callers see pos >= count and
     * report the end. Callers fill only when the buffer is empty, because leftover characters
     * would be overwritten.
     */
    private void fill() throws IOException {
        int nread = 0;
        while (true) {
            nread = in.read(buf, 0, buf.length);
            if (nread == 0) {
                // A read of zero chars is retried.
                continue;
            }
            else {
                break;
            }
            
        }
        count = Math.max(0, nread);
        pos = 0;
    }

    public int read() throws IOException {
        synchronized (lock) {
            checkClosed();

            /* Are there buffered characters available? */
            if (pos >= count) {
                fill();
                if (pos >= count) {
                    return -1;
                }
            }
            // The dropped '\n' may be the last buffered character, so a second fill is needed
            // before a character can be returned.
            if (skipLF) {
                skipLF = false;
                if (buf[pos] == '\n') {
                    pos++;
                    if (pos >= count) {
                        fill();
                        if (pos >= count) {
                            return -1;
                        }
                    }
                }
            }
            return buf[pos++];
        }
    }

    /**
     * Reads straight into the caller's array only when the buffer is empty, the request is at
     * least the buffer's size and no '\n' is pending, because a direct read could not drop one.
     * With an 8-char buffer, a 16-char request on an empty buffer goes to the wrapped reader.
     * Otherwise at most the buffered characters are copied.
     */
    private int readInternal(char[] cbuf, int offset, int length) throws IOException {
        /* Are there buffered characters available? */
        if (pos >= count) {
            /* Large request: read directly into the caller's buffer. */
            if ((length >= buf.length) && !skipLF) {
                return in.read(cbuf, offset, length);
            }
            fill();
            if (pos >= count) {
                return -1;
            }
        }
        if (skipLF) {
            skipLF = false;
            if (buf[pos] == '\n') {
                pos++;
                if (pos >= count) {
                    fill();
                    if (pos >= count) {
                        return -1;
                    }
                }
            }
        }
        int bytesToGive = Math.min(count - pos, length);
        System.arraycopy(buf, pos, cbuf, offset, bytesToGive);
        pos += bytesToGive;
        return bytesToGive;
    }

    public int read(char[] cbuf, int offset, int length) throws IOException {
        synchronized (lock) {

            checkClosed();
            // A zero length returns before any check. Otherwise the element accesses below throw
            // for a null cbuf, or for an offset and length outside it, before any input is read.
            if (length == 0) {
                return 0;
            }
            // Dummy statement to force an NPE.
            int dummy = cbuf[offset] + cbuf[length - 1]
                    + cbuf[offset + length - 1];

            int bytesTransferred = 0;
            // Keep reading while more input is available without blocking
            do {
                // After the first chunk, reading continues only while the wrapped reader reports
                // ready, so the call blocks at most once. End of input on the first pass returns
                // -1; after that, the count gathered so far is returned.
                int bytesReadIn = readInternal(cbuf, offset + bytesTransferred,
                        length - bytesTransferred);
                if (bytesReadIn <= 0) {
                    return (bytesTransferred == 0) ? bytesReadIn : bytesTransferred;
                }
                bytesTransferred += bytesReadIn;
            } while (bytesTransferred < length && in.ready());
            return bytesTransferred;
        }
    }

    /**
     * Skips across refills and returns the number skipped. With 5 buffered characters, skip(12)
     * takes those 5, refills and takes 7 more, or returns 5 if input ends first. A dropped pending
     * '\n' is not counted.
     */
    public long skip(long count) throws IOException {
        if (count < 0) {
            throw new IllegalArgumentException("Skip is negative: " + count);
        }
        synchronized (lock) {
            checkClosed();
            long toSkip = count;
            while (toSkip > 0) {
                if (pos >= this.count) {
                    fill();
                    if (pos >= this.count) {
                        break;
                    }
                }
                // For sure we want to skip '\n' no matter where we are.
                if (skipLF) {
                    skipLF = false;
                    if (buf[pos] == '\n') {
                        pos++;
                    }
                }

                // Now for the bytes.
                int limit = this.count - pos;
                if (toSkip <= limit) {
                    pos += toSkip;
                    toSkip = 0;
                    break;
                }
                toSkip -= limit;
                pos = this.count;
            }
            return count - toSkip;
        }
    }

    public boolean ready() throws IOException {
        synchronized (lock) {
            checkClosed();

            // Refills only when the wrapped reader says a read will not block, so a pending '\n'
            // is resolved before answering. skipLF stays set while there is no character to check.
            int skipLimit = count;

            /*
             * We were asked to skip a newline. The skip could be across a fill,
             * so deal with it separately.
             */

            if (skipLF) {
                if ((pos >= skipLimit) && in.ready()) {
                    fill();
                }

                if (pos < count) {
                    if (buf[pos] == '\n') {
                        pos++;
                    }
                    skipLF = false;
                }
            }

            // Return true if there are buffered bytes
            // or if there are more bytes available that can be read(non blocking).
            return (pos < count) || in.ready();

        }
    }

    /**
     * A second close does nothing.
     */
    public void close() throws IOException {
        synchronized (lock) {
            if (in != null) {
                in.close();
                in = null;
                buf = null;
            }
        }
    }

}
