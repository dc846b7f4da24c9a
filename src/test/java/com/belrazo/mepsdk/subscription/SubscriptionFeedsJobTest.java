/*
 * Robolectric tests of the subscriptions screen: each test signs in through SignedInSdk, seeds org
 * values and channel subscriptions in CoreStandIn, idles so the SDK picks them up, then builds
 * SubscriptionsActivity or its detail page and checks the texts its views show. The card helper
 * builds the post payload that addSubscription takes. The last test builds SubscriptionAppManager
 * by reflection before moving the user to another org, so the app list it returns must follow that
 * later move.
 */
package com.belrazo.mepsdk.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.interactor.GroupBindersInteractor;
import com.belrazo.binder.model.interactor.GroupBindersInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.core.webapp.SubscriptionApp;
import com.belrazo.core.webapp.SubscriptionAppManager;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.sdk.common.impl.InteractorFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Subscriptions: the announcements of the org's channels the user follows are listed (the dashboard's
 * subscriptions entry starts SubscriptionsActivity) and one opens in full.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionFeedsJobTest {

    /**
     * Runs after every test, whether it passed or failed, so the next test's signIn starts from a
     * signed-out SDK.
     */
    @After
    public void tearDown() {
        JobFixture.signOut();
    }

    /** A post of the channel: a "general" card. */
    private static String card(String name, String subtitle) throws Exception {
        // Builds one "general" post. Its array goes under "data" as a JSON string, not a nested
        // array: card("A", "B") gives a card whose data is the text [{"name":"A","subtitle":"B"}].
        JSONObject post = new JSONObject().put("name", name).put("subtitle", subtitle);
        return new JSONObject().put("card", new JSONObject().put("type", "general")
                .put("data", new JSONArray().put(post).toString())).toString();
    }

    @Test
    public void announcementOfAFollowedChannelIsListedAndOpens() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        // Channel subscription is switched on in the org's group caps before any subscription is
        // added, because the listing assertions rely on it.
        CoreStandIn.setOrgValue("group_caps", "{\"enable_channel_subscription\":true}");
        CoreStandIn.addSubscription("News", "API_Is_Generic_Channel", card("Office closed Friday", "For the move"));
        // Only the first channel's post is expected on screen. Neither this channel's name nor its
        // post text may appear.
        CoreStandIn.addSubscription("Links", "API_IS_QUICK_LINK", card("Not an announcement", ""));   // not a news channel
        SignedInSdk.idle(300);

        Activity feeds = Robolectric.buildActivity(SubscriptionsActivity.class,
                SubscriptionsActivity.getStartIntent(RuntimeEnvironment.getApplication())).setup().get();
        SignedInSdk.idle(1000);
        // Reads the whole window, so tab labels such as "All" and the channel name are collected
        // along with the card's name and subtitle.
        List<String> shown = ScreenViews.texts(feeds.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("All", "News", "Office closed Friday", "For the move")));
        assertTrue(shown.toString(), !shown.contains("Links") && !shown.contains("Not an announcement"));

        ((RecyclerView) feeds.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        // The row's click only records the start; the detail activity is built by hand from the
        // recorded intent.
        Intent open = shadowOf(feeds).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(GeneralFeedDetailActivity.class, open).setup().get();
        SignedInSdk.idle(300);
        shown = ScreenViews.texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Office closed Friday", "News", "By ada")));
    }

    /** A channel's post whose card carries no data shows nothing of its own; the other channel's post is still listed. */
    @Test
    public void postWithoutCardDataLeavesOtherPostsListed() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        CoreStandIn.setOrgValue("group_caps", "{\"enable_channel_subscription\":true}");
        // The card has a type but no "data" key. The test checks only that the other channel's
        // post still lists, not what this one shows.
        CoreStandIn.addSubscription("Notes", "API_Is_Generic_Channel", "{\"card\":{\"type\":\"general\"}}");
        CoreStandIn.addSubscription("News", "API_Is_Generic_Channel", card("Office closed Friday", "For the move"));
        SignedInSdk.idle(300);

        Activity feeds = Robolectric.buildActivity(SubscriptionsActivity.class,
                SubscriptionsActivity.getStartIntent(RuntimeEnvironment.getApplication())).setup().get();
        SignedInSdk.idle(1000);
        List<String> shown = ScreenViews.texts(feeds.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Office closed Friday"));
    }

    /** The user moved into another org: the subscription apps are those of the new org. */
    @Test
    public void subscriptionAppsFollowTheUserIntoANewOrg() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        // The constructor is not public, so it is reached by reflection. The manager starts with
        // an empty app list.
        Constructor<SubscriptionAppManager> make = SubscriptionAppManager.class.getDeclaredConstructor(
                MyProfileInteractor.class, GroupBindersInteractor.class, Collection.class);
        make.setAccessible(true);
        SubscriptionAppManager apps = make.newInstance(InteractorFactory.getInstance().makeMyProfileInteractor(),
                new GroupBindersInteractorImpl(), new ArrayList<SubscriptionApp>());
        // The manager already exists when the user moves, so its result must come from the org set
        // afterwards.
        CoreStandIn.moveToOrg("Acme");
        CoreStandIn.addIntegration("Acme news");
        SignedInSdk.idle(500);

        // List equality requires exactly one app, named after the new org's integration.
        assertEquals(Arrays.asList("Acme news"),
                apps.getSubscriptionApps().stream().map(SubscriptionApp::getName).collect(Collectors.toList()));
    }
}
