/*
 * Defines the duplicate-conversation View callbacks and a Presenter that runs the work in two
 * steps on a UserBindersInteractor. The first step copies the source binder under the new name.
 * The second invites the selected contacts into the copy, and a failure there deletes the copy.
 * initialize must run before duplicateConversation, and the view is held from onViewCreate until
 * onViewDestroy, with every callback checking it for null.
 */
package com.belrazo.mepsdk.chat;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.util.ConverterUtil;
import com.belrazo.util.Log;

import java.util.List;

public interface DuplicateConversationContract {
	interface View extends MvpView {

		void duplicateConversationFailed(int errorCode, String errorMessage);

		void duplicateSuccess(UserBinder userBinder);
	}

	class Presenter implements MvpPresenter<View, Void> {

		private View view;
		private UserBindersInteractor interactor;

		@Override
		public void cleanup() {
			if (interactor != null) {
				interactor.cleanup();
				interactor = null;
			}
		}

		public void duplicateConversation(UserBinder curBinder, String name, List<ContactInfo> contacts) {
			// Returns silently, with no callback, if the presenter is not initialized, the binder
			// is null or the name is empty. The view then keeps its progress state.
			if (interactor != null && curBinder != null && !TextUtils.isEmpty(name)) {
				this.interactor.duplicateBinder(curBinder, name, new Interactor.Callback<UserBinder>() {
					@Override
					public void onCompleted(UserBinder userBinder) {
						// Success is reported only after the invite step, so the view never sees a
						// copy before its members are added.
						inviteMembers(userBinder, contacts);
					}

					@Override
					public void onError(int errorCode, String errorMessage) {
						Log.e("DuplicateConversationContract.Presenter", "errorCode {} message {}", errorCode, errorMessage);
						if (view != null) {
							view.duplicateConversationFailed(errorCode, errorMessage);
						}
					}
				});
			}
		}

		@Override
		public void onViewDestroy() {
			view = null;
		}

		@Override
		public void initialize(Void args) {
			this.interactor = new UserBindersInteractorImpl();
		}

		@Override
		public void onViewCreate(View view) {
			this.view = view;
		}

		private void inviteMembers(final UserBinder desBinder, List<ContactInfo> selectedContacts) {
			InviteesVO invitees = ConverterUtil.toInviteesVO(selectedContacts);
			// If there is nobody to invite, the copy counts as done with no second network call.
			if (invitees == null || invitees.isEmpty()) {
				if (this.view != null) {
					this.view.duplicateSuccess(desBinder);
				}
				return;
			}

			interactor.inviteMembers(desBinder, invitees, 200, null, false, false, new Interactor.Callback<Void>() {
				@Override
				public void onCompleted(Void aVoid) {
					if (view != null) {
						view.duplicateSuccess(desBinder);
					}
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					Log.e("DuplicateConversationContract.Presenter", "errorCode {} message {}", errorCode, errorMessage);
					if (view != null) {
						// The copy is deleted only while a view is attached. If the view has
						// already gone, the copy without its members remains.
						interactor.deleteBinder(desBinder, null);
						view.duplicateConversationFailed(errorCode, errorMessage);
					}
				}
			});
		}
	}
}
