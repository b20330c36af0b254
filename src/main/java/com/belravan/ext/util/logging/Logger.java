package com.belravan.ext.util.logging;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A Logger object is used to log messages for a specific
 * system or application component.
 * 
 * <p>Messages below the Logger's level are discarded; the rest are
 * passed to every registered Handler.
 * 
 */
public class Logger {

    private static Hashtable loggers;
    
    private int level;
    // Reused for every message logged through this logger, then passed along to handlers
    private final LogRecord logRecord;
        
    private Vector handlers;
    
    private String name;

    /**
     * Loggers are obtained via getLogger, which caches one instance per name.
     *
     * @param name  Also known as the "channel".
     */
    protected Logger(String name) {
        this.name = name;
        level = 800;
        logRecord = new LogRecord();
        logRecord.setLoggerName(name);
    }

    /**
     * Convenience logger-getter.
     *
     * @param strChannel  Also known as the "channel".
     *
     * @return A Logger of given channel name.
     */
    public synchronized static Logger getLogger(String strChannel) {
        Logger logger;
        if (loggers == null) {
            loggers = new Hashtable();
            logger = null;
        }
        else {
            logger = (Logger) loggers.get(strChannel);
        }    
        if (logger == null) {
            logger = new Logger(strChannel);
            loggers.put(strChannel, logger);
        }
        return logger;
    }

    /**
     * Get the log Name.
     * @return  this Logger's name            
     */
    public String getName() {
        return name;
    }

    /**
     * Set the log level specifying which message levels will be
     * logged by this logger.  Message levels lower than this
     * value will be discarded.
     * @param level      the new value for the log level
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Add a log Handler.
     *
     * @param handler a logging Handler
     */    
    public void addHandler(Handler handler) {
        if (handler == null) {
            throw new NullPointerException();
        }
        synchronized (this) {
            if (handlers == null) {
                handlers = new Vector();
            }
            handlers.addElement(handler);
        }
    }

    /**
     * Remove a log Handler.
     *
     * @param handler a logging Handler to was registered with this Logger.
     */
    public void removeHandler(Handler handler) {
        if (handler == null) {
            return;
        }
        synchronized (this) {
            if (handlers == null) {
                return;
            }
            handlers.removeElement(handler);
        }
    }

    /**
     * Get the Handlers associated with this logger.
     *
     * If this Logger has no Handlers, then an array of zero Handler
     * objects is returned.
     *
     * @return an array of all registered Handlers
     */
    public Handler[] getHandlers() {
        synchronized (this) {
            if (this.handlers == null) {
                return new Handler[0];
            }
            Handler[] result = new Handler[this.handlers.size()];
            this.handlers.copyInto(result);
            return result;
        }
    }

    /**
     * Check if a message of the given level would actually be logged
     * by this logger.
     *
     * @param   level   a message logging level
     * @return  true if the given message level is currently being logged.
     */
    public boolean isLoggable(int level) {
        if (level >= this.level  && this.level != Integer.MAX_VALUE) {
            return true;
        }
        return false;
    }

    // Publishes the given LogRecord to all handlers, last registered first.
    public void log(LogRecord record) {
        if (!isLoggable(record.getLevel())) {
            return;
        }
        synchronized (this) {
            if (handlers == null) {
                return;
            }
            for (int i = handlers.size() - 1; i >= 0; i--) {
                ((Handler) handlers.elementAt(i)).publish(record);
            }
        }
    }

    /**
     * Log a message, with no arguments.
     * 
     * @param level
     * @param sourceClassName
     * @param sourceMethodName
     * @param msg
     */
    public final void log(int level, String sourceClassName, String sourceMethodName, String msg) {
        log(level, sourceClassName, sourceMethodName, msg, null);
    }

    /**
     * Log a message and Throwable parameter, with no arguments.
     * 
     * @param level
     * @param sourceClassName
     * @param sourceMethodName
     * @param msg
     * @param thrown
     */
    public final void log(int level, String sourceClassName, String sourceMethodName, String msg, Throwable thrown) {
        if (!isLoggable(level)) {
            return;
        }
        // Serialize access to the shared LogRecord
        synchronized (logRecord) {
            logRecord.setMillis(System.currentTimeMillis());
            
            logRecord.setLoggerName(getName());
            
            logRecord.setLevel(level);
            logRecord.setMessage(msg);
            logRecord.setSourceClassName(sourceClassName);
            logRecord.setSourceMethodName(sourceMethodName);
            logRecord.setThrown(thrown);
            log(logRecord);
        }
    }
}
