/*
 * Base for contact-manager paging callbacks that records the search keyword and contact type its
 * paged request was made with.
 */
package com.belrazo.mepsdk.contact;

import com.belrazo.core.MEPContactManager;

public abstract class AbsPagingCallback implements MEPContactManager.PagingCallback {
    String keyword;
    IContactListController.ContactType contactType;

    public AbsPagingCallback(String keyword, IContactListController.ContactType contactType) {
        this.keyword = keyword;
        this.contactType = contactType;
    }
}
