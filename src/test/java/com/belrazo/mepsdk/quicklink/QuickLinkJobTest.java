package com.belrazo.mepsdk.quicklink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.mepsdk.dashboard.QuickLinkListFragment;
import com.belrazo.mepsdk.share.SelectChatActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * Quick links: the org's links for its users are listed (the dashboard's "more" list) and a tap opens the link in
 * the SDK's browser (QuickLinkBrowser, on Robolectric's WebView, which only records the URL it is given).
 */
@RunWith(RobolectricTestRunner.class)
public class QuickLinkJobTest {

    @After
    public void tearDown() {
        JobFixture.signOut();
    }

    /** The org's quick links for its users; the core keeps the org's tags with the signed-in user. */
    private static void setOrgQuickLinks(JSONObject... links) throws Exception {
        CoreStandIn.setUserValue("org_tags", new JSONObject().put("Quick_Links_Internal", new JSONArray(Arrays.asList(links)).toString()).toString());
    }

    private static JSONObject link(String name, String url, int displayOptions) throws Exception {
        return new JSONObject().put("identity", "default").put("name", name).put("url", url).put("display_options", displayOptions);
    }

    /** Taps the list's row, then the browser's start as the tap asked for it. */
    private static Intent open(Activity list, int row) {
        ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(row).performClick();
        SignedInSdk.idle(500);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Quick links that need a token open with one: a JWT link with the server's JWT of the user (posted to the page), an SRL
     * link with the token the partner gives for the user's access token.
     */
    @Test
    public void quickLinksThatNeedATokenOpenWithOne() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        setOrgQuickLinks(link("Portal", "https://portal.example.com/sso", 3).put("identity", "JWT"),
                link("Wealth", "https://wealth.example.com/home?t=$srltoken", 3).put("identity", "stonehage"));
        Activity list = showQuickLinks();

        String[] jwt = open(list, 0).getStringExtra("jwt").split("\\.");
        assertEquals(3, jwt.length);
        JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8));
        assertEquals(SignedInSdk.EMAIL, claims.getString("email"));
        assertTrue(claims.getLong("exp") > System.currentTimeMillis() / 1000);

        String url = ((QuickLinkData) open(list, 1).getParcelableExtra("data")).getUrl();
        assertTrue(url, url.matches("https://wealth\\.example\\.com/home\\?t=[^$]+"));
    }

    /** The list of every quick link, as the dashboard's "more" entry shows it. */
    private static Activity showQuickLinks() throws Exception {
        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), Navigator.getActivity(8),
                QuickLinkListFragment.class.getName(), null, QuickLinkListFragment.TAG);
        Activity list = SignedInSdk.startNextFromApp();
        SignedInSdk.idle(300);
        return list;
    }

    @Test
    public void quickLinkOpensInTheBrowser() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        setOrgQuickLinks(link("Handbook", "https://handbook.example.com/", 3));

        Activity list = showQuickLinks();
        assertEquals(Arrays.asList("Handbook"), ScreenViews.texts(list.findViewById(R.id.recycler_view)));
        ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        SignedInSdk.idle(300);

        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QuickLinkBrowser.class.getName(), open.getComponent().getClassName());
        Activity browser = Robolectric.buildActivity(QuickLinkBrowser.class, open).setup().get();
        WebView page = browser.findViewById(R.id.browser);
        assertEquals("https://handbook.example.com/", shadowOf(page).getLastLoadedUrl());

        // A web clip of the page, saved into a conversation picked from the chat picker.
        UserBinder chat = JobFixture.startConversation("bob@example.com");
        page.setRight(320);   // Robolectric's WebView takes no frame from a layout (its engine does nothing); a device's fills its frame
        page.setBottom(400);
        shadowOf(browser).clickMenuItem(R.id.menu_item_clip);
        SignedInSdk.idle(300);
        ScreenViews.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "Snap Page").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(browser).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(SelectChatActivity.class, pick.intent).setup().get();
        SignedInSdk.idle(500);
        ScreenViews.choose(picker.getWindow().getDecorView(), BinderUtil.getDisplayTitle(chat));
        ScreenViews.click(picker, "Send");
        shadowOf(browser).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        SignedInSdk.idle(1000);
        assertEquals("ada added a photo", BinderFeedUtil.getLastFeedContent(chat));
    }

    /**
     * The link's own site gets the camera it asks for; a page of another site reached in the browser is refused it.
     * A request for what the browser doesn't serve (protected media) is refused, and the site's next one still runs.
     */
    @Test
    public void onlyTheLinksSiteGetsTheCamera() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        setOrgQuickLinks(link("Handbook", "https://handbook.example.com/", 3));
        Activity browser = Robolectric.buildActivity(QuickLinkBrowser.class, open(showQuickLinks(), 0)).setup().get();
        WebChromeClient chrome = shadowOf((WebView) browser.findViewById(R.id.browser)).getWebChromeClient();
        List<String> answers = new ArrayList<>();
        String camera = PermissionRequest.RESOURCE_VIDEO_CAPTURE;
        String[][] asks = {{"https://handbook.example.com/", camera}, {"https://video.example.net/", camera},
                {"https://handbook.example.com/", PermissionRequest.RESOURCE_PROTECTED_MEDIA_ID},
                {"https://handbook.example.com/", camera}};
        for (String[] ask : asks) {
            chrome.onPermissionRequest(request(ask[0], ask[1], answers));
            SignedInSdk.idle(300);
        }
        assertEquals(Arrays.asList("granted https://handbook.example.com/", "denied https://video.example.net/",
                "denied https://handbook.example.com/", "granted https://handbook.example.com/"), answers);
    }

    /** What the web engine hands the browser when a page of the origin asks for the resource; the answer is noted. */
    private static PermissionRequest request(String origin, String resource, List<String> answers) {
        return new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse(origin);
            }

            @Override
            public String[] getResources() {
                return new String[]{resource};
            }

            @Override
            public void grant(String[] resources) {
                answers.add("granted " + origin);
            }

            @Override
            public void deny() {
                answers.add("denied " + origin);
            }
        };
    }

    @Test
    public void onlyLinksForThisListAndPlatformAreListed() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        setOrgQuickLinks(link("Handbook", "https://handbook.example.com/", 1),
                link("Dashboard only", "https://dashboard.example.com/", 2),
                new JSONObject().put("identity", "app").put("name", "iOS app").put("url", "app://open")
                        .put("display_options", 1).put("platform", new JSONArray().put("ios")));

        Activity list = showQuickLinks();
        assertEquals(Arrays.asList("Handbook"), ScreenViews.texts(list.findViewById(R.id.recycler_view)));
    }
}
