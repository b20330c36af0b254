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
     * @param record description of the log event
     */
    public abstract void publish(LogRecord record);

    /**
     * Set a Formatter. This Formatter will be used to format
     * LogRecords for this Handler.
     *
     * @param formatter  the Formatter to use
     * @throws NullPointerException
     *                 if formatter is null.
     */
    public void setFormatter(Formatter formatter) {
        // Null is refused here, but the field starts null, so getFormatter returns null until a
        // formatter has been set.
        if (formatter == null) {
            throw new NullPointerException();
        }
        this.formatter = formatter;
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
        // There is no range check. Any int is accepted, including MAX_VALUE to turn the handler
        // off.
        this.level = level;
    }

    /**
     * Check if a LogRecord will be logged by this Handler.
     * <p>
     * This method checks if the <tt>LogRecord</tt> has an appropriate level 
     * for this <tt>Handler</tt>
     *
     * @param   record  a LogRecord
     * @return  true if the LogRecord would be logged.
     */
    public boolean isLoggable(LogRecord record) {
        // Integer.MAX_VALUE works as an off switch: a handler at that level rejects every record,
        // even one whose own level is MAX_VALUE. The default MIN_VALUE accepts every record, since
        // every int is >= it.
        return (record.getLevel() >= level && level != Integer.MAX_VALUE);
    }
}
