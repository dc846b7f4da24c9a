/*
 * Plain holder for one phone number with its location and a flag marking it as the default. The
 * flag's accessors use is_default naming but read and write isDefault.
 */
package com.belrazo.binder.model.entity;

public class PhoneNumberInfo {
    //member variables

    private String number;
    private String location;
    private boolean isDefault;

    public String getLocation() {
        return location;
    }

    public String getNumber() {
        return number;
    }

    public boolean isIs_default() {
        return isDefault;
    }

    public void setIs_default(boolean is_default) {
        this.isDefault = is_default;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setNumber(String number) {
        this.number = number;
    }

}
