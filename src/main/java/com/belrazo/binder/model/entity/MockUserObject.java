/*
 * MockUserObject is a user not backed by stored properties. Organization id, first name and email
 * come from the constructor, and other identity getters return fixed empty results. It is never
 * reported as the current user or as online.
 */
package com.belrazo.binder.model.entity;

import java.util.UUID;

public class MockUserObject extends UserObject {

    private final String orgId, firstName, email, department, division;

    public MockUserObject(String orgId, String firstName) {
        this(orgId, firstName, "");
    }

    public MockUserObject(String orgId, String firstName, String email) {
        this(orgId, firstName, email, "", "");
    }

    public MockUserObject(String orgId, String firstName, String email, String department, String division) {
        this.orgId = orgId;
        this.firstName = firstName;
        this.email = email;
        this.department = department;
        this.division = division;
    }

    @Override
    public String getOrgId() {
        return orgId;
    }

    @Override
    public String getUserId() {
        return "";
    }

    /**
     * The first name doubles as the unique id, so two mocks with the same first name share one id.
     */
    @Override
    public String getUniqueId() {
        return firstName;
    }

    @Override
    public boolean isMyself() {
        return false;
    }

    @Override
    public boolean isOnline() {
        return false;
    }

    @Override
    public String getPicture() {
        return null;
    }

    /**
     * Completes at once on the calling thread with a random request id and a null result. A null
     * listener is ignored.
     */
    @Override
    public void downloadPicture(OnDownloadListener listener) {
        if (listener != null) {
            listener.onComplete(UUID.randomUUID().toString(), null);
        }
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return "";
    }

    @Override
    public String getJobTitle() {
        return "";
    }

    @Override
    public String getEmail() {
        return email;
    }
}
