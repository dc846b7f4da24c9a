/*
 * Unchecked exception whose message carries the numeric id of the flag whose override was refused.
 */
package com.belrazo.binder.ui.flaggr;

/**
 * Thrown when a flag that may not be overridden is enabled or disabled.
 */
public class FlagNotOverridableException extends RuntimeException {

    public FlagNotOverridableException(int id) {
        super("Flag not overridable: " + id);
    }
}
