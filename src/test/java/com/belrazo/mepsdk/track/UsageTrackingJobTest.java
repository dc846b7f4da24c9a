/*
 * Checks that tap counts from a chat screen are posted when the process goes to the background and
 * dropped at unlink. The test drives ProcessLifecycleOwner's registry by hand, opens a chat with a
 * conversation from JobFixture, taps its tabs, and reads the posted statistics through
 * CoreStandIn.appStatistics and the pending ones through EventTrackManager.
 */
package com.belrazo.mepsdk.track;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.domain.OpenChat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Usage tracking: from sign-in on, the taps the screens count (EventTrackManager) are posted to the server
 * (UPDATE_APP_STATISTICS) when the app goes to the background; unlinking stops it and drops what was not posted.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageTrackingJobTest {
    // Robolectric keeps no process lifecycle of its own: the system's events are sent as it would send them
    private final LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();

    @Test
    public void countedTapsArePostedWhenTheAppGoesToTheBackground() {
        assertEquals("linked", SignedInSdk.signIn());
        // ON_START comes first, so the ON_STOP below moves the process from foreground to
        // background.
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        UserBinder conversation = JobFixture.startConversation("bob@example.com");
        Intent intent = OpenChat.ChatActivity.getStartIntent(RuntimeEnvironment.getApplication(), conversation, null, new Bundle());
        Activity chat = Robolectric.buildActivity(OpenChat.ChatActivity.class, intent).setup().get();
        SignedInSdk.idle(1000);
        // Files is tapped twice and to-do once, which gives the counts 2 and 1 in the posted JSON.
        tapTabs(chat, R.id.btn_files, R.id.btn_todo, R.id.btn_files);

        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        SignedInSdk.idle(500);
        // The posted statistics are read back under the signed-in user's email.
        assertEquals("{\"android_binder_view\":{\"click_files_tab\":2,\"click_todo_tab\":1}}",
                String.valueOf(CoreStandIn.appStatistics(SignedInSdk.EMAIL)));

        // a tap not yet posted is dropped at unlink
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        tapTabs(chat, R.id.btn_todo);
        // length() counts top-level keys: one key holds the single to-do tap, which no ON_STOP has
        // posted.
        assertEquals(1, EventTrackManager.getInstance().getMJsonObject().length());
        MEPClient.localUnlink(null);
        SignedInSdk.idle(500);
        // The pending counts are empty after unlink, with no ON_STOP in between.
        assertEquals(0, EventTrackManager.getInstance().getMJsonObject().length());
    }

    private static void tapTabs(Activity chat, int... tabs) {
        for (int tab : tabs) {
            chat.findViewById(tab).performClick();
            // Idling after each tap lets each click be handled before the next.
            SignedInSdk.idle(500);
        }
    }
}
