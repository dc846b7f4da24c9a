/*
 * Maps the integer client-type codes stored in a call log to constants; valueOf(int) returns
 * INVALID for any code other than 10 or 20.
 */
package com.belrazo.sdk2.meet.model;

public enum CallClientType {
    INVALID(0),
    UC(10),
    PHONE(20);

    private int value;

    CallClientType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static CallClientType valueOf(int value) {
        switch (value) {
            case 10:
                return UC;
            case 20:
                return PHONE;
            default:
                return INVALID;
        }
    }
}
