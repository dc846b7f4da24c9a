/*
 * Creates a Logger for a name. LogManager obtains its implementation from LoggerRegistry.
 */
package com.belrazo.log;

public interface LoggerFactory {

    Logger getLogger(String name);

}
