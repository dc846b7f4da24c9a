package com.belrazo.log.impl;

import com.belrazo.log.LoggerFactory;

/**
 * Internal registry to keep track of Logger instances.
 * 
 */
public class LoggerRegistry {

    /**
     * Created eagerly during class initialisation, so one registry, and therefore one factory,
     * exists for the process.
     */
    private static final LoggerRegistry INSTANCE = new LoggerRegistry();

    public static String VERSION = "1.6.99";

    private static final String CLASS_NAME = CachedLoggerFactory.class.getName();

    private final LoggerFactory factory;

    /**
     * The factory is fixed here and never replaced, so all loggers come from one cache.
     */
    private LoggerRegistry() {
        factory = new CachedLoggerFactory();
    }

    /**
     * Returns the instance of the registry used internally to keep references to the Loggers.
     *
     * @return the registry instance.
     */
    public static LoggerRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the reference to singleton instance of current factory for creating loggers.
     *
     * @return LoggerFactory single in the registry instance of the logger factory.
     */
    public LoggerFactory getFactory() {
        return factory;
    }

}
