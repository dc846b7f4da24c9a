package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.provider.ContactServiceProvider;
import com.belrazo.binder.ui.provider.ContactsHeadViewProvider;

/**
 * The interface to access all supported services of different accounts.
 *
 */
public interface PartnerServiceFactory {

    /**
     * The provider to access the cloud storage service of accounts.
     * @return the provider of the cloud storage service.
     */
    CloudStorageServiceProvider getCloudStorageProvider();

    /**
     * The provider to access the contact service of Google.
     *
     * @return the provider of the Google contact service.
     */
    ContactServiceProvider getGoogleContactsProvider();

    /**
     * The provider to access the contact service of local device.
     *
     * @return the provider of the local device contact service.
     */
    ContactServiceProvider getDeviceContactsProvider();

    /**
     * The provider to create the contacts header view.
     *
     * @return The provider to create the contacts header view.
     */
    ContactsHeadViewProvider getContactsHeadViewProvider();
}
