/*
 * Represents a user contact whose status and deleted flag come from its properties; the copy
 * constructor takes only the object id and id from its source.
 */
package com.belrazo.binder.model.entity;

public class UserContact extends UserObject {

    public UserContact() {

    }

    public UserContact(UserContact contact) {
        this(contact.getObjectId(), contact.getId());
    }

    public UserContact(String objectId, String id) {
        super(objectId, id);
    }

    public int getStatus() {
        return super.getPropertyIntValue("email_contact_status");
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }
}
