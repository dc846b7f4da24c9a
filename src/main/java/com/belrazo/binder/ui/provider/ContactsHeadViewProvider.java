package com.belrazo.binder.ui.provider;

/**
 * Builds the header view of the contacts list; given by PartnerServiceFactory.
 */
public interface ContactsHeadViewProvider {
}
