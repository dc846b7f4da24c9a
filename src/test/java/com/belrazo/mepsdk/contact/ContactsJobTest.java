package com.belrazo.mepsdk.contact;

import android.app.Activity;

import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.SignedInSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {

    @After
    public void tearDown() {
        CoreStandIn.reset();
    }

    @Test
    public void contactList() throws Exception {
        ShadowLog.stream = System.out;
        assertEquals("linked", SignedInSdk.signIn());
        Activity a = Robolectric.buildActivity(ContactsActivity.class).setup().get();
        SignedInSdk.idle(1000);
        System.out.println("ACT " + a);
    }
}
