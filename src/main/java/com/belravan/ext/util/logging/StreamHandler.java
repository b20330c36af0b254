package com.belravan.ext.util.logging;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Simple handler for logging messages to some OutputStream.
 * 
 */
public class StreamHandler extends Handler {
    private PrintStream out;

    
    /**
     * Create a StreamHandler for the given stream and Formatter.
     * The handler level is set to 800.
     * 
     * @param os
     * @param formatter
     */
    public StreamHandler(OutputStream os, Formatter formatter) {
        setOutputStream(os);
        setFormatter(formatter);
        setLevel(800);
    }

    /**
     * Change the output OutputStream for this StreamHandler
     * This is where all the output from publish() goes.
     * The previous stream, if any, is flushed and closed.
     * 
     * @param os         OutputStream to write to
     */
    protected synchronized void setOutputStream(OutputStream os) {
        if (os == null) {
            throw new NullPointerException();
        }
        
        // Flush and close an existing output
        if (this.out != null) {
            this.out.flush();
            this.out.close();
        }

        // Writing to stream created from os
        if (os instanceof PrintStream) {
            this.out = (PrintStream) os;
        }
        else {
            this.out = new PrintStream(os);
        }
    }

    /**
     * Publish a LogRecord.
     * <p>
     * The record is filtered by this handler's level, then formatted with
     * the handler's formatter and printed. Nothing is printed if no
     * formatter is set.
     *
     * @param record  description of the log event
     */
    public void publish(LogRecord record) {
        if (!isLoggable(record)) {
            return;
        }
        PrintStream dest = out;
        if (dest == null) {
            return;
        }
        String msg;
        Formatter formatter = getFormatter();
        if (formatter != null) {
            msg = formatter.format(record);
            dest.print(msg);
        }
    }
}
