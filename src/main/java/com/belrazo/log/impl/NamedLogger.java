package com.belrazo.log.impl;

import com.belrazo.log.Logger;

/**
 * Basic Logger implementation that will be used internally
 * 
 */
class NamedLogger implements Logger {

    /**
     * CachedLoggerFactory passes the abbreviated name here, which is at most 23 characters.
     */
    protected String name;

    NamedLogger(String name) {
        this.name = name;
    }
}
