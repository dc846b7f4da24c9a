/*
 * Receives the first page of a search that is not external. The page is dropped, with progress
 * hidden, if search mode is off or the presenter's keyword or type changed since the request.
 * Otherwise the page is shown directly or first completed with matching bots through
 * SearchBotsCallback. Failures are passed to showSearchErrorMsg.
 */
package com.belrazo.mepsdk.contact;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.util.Log;

import java.util.List;

class SearchPagingCallback extends AbsPagingCallback {

    final ContactListPresenterImpl presenter;
    /**
     * Receives the search's includeBots: true shows the page without fetching bots, false fetches
     * bots and appends the matching ones.
     */
    final boolean skipBots;
    final String searchKeyword;
    final boolean searchFlag;

    SearchPagingCallback(ContactListPresenterImpl presenter,
                         String keyword, IContactListController.ContactType contactType,
                         boolean skipBots, String searchKeyword, boolean searchFlag) {
        super(keyword, contactType);
        this.presenter = presenter;
        this.skipBots = skipBots;
        this.searchKeyword = searchKeyword;
        this.searchFlag = searchFlag;
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        if (presenter.view != null) {
            presenter.view.showSearchErrorMsg(errorCode, errorMsg);
        }
    }

    @Override
    public void onSuccess(List<UserObject> users, boolean hasMore, long nextStartSequence) {
        // Search mode is checked first, so any page arriving after search mode ends only hides
        // progress.
        if (!presenter.searchMode) {
            Log.d(ContactListPresenterImpl.TAG, "search : mIsSearchModel" + presenter.searchMode);
            if (presenter.view != null) {
                presenter.view.hideProgress();
            }
            return;
        }

        // ignore the results of a search that is no longer current
        if (!TextUtils.equals(presenter.keyword, keyword) || presenter.contactType != contactType) {
            Log.d(ContactListPresenterImpl.TAG, "search : mKeyword + " + presenter.keyword + " mCurrentType = " + presenter.contactType);
            if (presenter.view != null) {
                presenter.view.hideProgress();
            }
            return;
        }

        // nextStartSequence and hasMore travel with the page, so paging state is stored only when
        // the page is actually shown.
        if (skipBots) {
            presenter.updateSearchResults(users, nextStartSequence, hasMore, searchKeyword, searchFlag);
        } else {
            MyProfileInteractorImpl.getInstance().fetchAllBots(new SearchBotsCallback(this, users, nextStartSequence, hasMore));
        }
    }
}
