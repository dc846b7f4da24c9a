/*
 * Exposes an ACD channel's stored properties (binder id, name, description, order, sequences and
 * flags) as typed getters, and holds a UserBinder that callers attach with setACDBinder.
 */
package com.belrazo.binder.model.entity;

public class ACDChannel extends EntityBase {

    /**
     * Not filled from properties; it stays null until setACDBinder is called.
     */
    private UserBinder acdBinder;

    public UserBinder getACDBinder() {
        return acdBinder;
    }

    public String getBinderId() {
        return getProperty( "binder" );
    }

    public String getDescription() {
        return getProperty( "description" );
    }

    public String getName() {
        return getProperty( "name" );
    }

    /**
     * Returned unparsed as a string, unlike the long sequence values below.
     */
    public String getOrderNum() {
        return getProperty( "order_num" );
    }

    public long getPictureSequence() {
        return this.getPropertyLongValue( "picture_sequence" );
    }

    public long getSequence() {
        return this.getPropertyLongValue( "sequence" );
    }

    public boolean isAllAdmins() {
        return this.getPropertyBoolValue( "include_all_admins" );
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue( "is_deleted" );
    }

    public boolean isUnAssignedClientOnly() {
        return getPropertyBoolValue( "unassigned_client_only" );
    }

    public void setACDBinder( UserBinder acdBinder ) {
        this.acdBinder = acdBinder;
    }

}
