/*
 * Host-supplied factory that returns the server connection settings provider.
 */
package com.belrazo.binder.ui.app;

/**
 * Gives the server settings (domain, websocket url, user agent) the SDK connects with; set on
 * ApplicationDelegate by the host.
 */
public interface BizServerFactory {

    BizServerProvider getProvider();
}
