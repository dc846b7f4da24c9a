package com.belrazo.log;

import com.belrazo.log.impl.LoggerRegistry;

/**
 * Log manager that hides logging implementations and provides logger factory that has its instance. 
 * 
 * 
 */
public class LogManager {
    
    /**
     * Always goes through the registry's single factory, so equal abbreviated names yield the same
     * instance.
     */
    public static Logger getLogger(String name) {
        return getFactory().getLogger(name);
    }
    
    public static Logger getLogger(Class<?> clazz) {
        // Only the simple name is used, so same-named classes in different packages share a
        // logger.
        return getLogger(clazz.getSimpleName());
    }
    
    /**
     * Returns the logger factory that is specific for the current approach to logging. 
     *
     * @return LoggerFactory factory of the loggers
     */
    public static LoggerFactory getFactory() {
        return LoggerRegistry.getInstance().getFactory();
    }
}
