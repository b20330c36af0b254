package com.belravan.ext.util.logging;

/**
 * A Handler object takes log messages from a Logger and exports
 * them. It might for example, write them to a console
 * or write them to a File.
 * 
 */
public abstract class Handler {

    private Formatter formatter;
    private int       level  = Integer.MIN_VALUE;

    /**
     * Protected convenience constructor for subclasses.
     * The handler level is initialized to Integer.MIN_VALUE, so every record is loggable.
     */
    protected Handler() {
    }

    /**
     * Publish a LogRecord.
     * <p>
     * This method does not include a formatting or filtering; subclasses are
     * expected to implement the actual formatting if necessary
     *
     * @param adoRecord description of the log event
     */
    public abstract void publish(LogRecord adoRecord);

    /**
     * Set a Formatter. This Formatter will be used to format
     * LogRecords for this Handler.
     *
     * @param adoFormatter  the Formatter to use
     * @throws NullPointerException
     *                 if adoFormatter is null.
     */
    public void setFormatter(Formatter adoFormatter) {
        if (adoFormatter == null) {
            throw new NullPointerException();
        }
        formatter = adoFormatter;
    }

    /**
     * Return the Formatter used to format LogRecords for this Handler.
     * @return
     *        The Formatter object used for formatting LogRecords
     *        for this Handler
     */
    public Formatter getFormatter() {
        return formatter;
    }

    /**
     * Set the log level specifying which message levels will be
     * logged by this Handler. Message levels lower than the
     * specified level will be discarded.
     * @param level  new log level
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Check if a LogRecord will be logged by this Handler.
     * <p>
     * This method checks if the <tt>LogRecord</tt> has an appropriate level 
     * for this <tt>Handler</tt>
     *
     * @param   ado  a LogRecord
     * @return  true if the LogRecord would be logged.
     */
    public boolean isLoggable(LogRecord ado) {
        return (ado.getLevel() >= level && level != Integer.MAX_VALUE);
    }
}
