/*
 * Contract for the ring presenter: the ringer view calls it to dismiss or accept a meet and to ask
 * which caller details may be shown.
 */
package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface MeetRingPresenter extends MvpPresenter<MeetRingView, UserBinder> {

	static final int TIMEOUT = 30 * 1000; // 30 seconds.

	void dismiss(boolean allowEncrypt);

	void acceptToJoinMeet(String sessionKey);

	boolean isPrivacyPushEnabled();

	boolean canShowDisplayID();

	boolean canShowContactInfo(UserObject memberObj);
}
