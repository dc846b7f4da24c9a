/*
 * Root contract extended by the repos and MeetRingController.
 */
package com.belrazo.sdk.common;

/**
 * A controller of a screen or a set of data; cleanup() releases what it holds.
 */
public interface BaseController {

    void cleanup();
}
