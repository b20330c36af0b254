package com.belravan.ext.util.logging;

import static org.junit.Assert.*;

import com.belravan.ext.util.Log;
import java.io.ByteArrayOutputStream;
import org.junit.After;
import org.junit.Test;

public class LoggingTest {

    private static class Recorder extends Handler {
        final StringBuffer seen = new StringBuffer();

        public void publish(LogRecord r) {
            seen.append(r.getLevel()).append(' ');
        }
    }

    @After
    public void tearDown() {
        Log.setLogger(null);
    }

    @Test
    public void loggerFiltersByLevelAndStopsAfterRemoveHandler() {
        Logger logger = Logger.getLogger("LoggingTest.logger");
        Recorder h = new Recorder();
        logger.addHandler(h);
        logger.log(799, "C", "m", "x");
        logger.log(800, "C", "m", "x");
        logger.setLevel(Integer.MAX_VALUE);
        logger.log(Integer.MAX_VALUE, "C", "m", "x");
        logger.setLevel(Integer.MIN_VALUE);
        logger.log(1, "C", "m", "x");
        logger.removeHandler(h);
        logger.log(1000, "C", "m", "x");
        assertEquals("800 1 ", h.seen.toString());
    }

    @Test
    public void streamHandlerFiltersByItsLevel() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamHandler h = new StreamHandler(out, new Formatter() {
            public String format(LogRecord r) {
                return r.getMessage() + ";";
            }
        });
        Logger logger = Logger.getLogger("LoggingTest.stream");
        logger.setLevel(Integer.MIN_VALUE);
        logger.addHandler(h);
        logger.log(799, null, null, "a");
        logger.log(800, null, null, "b");
        h.setLevel(Integer.MAX_VALUE);
        logger.log(Integer.MAX_VALUE, null, null, "c");
        assertEquals("b;", out.toString());
    }

    @Test
    public void logPrintsThroughPenletFormatterUntilUnset() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Log.setLogger(new com.belravan.penlet.Logger("T", out));
        Log.debug("C", "d", "m1");
        Log.info("C", "i", "m2");
        Log.warn("C", "w", "m3");
        Log.error("C", "e", "m4");
        Log.log(500, "C", "f", "m5");
        Log.setLogger(null);
        Log.error("C", "e", "m6");
        String n = System.getProperty("line.separator");
        assertEquals("[T] DEBUG:C.d: m1" + n + "[T] INFO:C.i: m2" + n + "[T] WARN:C.w: m3" + n
                + "[T] ERROR:C.e: m4" + n + "[T] FINE:C.f: m5" + n,
                out.toString().replaceAll("\033\\[[0-9;]*m", ""));
    }
}
