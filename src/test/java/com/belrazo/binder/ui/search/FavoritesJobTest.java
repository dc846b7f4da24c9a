package com.belrazo.binder.ui.search;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.ApiOutcome;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.data.MEPChat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The user's favorites: a message marked favorite (as the chat marks it) is listed by FavoritesPresenterImpl with
 * its text; unfavorited through the presenter, it leaves the list. No screen of the code shows this presenter, so
 * the test is its view.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesJobTest {

    @After
    public void tearDown() {
        CoreStandIn.reset();
    }

    @Test
    public void favoritesListAndUnfavorite() {
        assertEquals("linked", SignedInSdk.signIn());
        ApiOutcome<MEPChat> chat = new ApiOutcome<>();
        MEPClient.createChatRepo().createGroupChat("Plans", chat);
        SignedInSdk.idle(500);
        BinderFeed message = new BinderFeed();
        message.setObjectId(chat.value.getId());
        message.setId(CoreStandIn.commentOf(SignedInSdk.EMAIL, chat.value.getId(), "Keep this address"));
        new BinderFeedsInteractorImpl().setFavorite(message, true, null);
        SignedInSdk.idle(500);

        final List<BinderFeed> listed = new ArrayList<>();
        FavoritesPresenterImpl presenter = new FavoritesPresenterImpl();
        presenter.initialize(MyProfileInteractorImpl.getInstance().getCurrentUser());
        presenter.onViewCreate(new FavoritesView() {
            @Override
            public void setListItems(List<BinderFeed> feeds) {
                listed.addAll(feeds);
            }

            @Override
            public void openBinder(BinderFeed feed) {
            }

            @Override
            public void close() {
            }

            @Override
            public void showProgress() {
            }

            @Override
            public void hideProgress() {
            }

            @Override
            public void showError(String errorMessage) {
            }
        });
        SignedInSdk.idle(500);
        assertEquals(1, listed.size());
        assertEquals(chat.value.getId(), listed.get(0).getBinderId());
        assertEquals("Keep this address", BinderCommentUtil.getComment(BinderFeedUtil.getComment(listed.get(0))));

        presenter.unfavoriteFeed(listed.get(0));
        SignedInSdk.idle(500);
        assertTrue(JobFixture.favorites().isEmpty());
    }
}
