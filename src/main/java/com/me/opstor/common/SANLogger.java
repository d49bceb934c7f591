package com.me.opstor.common;

import java.util.logging.Level;
import java.util.logging.Logger;

/** OpStor's logger: a thin wrapper over the java.util.logging logger of that name. */
public class SANLogger {

    private final Logger logger;

    public SANLogger(String name) {
        logger = Logger.getLogger(name);
    }

    public void fine(String message) {
        logger.fine(message);
    }

    public void info(String message) {
        logger.info(message);
    }

    public void warning(String message) {
        logger.warning(message);
    }

    /** Logs the exception, as Logger.throwing does, at FINER. */
    public void throwing(Throwable e) {
        logger.log(Level.FINER, "THROW", e);
    }
}
