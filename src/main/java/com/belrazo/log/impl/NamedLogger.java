package com.belrazo.log.impl;

import com.belrazo.log.Logger2;

/**
 * Basic Logger implementation that will be used internally
 * 
 */
class NamedLogger implements Logger2 {

    /**
     * CachedLoggerFactory passes the abbreviated name here, which is at most 23 characters.
     */
    protected String name;

    NamedLogger(String name) {
        this.name = name;
    }
}
