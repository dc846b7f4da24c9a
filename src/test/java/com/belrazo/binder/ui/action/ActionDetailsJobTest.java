package com.belrazo.binder.ui.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.TransactionListInteractorImpl;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.filerequest.FileRequestViewModel;
import com.belrazo.binder.ui.files.FilesJobTest.PickedDocuments;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SignedInSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * An action in its flow detail, opened from its feed in the conversation as the chat opens it; its assignee acts there,
 * its requester reopens a step. In the chat its creator deletes it or changes its due date.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionDetailsJobTest {
    private UserBinder conversation;
    private Activity chat;

    @Before
    public void setUp() {
        assertEquals("linked", SignedInSdk.signIn());
        conversation = JobFixture.startConversation("bob@example.com");
    }

    @After
    public void tearDown() {
        JobFixture.signOut();
    }

    @Test
    public void approveMyStepInItsFlowDetail() throws Exception {
        JobFixture.createApproval(conversation, "Budget 2025", conversation.getInnerBinder().getMyselfInBinder());
        Navigator.navigateToFlow(RuntimeEnvironment.getApplication(), feedOfType(1220), false);
        Activity detail = SignedInSdk.startNextFromApp();
        List<String> shown = ScreenViews.texts(detail.getWindow().getDecorView());
        assertTrue(shown.containsAll(Arrays.asList("Budget 2025", "In Progress", "Decline", "Approve")));

        TextView approve = detail.findViewById(R.id.btn_action_2);
        assertEquals("Approve", approve.getText().toString());
        approve.performClick();
        SignedInSdk.idle(500);

        BinderTransaction stored = JobFixture.transactions(conversation).get(0);
        assertEquals(20, stored.getSteps().get(0).getStatus());
        assertTrue(stored.isClosed());
    }

    /**
     * In the chat, the creator deletes an open approval (confirmed) and moves a file request's due date; a closed
     * approval offers neither. The deleted one leaves the actions and the chat tells of it; the date is read back.
     */
    @Test
    public void deleteAnActionAndMoveAnothersDueDate() throws Exception {
        BinderTransaction closed = JobFixture.createApproval(conversation, "Old budget", JobFixture.member(conversation, "bob"));
        CoreStandIn.submitStepAs("bob@example.com", conversation.getBinderId(), closed.getId(), "Button2");
        JobFixture.createApproval(conversation, "Budget 2025", JobFixture.member(conversation, "bob"));
        fileRequestForBob();
        MEPClient.openChat(conversation.getBinderId(), 0, null);
        SignedInSdk.idle(300);
        chat = SignedInSdk.startNextFromApp();
        List<String> menu = chatMenu("Old budget", null);
        assertFalse(menu.contains("Delete") || menu.contains("Change Due Date"));
        chatMenu("Budget 2025", "Delete");
        ScreenViews.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete").performClick();
        SignedInSdk.idle(500);
        chatMenu("Receipts", "Change Due Date");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) < day.getActualMaximum(Calendar.DAY_OF_MONTH) ? 1 : 0);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        picker.getWindow().getDecorView().findViewWithTag(CalendarDay.from(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1,
                day.get(Calendar.DAY_OF_MONTH))).performClick();   // the day's cell of the month shown
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SignedInSdk.idle(500);

        List<BinderTransaction> actions = JobFixture.transactions(conversation);
        actions.sort(Comparator.comparing(BinderTransaction::getTitle));   // listed in no order
        assertEquals(Arrays.asList("Old budget", "Receipts"), Arrays.asList(actions.get(0).getTitle(), actions.get(1).getTitle()));
        Calendar due = Calendar.getInstance();
        due.setTimeInMillis(actions.get(1).getExpiryDate());
        assertEquals(day.get(Calendar.DAY_OF_YEAR), due.get(Calendar.DAY_OF_YEAR));
        assertNotNull(scrollTo("You deleted an approval"));
    }

    /** The requester reopens bob's step of a file request once bob uploaded (not before): it waits for bob again. */
    @Test
    public void reopenAStepOfAFileRequest() throws Exception {
        BinderTransaction request = fileRequestForBob();
        Navigator.navigateToFlow(RuntimeEnvironment.getApplication(), feedOfType(1220), false);
        Activity detail = SignedInSdk.startNextFromApp();
        TextView reopen = detail.findViewById(R.id.btn_action_1);
        assertFalse(reopen.isShown());   // bob has not uploaded
        CoreStandIn.submitStepAs("bob@example.com", conversation.getBinderId(), request.getId(), "Button1");
        SignedInSdk.idle(500);
        assertEquals("Reopen", reopen.getText().toString());
        reopen.performClick();
        SignedInSdk.idle(500);

        BinderTransaction stored = JobFixture.transactions(conversation).get(0);
        assertEquals(0, stored.getSteps().get(0).getStatus());
        assertFalse(stored.isClosed());
        assertTrue(ScreenViews.texts(detail).containsAll(Arrays.asList("0/2", "In Progress", "Waiting to review")));
    }

    /** Its assignee picks two files on a file request's Upload Files and removes one: the other stays attached. */
    @Test
    public void uploadTwoFilesToAFileRequestAndRemoveOne() throws Exception {
        Activity upload = openUploadFiles();
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("", PickedDocuments.add(upload, "w2.txt", new byte[6])));
        picked.getClipData().addItem(new ClipData.Item(PickedDocuments.add(upload, "1099.txt", new byte[8])));
        ((FragmentActivity) upload).getSupportFragmentManager().getFragments().get(0).onActivityResult(132, Activity.RESULT_OK, picked);
        SignedInSdk.idle(1500);
        RecyclerView rows = upload.findViewById(R.id.rv_attachments);
        rows.getChildAt(0).findViewById(R.id.iv_remove).performClick();
        SignedInSdk.idle(500);

        assertEquals(Arrays.asList("1099.txt", "8B"), ScreenViews.texts(rows));
        assertKeptOnly("1099.txt");
    }

    /** A picked document not yet on the device fails to upload to a file request; once it is there, its Retry uploads it. */
    @Test
    public void retryAFailedUploadToAFileRequest() throws Exception {
        Activity upload = openUploadFiles();
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("", PickedDocuments.add(upload, "w2.txt", new byte[6])));
        File document = new File(upload.getCacheDir(), "w2.txt");
        File downloading = new File(upload.getCacheDir(), "w2.txt.part");
        assertTrue(document.renameTo(downloading));
        ((FragmentActivity) upload).getSupportFragmentManager().getFragments().get(0).onActivityResult(132, Activity.RESULT_OK, picked);
        SignedInSdk.idle(1500);
        RecyclerView rows = upload.findViewById(R.id.rv_attachments);
        assertTrue(ScreenViews.texts(rows).contains("Retry"));
        assertTrue(downloading.renameTo(document));
        rows.getChildAt(0).findViewById(R.id.btn_retry).performClick();
        SignedInSdk.idle(1500);

        assertEquals(Arrays.asList("w2.txt", "6B"), ScreenViews.texts(rows));
        assertKeptOnly("w2.txt");
    }

    /** The assignee's Upload Files screen of a file request for the user. */
    private Activity openUploadFiles() throws Exception {
        fileRequestFor(conversation.getInnerBinder().getMyselfInBinder());
        Navigator.navigateToFlow(RuntimeEnvironment.getApplication(), feedOfType(1220), false);
        ScreenViews.click(SignedInSdk.startNextFromApp(), "Upload Files");
        return SignedInSdk.startNextFromApp();
    }

    /** The file request holds one file, of this name. */
    private void assertKeptOnly(String name) {
        List<BinderReference> kept = JobFixture.transactions(conversation).get(0).getReferences();
        assertEquals(1, kept.size());
        assertEquals(name, ((BinderFile) kept.get(0).getFiles().get(0)).getName());
    }

    private BinderTransaction fileRequestForBob() {
        return fileRequestFor(JobFixture.member(conversation, "bob"));
    }

    /** A file request (FileRequestViewModel's steps): the assignee uploads, then the requester reviews. */
    private BinderTransaction fileRequestFor(BinderMember assignee) {
        FileRequestViewModel model = new FileRequestViewModel();
        model.getTempBinder().setObjectId(conversation.getBinderId());
        model.getActionData().title = "Receipts";
        model.getAssigneeList().add(assignee);
        model.generateSteps();
        TransactionListInteractorImpl interactor = new TransactionListInteractorImpl();
        interactor.init(conversation.getInnerBinder());
        JobFixture.Result<BinderTransaction> created = new JobFixture.Result<>();
        interactor.createTransaction(model.getActionData(), created);
        SignedInSdk.idle(300);
        return created.value;
    }

    /** Scrolls the chat down to the first feed that shows this text; that text's view, or null. */
    private View scrollTo(String text) {
        ListView list = chat.findViewById(R.id.lv_chat_content_list);
        View feed = null;
        for (int i = 0; i < list.getCount() && feed == null; i++) {
            list.setSelection(i);
            SignedInSdk.idle(100);
            feed = ScreenViews.find(list, text);
        }
        return feed;
    }

    /** Long-presses the chat's feed that shows this text and picks the item (none: null) of its menu; the menu's items. */
    private List<String> chatMenu(String text, String item) {
        List<String> titles = ScreenViews.menu(scrollTo(text), item);
        if (item == null) {
            ShadowDialog.getLatestDialog().dismiss();
        }
        return titles;
    }

    private BinderFeed feedOfType(int type) {
        BinderFeedsInteractorImpl feeds = new BinderFeedsInteractorImpl();
        feeds.init(conversation.getInnerBinder(), null);
        JobFixture.Result<Collection<BinderFeed>> all = new JobFixture.Result<>();
        feeds.subscribeAllFeeds(all);
        SignedInSdk.idle(300);
        for (BinderFeed feed : all.value) {
            if (feed.getType() == type) {
                return feed;
            }
        }
        throw new AssertionError("no feed of type " + type);
    }
}
