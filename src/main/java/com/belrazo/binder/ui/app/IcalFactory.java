/*
 * Host-supplied factory that returns the RRULE conversion provider.
 */
package com.belrazo.binder.ui.app;

/**
 * Gives the converter between repeat rules (RRULE text) and repeat settings; set on
 * ApplicationDelegate by the host.
 */
public interface IcalFactory {

    IcalProvider getProvider();
}
