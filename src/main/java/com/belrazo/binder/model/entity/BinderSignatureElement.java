/*
 * Extends a page element with signature data. The signee is built from element_signature_signee
 * and cached while that id holds. A local signed flag, kept only in this object, sits beside the
 * is_signed property read from the store.
 */
package com.belrazo.binder.model.entity;

import ext.org.apache.commons.lang3.StringUtils;

public class BinderSignatureElement extends BinderPageElement {

    private BinderSignee signeeCache;
    /**
     * Starts false, changes only through setLocalSigned, and is not tied to is_signed.
     */
    private boolean localSigned;

    public BinderSignee getSignee() {
        String signeeId = super.getProperty("element_signature_signee");
        if (!StringUtils.isEmpty(signeeId)) {
            if (signeeCache == null || !StringUtils.equals(signeeCache.getId(), signeeId)) {
                signeeCache = new BinderSignee();
                signeeCache.setId(signeeId);
                signeeCache.setObjectId(mObjectId);
            }
        } else {
            signeeCache = null;
        }
        return signeeCache;
    }

    @Deprecated
    public boolean isAssignedToMe() {
        return super.getPropertyBoolValue("is_assigned_to_me");
    }

    public boolean isLocalSigned() {
        return localSigned;
    }

    public boolean isSigned() {
        return super.getPropertyBoolValue("is_signed");
    }

    public void setLocalSigned(boolean localSigned) {
        this.localSigned = localSigned;
    }

}
