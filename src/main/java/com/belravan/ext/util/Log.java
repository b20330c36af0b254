/*
 * Routes log calls through one shared logger that writes colored lines to a stream. setLogger must
 * run first: it rebuilds the named logger with a single stream handler, or with no handler when no
 * stream is given, and sets the doLog flag that each logging method checks under the class lock.
 * The nested formatter turns each record into text, picking ANSI colors from the numeric level and
 * ending with the platform line separator.
 */
package com.belravan.ext.util;

import com.belravan.ext.util.logging.Formatter;
import com.belravan.ext.util.logging.Handler;
import com.belravan.ext.util.logging.Level;
import com.belravan.ext.util.logging.LogRecord;
import com.belravan.ext.util.logging.Logger;
import com.belravan.ext.util.logging.StreamHandler;

import java.io.OutputStream;

public final class Log {
  
  /**
   * Whether logging is enabled; true once an output stream is set.
   */
  private static boolean doLog = false;
  
  /**
   * Stays null until setLogger runs; the doLog check in each logging method keeps calls made
   * before then from touching it.
   */
  private static Logger logger = null;
  
  /**
   * Removes every existing handler before adding a new one, so calling setLogger again replaces
   * the output instead of duplicating it.
   */
  private static synchronized void init(String name, OutputStream out) {
    if (name == null) {
      name = "";
    }
    logger = Logger.getLogger(name);
    // The lowest possible level lets every record through, leaving level choice to the caller.
    logger.setLevel(Integer.MIN_VALUE);
    Handler[] handlers = logger.getHandlers();
    for(int i=handlers.length-1; i>=0; i--) {
      logger.removeHandler(handlers[i]);
    }
    // A null stream turns logging off and leaves the logger with no handlers.
    if (out != null) {
      Handler handler = new StreamHandler(out, new PenletLogFormatter());
      handler.setLevel(Integer.MIN_VALUE);
      logger.addHandler(handler);
      doLog = true;
    }
    else {
      doLog = false;
    }
  }
  
  public static synchronized void setLogger(com.belravan.penlet.Logger loggerIn) {
    if (loggerIn == null) {
      Log.init(null, null);
    }
    else {
      Log.init(loggerIn.getName(), loggerIn.getOutputStream());
    }
  }
  
  /**
   * Levels 400, 800, 900 and 1000 are the ones the formatter prints as DEBUG, INFO, WARN and
   * ERROR.
   */
  public static synchronized void debug(String sourceClass, String sourceMethod, String msg) {
    if (doLog) {
      logger.log(400, sourceClass, sourceMethod, msg);
    }
  }
  
  public static synchronized void info(String sourceClass, String sourceMethod, String msg) {
    if (doLog) {
      logger.log(800, sourceClass, sourceMethod, msg);
    }
  }
  
  public static synchronized void warn(String sourceClass, String sourceMethod, String msg) {
    if (doLog) {
      logger.log(900, sourceClass, sourceMethod, msg);
    }
  }
  
  public static synchronized void error(String sourceClass, String sourceMethod, String msg) {
    if (doLog) {
      logger.log(1000, sourceClass, sourceMethod, msg);
    }
  }
  
  /**
   * Other levels pass through unchanged, and the formatter names them with Level.toString.
   */
  public static synchronized void log(int level, String sourceClass, String sourceMethod, String msg) {
    if (doLog) {
      logger.log(level, sourceClass, sourceMethod, msg);
    }
  }
  
  static public final class PenletLogFormatter extends Formatter {
    
    private static final String LINE_SEPARATOR;
    static {
      String tempSep = System.getProperty("line.separator");
      if(tempSep == null) {
        tempSep = "\n";
      }
      LINE_SEPARATOR = tempSep;
    }

    /**
     * Example: logger "app", level 900, class "Foo", method "bar", message "hi" gives cyan "[app]
     * ", bold yellow "WARN:", plain yellow "Foo.bar", bold yellow ": hi", then a color reset and a
     * line break.
     */
    public String format(LogRecord record) {
      StringBuffer str = new StringBuffer();
      if(record.getLoggerName() != null) {
        str.append("\033[1;36m").append('[').append(record.getLoggerName()).append("] ");
      }
      int level = record.getLevel();
      String colorStr = getLevelColor(level);
      str.append(colorStr).append(levelToString(level));
      if(record.getSourceClassName() != null) {
        str.append(':');
        str.append(getSourceColor(level));
        str.append(record.getSourceClassName());
        if(record.getSourceMethodName() != null) {
          str.append('.').append(record.getSourceMethodName());
        }
      }
      else if(record.getSourceMethodName() != null) {
        str.append(':');
        str.append(getSourceColor(level));
        str.append(record.getSourceMethodName());
      }
      if (record.getMessage() != null) {
        str.append(colorStr).append(": ").append(record.getMessage());
      }
      str.append("\033[0m");
      str.append(LINE_SEPARATOR);
      // The stack trace goes to standard error through printStackTrace and is not part of the
      // returned text.
      if (record.getThrown() != null) {
        record.getThrown().printStackTrace();
      }
      return str.toString();
    }
    
    private static String levelToString(int level) {
      switch(level) {
        case 400:
          return "DEBUG";
        case 800:
          return "INFO";
        case 900:
          return "WARN";
        case 1000:
          return "ERROR";
        default:
          return Level.toString(level);
      }
    }
    
    /**
     * Returns the appropriate ANSI Escape Code to color output 
     * according to the log level
     */
    private static String getLevelColor(int level) {
      // Bands: below 400 white, 400 to 699 magenta, 700 to 799 blue, 800 to 899 green, 900 to 999
      // yellow, 1000 and above red, all in bold.
      if (level < 400) {
        return "\033[1;37m";
      }
      if (level < 700) {
        return "\033[1;35m";
      }
      if (level < 800) {
        return "\033[1;34m";
      }
      if (level < 900) {
        return "\033[1;32m";
      }
      if (level < 1000) {
        return "\033[1;33m";
      }
      return "\033[1;31m";
    }
    
    /**
     * Returns the ANSI Escape Code to color the class
     * and method name according to the log level
     */
    private static String getSourceColor(int level) {
      // Uses the same level bands as getLevelColor but with normal weight, so the source name
      // stands apart from the bold level text.
      if (level < 400) {
        return "\033[0;37m";
      }
      if (level < 700) {
        return "\033[0;35m";
      }
      if (level < 800) {
        return "\033[0;34m";
      }
      if (level < 900) {
        return "\033[0;32m";
      }
      if (level < 1000) {
        return "\033[0;33m";
      }
      return "\033[0;31m";
    }
  }
}
