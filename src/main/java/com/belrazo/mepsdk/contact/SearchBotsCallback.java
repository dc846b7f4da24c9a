/*
 * Completes a search page when bots are wanted: bots whose display name contains the search
 * keyword, case-insensitively, are appended to the page's users, and the page is then shown with
 * its paging state. A failed bot fetch shows the page without bots.
 */
package com.belrazo.mepsdk.contact;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.UserNameUtil;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.List;

class SearchBotsCallback implements Interactor.Callback<List<BizGroupMember>> {

    final SearchPagingCallback pagingCallback;
    /**
     * The page list from SearchPagingCallback; matching bots are appended to it in place, after
     * the page's users.
     */
    final List users;
    final long nextStartSequence;
    final boolean hasMore;

    SearchBotsCallback(SearchPagingCallback pagingCallback,
                       List users, long nextStartSequence,
                       boolean hasMore) {
        this.pagingCallback = pagingCallback;
        this.users = users;
        this.nextStartSequence = nextStartSequence;
        this.hasMore = hasMore;
    }

    @Override
    public void onCompleted(List<BizGroupMember> bizGroupMembers) {
        for (BizGroupMember member : bizGroupMembers) {
            if (StringUtils.containsIgnoreCase(UserNameUtil.getDisplayName(member), pagingCallback.searchKeyword)) {
                users.add(member);
            }
        }

        showPage();
    }

    @Override
    public void onError(int i, String s) {
        showPage();
    }

    /**
     * The page is shown only if its search is still the current one, checked as SearchPagingCallback
     * does, since search mode, the keyword or the type may change while the bots are fetched.
     */
    private void showPage() {
        ContactListPresenterImpl presenter = pagingCallback.presenter;
        // pagingCallback.keyword is the staleness key, while searchKeyword filters the bots.
        if (presenter.isSearchCurrent(pagingCallback.keyword, pagingCallback.contactType)) {
            presenter.updateSearchResults(users, nextStartSequence, hasMore, pagingCallback.searchKeyword, pagingCallback.searchFlag);
        } else if (presenter.view != null) {
            presenter.view.hideProgress();
        }
    }
}
