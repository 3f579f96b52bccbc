/*
 * Stand-in for the outside logging library's com.devexperts.logging.Logging, which no package
 * registry serves. Only the members that the project calls; each hands on to java.util.logging,
 * under the calling class's name.
 */
package com.devexperts.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Logging {
    private final Logger logger;

    private Logging(Logger logger) {
        this.logger = logger;
    }

    public static Logging getLogging(Class<?> cls) {
        return new Logging(Logger.getLogger(cls.getName()));
    }

    public void info(String message) {
        logger.logp(Level.INFO, logger.getName(), null, message);
    }

    public void info(String message, Throwable error) {
        logger.logp(Level.INFO, logger.getName(), null, message, error);
    }

    public void warn(String message) {
        logger.logp(Level.WARNING, logger.getName(), null, message);
    }

    public void warn(String message, Throwable error) {
        logger.logp(Level.WARNING, logger.getName(), null, message, error);
    }
}
