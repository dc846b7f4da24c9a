/*
 * Creates actions through NewActionActivity, as a user fills it in, and checks what the
 * conversation then stores. start builds the activity for a conversation and an action type.
 * toPreview walks from the details through the assignee list to the preview. send fills in both
 * fields, sends, and reads the single stored action back. The other tests stop along this path to
 * check Next's enabling, a refused send, uploads still running, and a screen rotation. Each test
 * signs in and starts a conversation with one other member, then signs out.
 */
package com.belrazo.binder.ui.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.approval.ApprovalViewModel;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SignedInSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * New actions in a conversation, through NewActionActivity's steps as the user goes: the details, Next, the
 * assignee, Next, the preview, Send; then the conversation holds the action.
 */
@RunWith(RobolectricTestRunner.class)
public class NewActionJobTest {
    /**
     * Recreated in every setUp, which is why send can expect exactly one action.
     */
    private UserBinder conversation;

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
    public void createApproval() {
        // send has already checked the title, the description and that the activity finished; here
        // only the type and steps are checked.
        BinderTransaction approval = send(10, "Budget 2025", "Please approve the budget");
        assertEquals(10, approval.getType());
        List<BinderTransaction.Step> steps = approval.getSteps();
        assertEquals(1, steps.size());
        assertEquals("bob", steps.get(0).getAssignee().getName());
        // The approval's one step offers its actions in this order: decline first, then approve.
        assertEquals("ACTION_TYPE_DECLINE", steps.get(0).getActions().get(0).mType);
        assertEquals("ACTION_TYPE_APPROVE", steps.get(0).getActions().get(1).mType);
    }

    @Test
    public void createAcknowledgement() {
        BinderTransaction acknowledgement = send(20, "New policy", "Read the travel policy");
        assertEquals(20, acknowledgement.getType());
        BinderTransaction.Step step = acknowledgement.getSteps().get(0);
        assertEquals("bob", step.getAssignee().getName());
        // The acknowledgement's one step has a single action, to acknowledge.
        assertEquals("ACTION_TYPE_ACKNOWLEDGE", step.getActions().get(0).mType);
    }

    @Test
    public void createFileRequest() {
        BinderTransaction request = send(30, "Receipts", "Upload the March receipts");
        assertEquals(30, request.getType());
        // bob uploads, then the requester (the draft binder's owner) reviews
        List<BinderTransaction.Step> steps = request.getSteps();
        // A file request has two steps, unlike the approval and acknowledgement, which have one.
        assertEquals(2, steps.size());
        assertEquals("bob", steps.get(0).getAssignee().getName());
        assertEquals("ACTION_TYPE_UPLOAD", steps.get(0).getActions().get(0).mType);
        assertTrue(steps.get(1).getAssignee().isMyself());
    }

