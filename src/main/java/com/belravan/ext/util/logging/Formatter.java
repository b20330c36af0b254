package com.belravan.ext.util.logging;

/**
 * A Formatter provides support for formatting LogRecords.
 * 
 */
public abstract class Formatter {

    /**
     * Construct a Formatter.
     */
    protected Formatter() {
    }

    /**
     * Format the given log record and return the formatted string.
     *
     * @param record  the log record to be formatted
     * @return the formatted log record
     */
    public abstract String format(LogRecord record);
}
