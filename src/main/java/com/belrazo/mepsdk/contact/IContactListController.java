package com.belrazo.mepsdk.contact;

/**
 * Responsible for:
 * - Entry of contact list logic
 */
public interface IContactListController {

    /**
     * ALL (7) is the bitwise OR of INTERNAL, EXTERNAL and TEAMS (1|2|4).
     */
    public static final int CONTACT_TYPE_ALL = 7;

    public static final int CONTACT_TYPE_INTERNAL = 1;

    public static final int CONTACT_TYPE_EXTERNAL = 2;

    public static final int CONTACT_TYPE_TEAMS = 4;

    /**
     * Separate from the int constants above; the filter fragment stores and returns the int
     * values.
     */
    public enum ContactType {
        /**
         * This type indicates the list would display all contact.
         */
        ALL,
        /**
         * This type indicates the list would display only external contact.
         */
        EXTERNAL,
        /**
         * This type indicates the list would display only non external contact.
         */
        INTERNAL
    }

    /**
     * Reloads the contact list.
     */
    void reload();

}
