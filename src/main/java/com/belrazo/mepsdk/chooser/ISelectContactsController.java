package com.belrazo.mepsdk.chooser;

import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

/**
 * The interface define the common api for controller.
 *
 */
public interface ISelectContactsController {

    /**
     * Set the OnContactItemListener.
     */
    void setOnContactItemListener(OnContactItemListener listener);

    /**
     * Get current selected members from the list.
     */
    List<ContactInfo> getSelectedMembers();

    /**
     * Inform the adapter to add one more empty item to the bottom of list.
     */
    void addEmptyBottomToList(boolean add);

    /**
     * Notify the adapter to remove a item from list.
     */
    void notifyItemRemoved(ContactInfo contactInfo);

    /**
     * Handle the called when user has entered an email address.
     */
    void inviteViaEmail(String email);

    /**
     * Handle the called when user has entered an phone number.
     */
    void inviteViaPhoneNum(String phoneNumber);

    /**
     * The listener for handle the contact item click on list.
     */
    public interface OnContactItemListener {

        /**
         * Inform the user case that the item is clicked on list.
         *
         * @param item the item user has clicked.
         */
        void onContactItemClick(ContactInfo item);

        /**
         * Check if Contact list is empty.
         * @param isEmpty true if Contact list is empty.
         */
        void isContactEmpty(boolean isEmpty);
    }
}
