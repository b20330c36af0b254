package com.belravan.ext.util.logging;

/**
 * Names of the standard log levels.
 */
public final class Level {

    private Level() {
    }

    /**
     * Return the name of a standard level, or the number of any other level.
     *
     * @param level  a log level
     * @return the level's name
     */
    public static String toString(int level) {
        switch (level) {
            case Integer.MIN_VALUE:
                return "ALL";
            case 300:
                return "FINEST";
            case 400:
                return "FINER";
            case 500:
                return "FINE";
            case 700:
                return "CONFIG";
            case 800:
                return "INFO";
            case 900:
                return "WARNING";
            case 1000:
                return "SEVERE";
            case Integer.MAX_VALUE:
                return "OFF";
            default:
                return Integer.toString(level);
        }
    }
}
