/*
 * Mutable holder for a contact's email and name parts, which are read through its getters.
 */
package com.belrazo.binder.model.vo;

/**
 * The fields of a contact to add (ADD_CONTACT). Unset fields stay null and are left out of the
 * request.
 */
public class UserContactVO {
    private String email;
    private String firstName;
    private String lastName;

    public UserContactVO() {
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
