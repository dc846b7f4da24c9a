/*
 * Unchecked exception whose message names the flag that was looked up.
 */
package com.belrazo.binder.ui.flaggr;

/**
 * Thrown for a flag name with no bool resource.
 */
public class FlagNotFoundException extends RuntimeException {

    public FlagNotFoundException(String name) {
        super("Flag not found: " + name);
    }
}
