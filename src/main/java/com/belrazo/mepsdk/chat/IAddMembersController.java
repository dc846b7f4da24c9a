/*
 * Contract for a member picker: callers read the selected contacts, check validity, and receive
 * addMembers callbacks with the current selection and count.
 */
package com.belrazo.mepsdk.chat;

import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.List;

public interface IAddMembersController {
	void setOnDataChangeListener(OnDataChangeListener listener);

	public List<ContactInfo> getSelectedMembers();

	boolean isDataValid();

	public interface OnDataChangeListener {
		void addMembers(List<ContactInfo> contacts, List<Object> allSelectedMembers, int membersCount);
	}
}
