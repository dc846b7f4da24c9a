package com.belrazo.mepsdk.mentions;

import android.app.Activity;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.SignedInSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The mentions list: Bob's message that mentions the user is listed, his other one not. Nothing in the code opens
 * MentionsListFragment, so the test hosts it as the SDK hosts its other screens (UIDevice.showAdaptiveUI in the stack
 * activity).
 */
@RunWith(RobolectricTestRunner.class)
public class MentionsJobTest {

    @After
    public void tearDown() {
        CoreStandIn.reset();
    }

    @Test
    public void mentionsList() throws Exception {
        assertEquals("linked", SignedInSdk.signIn());
        String chatId = chatWith("bob@example.com");
        CoreStandIn.commentOf("bob@example.com", chatId, "@ada can you check the slides?",
                SdkFactory.getBinderSdk().getUserId());
        CoreStandIn.commentOf("bob@example.com", chatId, "thanks");

        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), Navigator.getActivity(8),
                MentionsListFragment.class.getName(), null);
        Activity mentions = SignedInSdk.startNextFromApp();
        SignedInSdk.idle(1000);
        List<String> shown = ScreenViews.texts(mentions);
        assertTrue(shown.toString(), shown.containsAll(List.of("bob", "@ada can you check the slides?")));
        assertFalse(shown.contains("thanks"));
    }

    /** A conversation of the user with the person with this email, as the new-conversation screen starts one. */
    static String chatWith(String email) {
        return JobFixture.startConversation(email).getBinderId();
    }
}