    /**
     * Next needs both a title and a description; a send the server refuses (the conversation was deleted meanwhile)
     * leaves the preview open with the error and its Retry.
     */
    @Test
    public void nextNeedsTitleAndDescriptionAndRefusedSendStaysOpen() {
        Activity activity = start(10);
        ((EditText) activity.findViewById(R.id.et_action_name)).setText("Budget 2025");
        // With only a title filled in, Next stays disabled.
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_item_next).isEnabled());
        ((EditText) activity.findViewById(R.id.et_action_description)).setText("Please approve the budget");
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_item_next).isEnabled());
        toPreview(activity, "Budget 2025");
        // The conversation is deleted after the preview is reached, so the send itself is refused
        // and not the earlier steps.
        JobFixture.deleteConversation(conversation);
        shadowOf(activity).clickMenuItem(R.id.menu_item_send);
        SignedInSdk.idle(1000);

        // A refused send leaves the activity running, with a dialog that offers Retry.
        assertFalse(activity.isFinishing());
        assertTrue(ScreenViews.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Retry"));
    }

    /** Files added to a new approval (as the file picker hands them over) go with it; Next waits for their upload. */
    @Test
    public void approvalWithAttachments() throws Exception {
        Activity activity = start(10);
        ((EditText) activity.findViewById(R.id.et_action_name)).setText("Budget 2025");
        ((EditText) activity.findViewById(R.id.et_action_description)).setText("Please approve the budget");
        List<FileInfo> picked = new ArrayList<>();
        for (String name : new String[] {"budget.txt", "plan.txt"}) {
            // Each file is written to the cache dir with its own name as content, so
            // FileInfo.fromPath has a real file to read.
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            Files.write(file.toPath(), name.getBytes());
            picked.add(FileInfo.fromPath(file.getPath()));
        }
        // The upload is started on the activity's own ApprovalViewModel, as the picker would, so
        // the screen sees it.
        ViewModelProviders.of((FragmentActivity) activity).get(ApprovalViewModel.class).uploadMultiFiles(picked);
        // Next is clicked without idling first, while the uploads are still running, which raises
        // the waiting dialog.
        shadowOf(activity).clickMenuItem(R.id.menu_item_next);
        assertTrue(ScreenViews.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Wait for your attachments to finish uploading."));
        ShadowDialog.getLatestDialog().dismiss();
        // After the dialog closes, the idle lets both uploads finish so Next goes on to the
        // assignee list.
        SignedInSdk.idle(1000);
        toPreview(activity, "Budget 2025");
        shadowOf(activity).clickMenuItem(R.id.menu_item_send);
        SignedInSdk.idle(1000);

        List<String> attached = new ArrayList<>();
        for (BinderReference reference : JobFixture.transactions(conversation).get(0).getReferences()) {
            List<EntityBase> files = reference.getFiles();
            SignedInSdk.idle(200);
            attached.add(((BinderFile) files.get(0)).getName());
        }
        // The attachments keep the order in which they were picked.
        assertEquals(Arrays.asList("budget.txt", "plan.txt"), attached);
    }

    /** The device turned on an approval's preview: the screen comes back and Send still sends it. */
    @Test
    public void approvalPreviewSurvivesARotation() {
        // The controller is kept because recreate needs it; setup runs the activity through
        // create, start and resume.
        ActivityController<NewActionActivity> screen = Robolectric.buildActivity(NewActionActivity.class,
                NewActionActivity.getStartIntent(RuntimeEnvironment.getApplication(), conversation.getBinderId(), 10)).setup();
        SignedInSdk.idle(500);
        ((EditText) screen.get().findViewById(R.id.et_action_name)).setText("Budget 2025");
        ((EditText) screen.get().findViewById(R.id.et_action_description)).setText("Please approve the budget");
        toPreview(screen.get(), "Budget 2025");
        // recreate returns a new activity instance, as after a rotation; only that instance is
        // used afterwards.
        Activity activity = screen.recreate().get();
        SignedInSdk.idle(500);
        shadowOf(activity).clickMenuItem(R.id.menu_item_send);
        SignedInSdk.idle(1000);

        // The action sent from the recreated screen is the one the conversation holds.
        assertEquals("Budget 2025", JobFixture.transactions(conversation).get(0).getTitle());
    }

    private Activity start(int type) {
        Activity activity = Robolectric.buildActivity(NewActionActivity.class,
                NewActionActivity.getStartIntent(RuntimeEnvironment.getApplication(), conversation.getBinderId(), type)).setup().get();
        // The idle lets the activity load the conversation before the test types.
        SignedInSdk.idle(500);
        return activity;
    }

    /** Next on the details, bob as the assignee, Next: the preview shows the action. */
    private static void toPreview(Activity activity, String title) {
        // Next on the details opens the assignee list.
        shadowOf(activity).clickMenuItem(R.id.menu_item_next);
        SignedInSdk.idle(500);
        // The other member is picked from the rows shown.
        clickRow(activity, "bob");
        shadowOf(activity).clickMenuItem(100);   // SelectActionAssigneeFragment's Next
        SignedInSdk.idle(500);
        // The title appears in the fragment container once the preview is shown.
        assertTrue(ScreenViews.texts(activity.findViewById(R.id.fragment_container)).contains(title));
        // the preview hides the assignee list it is added over
        View preview = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("action_preview_fragment").getView();
        // An opaque preview background hides the assignee list that stays beneath it.
        assertEquals(PixelFormat.OPAQUE, preview.getBackground().getOpacity());
    }

    /** Fills in the action of this type for bob and sends it; returns it as the conversation holds it. */
    private BinderTransaction send(int type, String title, String description) {
        Activity activity = start(type);
        ((EditText) activity.findViewById(R.id.et_action_name)).setText(title);
        ((EditText) activity.findViewById(R.id.et_action_description)).setText(description);
        toPreview(activity, title);
        shadowOf(activity).clickMenuItem(R.id.menu_item_send);
        SignedInSdk.idle(1000);
        // Only a successful send finishes the activity; the refused send keeps it open.
        assertTrue(activity.isFinishing());

        List<BinderTransaction> actions = JobFixture.transactions(conversation);
        // Exactly one action is expected, as the conversation is new for each test.
        assertEquals(1, actions.size());
        assertEquals(title, actions.get(0).getTitle());
        assertEquals(description, actions.get(0).getSubtitle());
        return actions.get(0);
    }

    private static void clickRow(Activity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Only rows currently laid out as children are searched, not the adapter's full list.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (ScreenViews.texts(row).contains(text)) {
                row.performClick();
                return;
            }
        }
        // The error lists the texts shown, so a missing name is clear from the report.
        throw new AssertionError("no row " + text + " in " + ScreenViews.texts(list));
    }
}
