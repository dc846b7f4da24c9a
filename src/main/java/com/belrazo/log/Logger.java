package com.belrazo.log;

/**
 * Named logger facade used internally.
 */
public interface Logger {

}
