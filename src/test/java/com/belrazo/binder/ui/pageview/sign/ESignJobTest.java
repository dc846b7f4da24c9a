/*
 * Runs the e-sign flows end to end through the real screens. chooseSigners opens the conversation
 * and the file's pager, goes through the signer screen, and leaves the pager assigning fields.
 * addSignatureField then drops a field for each signer, and requestSignatures presses Send. The
 * later helpers list the signature files, decline with a reason or sign a field, and they rely on
 * the chat activity that chooseSigners stores. Outcomes are checked on screen and by reading
 * signature files and their fields back through the SDK's interactors, each with a subscribe, idle
 * and clean-up.
 */
package com.belrazo.binder.ui.pageview.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewGroup;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.view.IDragAndDropPermissions;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.JobFixture;
import com.belrazo.binder.ui.annotation.pageview.layer.DrawLayer;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.files.FilesFixture;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.domain.OpenChat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.List;

/**
 * E-sign: from a file's pager, the user asks members to sign it (SelectSignersFragment in MXSignActivity, then the
 * pager's field assignment) and sends it; a signee declines it from the files tab (DeclineSignReasonFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class ESignJobTest {
    /**
     * Set in setUp to a conversation with Bob that holds contract.pdf.
     */
    private UserBinder conversation;
    /**
     * Set by chooseSigners. Every helper that taps the files tab or reads started activities uses
     * it, so chooseSigners must run before them.
     */
    private FragmentActivity chat;
    /**
     * Read by chooseSigners to set the order switch on the signers screen. It is false unless a
     * test sets it before asking for signatures.
     */
    private boolean byOrder;

    @Before
    public void setUp() throws Exception {
        conversation = FilesFixture.conversationWithBob();
        FilesFixture.upload(conversation, "contract.pdf", null);
    }

    @Test
    public void askBobToSignAFile() throws Exception {
        // Bob is asked to sign and gets one signature field.
        requestSignatures("bob");

        SignatureFile sent = signatureFiles().get(0);
        assertEquals(20, sent.getSignStatus());   // in progress
        // The signature file takes both pages of the two-page contract.
        assertEquals(2, sent.getPageCount());   // each of the file's pages
        List<BinderSignee> signees = sent.getOrderedSignees();
        assertEquals(1, signees.size());
        assertEquals("bob", signees.get(0).getActor().getFirstName());
        assertEquals(1, signees.get(0).getElementCount());

        // The files tab shows signature files only after its "Signature Files" entry is tapped.
        byText(chat.findViewById(R.id.recyclerView), "Signature Files").performClick();
        SignedInSdk.idle(500);
        assertTrue(ScreenViews.texts(chat.findViewById(R.id.recyclerView)).containsAll(Arrays.asList("contract.pdf", "bob")));
    }

    @Test
    public void declineAFileIAmAskedToSign() throws Exception {
        RecyclerView list = askAdaAndBobThenListSignatureFiles();
        // The signed-in user is one of the signers, so the list offers their turn.
        assertTrue(ScreenViews.texts(list).contains("YOUR TURN"));

        decline(list, "Wrong amount", null);

        SignatureFile declined = signatureFiles().get(0);
        assertTrue(declined.isDeclined());
        // The reason typed on the decline screen is kept on the signed-in user's own signee.
        assertEquals("Wrong amount", declined.mySignee().getDeclineReason());
        // A declined file is shown as VOID in the list.
        assertTrue(ScreenViews.texts(list).contains("VOID"));
    }

    @Test
    public void signAFieldIAmAskedToSign() throws Exception {
        RecyclerView list = askAdaAndBobThenListSignatureFiles();
        list.findViewById(R.id.btn_sign).performClick();
        Activity signer = SignedInSdk.startNext(chat);

        // the signature drawn on the pad; Accept waits for the initials too
        signer.findViewById(R.id.signature_layout).performClick();
        ShadowActivity.IntentForResult draw = shadowOf(signer).getNextStartedActivityForResult();
        Activity pad = Robolectric.buildActivity(SignatureActivity.class, draw.intent).setup().get();
        SignedInSdk.idle(500);
        // A single stroke from (20,20) to (120,40) is enough for the pad to save.
        touch(pad.findViewById(R.id.signature_pad), 20, 20, 120, 40);
        pad.findViewById(R.id.btn_save).performClick();
        SignedInSdk.idle(500);
        shadowOf(signer).receiveResult(draw.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        SignedInSdk.idle(300);
        // Accept stays disabled while the initials field is empty.
        assertFalse(signer.findViewById(R.id.accept_signature).isEnabled());
        ((EditText) signer.findViewById(R.id.ab_editText)).setText("AL");
        assertTrue(signer.findViewById(R.id.accept_signature).isEnabled());
        // Earlier started intents, such as the pad, are cleared, so startNext picks the pager that
        // Accept opens.
        shadowOf(signer).clearNextStartedActivities();
        signer.findViewById(R.id.accept_signature).performClick();
        SignedInSdk.idle(1500);
        Activity pager = SignedInSdk.startNext(signer);
        SignedInSdk.idle(1000);

        // Next goes to my field, a tap on it signs it, then Submit, confirmed
        TextView next = pager.findViewById(R.id.sign_next_finish_button);
        // The first Next jumps to the user's own field, whose bounds are then read from the
        // DrawLayer's current SVG element.
        next.performClick();
        SignedInSdk.idle(1000);
        RectF field = ScreenViews.find(pager.getWindow().getDecorView(), DrawLayer.class).getCurrentSvgElement().getBounds();
        // A tap at the centre of the field signs it.
        touch(ScreenViews.find(pager.getWindow().getDecorView(), ImagePageContainer.class), field.centerX(), field.centerY());
        SignedInSdk.idle(1000);
        assertTrue(ScreenViews.texts(pager).contains("1/1 signed"));
        // With every field signed, the same button submits the file. Its confirmation is started
        // from the app context and answered on its dialog.
        next.performClick();
        SignedInSdk.idle(300);
        Activity confirm = SignedInSdk.startNextFromApp();
        byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Submit").performClick();
        SignedInSdk.idle(1500);

        SignatureFile signed = signatureFiles().get(0);
        assertTrue(signed.mySignee().isSubmitted());
        assertEquals(20, signed.getSignStatus());   // bob's turn
        // The list shows the user's part as Signed while Bob's turn is running.
        assertTrue(ScreenViews.texts(list).containsAll(Arrays.asList("Signed", "bob", "SIGNING")));
    }

    @Test
    public void signByOrderKeepsMeWaitingForBob() throws Exception {
        byOrder = true;   // switched on on the signers screen
        // Signers are chosen in this order, bob first, which is the signing order once the switch
        // is on.
        RecyclerView list = listSignatureFiles("bob", "ada");
        assertTrue(signatureFiles().get(0).isOrderSign());
        // bob signs first: my turn waits, and the file offers me no Sign
        assertTrue(ScreenViews.texts(list).containsAll(Arrays.asList("bob", "SIGNING", "WAITING TO SIGN")));
        assertFalse(ScreenViews.texts(list).contains("YOUR TURN"));
        // isShown is false when the button, or any of its parents, is not visible.
        assertFalse(list.findViewById(R.id.btn_sign).isShown());
    }

    @Test
    public void renameASignatureFileButNotToABlankName() throws Exception {
        RecyclerView list = listSignatureFiles("bob");
        // A whitespace-only name is tried first and then "lease". Each try goes through the row's
        // info menu and the Rename File dialog.
        for (String name : new String[]{"  ", "lease"}) {
            View row = byText(list, "contract.pdf");
            row.findViewById(R.id.iv_info).performClick();
            SignedInSdk.idle(300);
            ScreenViews.choose(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Rename File");
            SignedInSdk.idle(300);
            AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) rename.findViewById(R.id.editText)).setText(name);
            rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            SignedInSdk.idle(1000);
        }
        // The blank name changed nothing, and the new name keeps the .pdf extension.
        assertEquals("lease.pdf", signatureFiles().get(0).getName());
        assertTrue(ScreenViews.texts(list).contains("lease.pdf"));
    }

    @Test
    public void aFieldMovedWhileTheFileIsPreparedIsKeptWhereItWasPut() throws Exception {
        Activity pager = chooseSigners("bob");
        addSignatureField(pager, "bob");
        int[] signers = new int[2];
        pager.findViewById(R.id.signee_recyclerview).getLocationInWindow(signers);
        // The signee list starts at or below the bottom of the top bar, so it cannot sit under the
        // bar's Back button.
        assertTrue(signers[1] >= pager.findViewById(R.id.toolbar_page_detail).getBottom());   // not under the top bar's Back
        View page = ScreenViews.find(pager.getWindow().getDecorView(), ImagePageContainer.class);
        RectF field = ScreenViews.find(pager.getWindow().getDecorView(), DrawLayer.class).getCurrentSvgElement().getBounds();
        touch(page, 100, 600);   // a tap beside it leaves the field, which is saved
        SignedInSdk.idle(1000);
        // The field's saved tag before it is moved, used both as the baseline and later as the
        // stale value.
        String placed = fields().get(0).getSvgTag();

        // the field dragged 96 px left and 70 px down (12 px left first, within it), then left: saved there
        float[] path = new float[18];
        // Nine points: x steps 12 px left each time (0, -12 ... -96), and y stays put for the
        // first step and then steps 10 px down (0, 0, 10 ... 70). The first step therefore stays
        // inside the field.
        for (int i = 0; i < path.length; i += 2) {
            path[i] = field.centerX() - 6 * i;
            path[i + 1] = field.centerY() + 10 * Math.max(0, i / 2 - 1);
        }
        touch(page, path);
        touch(page, 100, 600);
        SignedInSdk.idle(1000);
        BinderPageElement moved = fields().get(0);
        // Screen pixels are turned into page points through the field's known 160-point width. For
        // example, a 320 px wide field gives a scale of 0.5, so x drops by 48.
        float scale = 160 / field.width();   // the field is 160 of the page's points wide
        assertEquals(attr(placed, "x") - 96 * scale, attr(moved.getSvgTag(), "x"), 0.5);
        assertEquals(attr(placed, "y") + 70 * scale, attr(moved.getSvgTag(), "y"), 0.5);

        // once the file is sent, its fields stay where they are
        byText(pager.getWindow().getDecorView(), "Send").performClick();
        SignedInSdk.idle(1500);
        JobFixture.Result<Void> late = new JobFixture.Result<>();
        PageProfileInteractorImpl interactor = new PageProfileInteractorImpl();
        interactor.init(signatureFiles().get(0).getFirstPage(), null);
        // After Send, updating a field to its earlier tag is refused with error code 403.
        interactor.updateSignatureElement(moved, placed, null, null, late);
        SignedInSdk.idle(300);
        assertEquals(403, late.errorCode);
    }

    /**
     * Reads a numeric SVG attribute. The leading space makes "x" match only an attribute named x,
     * not one that merely ends in x; a missing attribute fails the test and shows the tag.
     */
    private static float attr(String svgTag, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(" " + name + "=\"([-0-9.]+)\"").matcher(svgTag);
        assertTrue(svgTag, m.find());
        return Float.parseFloat(m.group(1));
    }

    /** The fields of the signature file's first page, read back through the SDK's page interactor. */
    private List<BinderPageElement> fields() {
        // The first page of the first signature file, read with subscribe, idle and clean-up.
        JobFixture.Result<List<BinderPageElement>> elements = new JobFixture.Result<>();
        PageProfileInteractorImpl interactor = new PageProfileInteractorImpl();
        interactor.init(signatureFiles().get(0).getFirstPage(), null);
        interactor.subscribeElements(elements);
        SignedInSdk.idle(200);
        interactor.cleanup();
        return elements.value;
    }

    @Test
    public void signersAreReorderedWhileTheFileIsPrepared() throws Exception {
        chooseSigners("ada", "bob");
        SignatureFile file = signatureFiles().get(0);
        List<BinderSignee> signees = file.getOrderedSignees();
        BinderInteractorImpl binder = new BinderInteractorImpl(conversation.getInnerBinder());
        // Swapping the two signees is accepted. Its callback is null, since only the resulting
        // order is checked.
        binder.reorderSignees(Arrays.asList(signees.get(1), signees.get(0)), file, null);
        JobFixture.Result<Void> notAllOfThem = new JobFixture.Result<>();
        // A list that leaves out one of the file's signees is rejected with error code 400, and
        // the earlier order stays.
        binder.reorderSignees(Arrays.asList(signees.get(0)), file, notAllOfThem);
        SignedInSdk.idle(300);

        assertEquals(400, notAllOfThem.errorCode);
        // Bob ends up first, from the accepted swap.
        assertEquals("bob", file.getOrderedSignees().get(0).getActor().getFirstName());
    }

    @Test
    public void aFileIsNotSentWithoutFields() throws Exception {
        // no field for the signer: Send asks for fields, and the file stays in preparation
        Activity pager = chooseSigners("bob");
        byText(pager.getWindow().getDecorView(), "Send").performClick();
        SignedInSdk.idle(500);
        assertEquals("Add fields for your signers",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("@alert_dialog_param_title@"));
        // The status stays at 10 rather than the 20 a sent file reaches.
        assertEquals(10, signatureFiles().get(0).getSignStatus());
    }

    @Test
    public void decliningAFileDeletedMeanwhileSaysItIsGone() throws Exception {
        RecyclerView list = askAdaAndBobThenListSignatureFiles();

        // while the reason is being written, the file is deleted
        decline(list, "Wrong amount", () -> {
            BinderInteractorImpl binder = new BinderInteractorImpl();
            binder.init(new BinderInteractor.EmptyOnBinderCallback());
            // A separate binder interactor loads the conversation so the signature file can be
            // deleted behind the open screen.
            binder.load(conversation.getBinderId(), null);
            SignedInSdk.idle(300);
            binder.deleteSignatureFile(signatureFiles().get(0), null);
            SignedInSdk.idle(500);
            // The chat's started intents are cleared here, so the next one read is the alert
            // raised by the decline.
            shadowOf(chat).clearNextStartedActivities();
        });
        assertEquals("The file has been deleted (ada).",
                shadowOf(chat).getNextStartedActivity().getStringExtra("@alert_dialog_param_message@"));
    }

    /** Two files sent to sign, both selected in the files tab's list of signature files and deleted together: both go. */
    @Test
    public void deleteTwoSignatureFilesSelectedTogether() throws Exception {
        // requestSignatures sends the file once, and listSignatureFiles sends it again, which
        // makes two signature files.
        requestSignatures("bob");
        listSignatureFiles("bob");
        chat.findViewById(R.id.btn_select).performClick();
        // Select mode is needed before Select All; Delete then asks for confirmation.
        chat.findViewById(R.id.btn_select_all).performClick();
        chat.findViewById(R.id.btn_file_delete).performClick();
        SignedInSdk.idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedInSdk.idle(1000);
        assertTrue(signatureFiles().isEmpty());
    }

    /** Decline on the list's sign file, then the reason given on the screen that asks for it (meanwhile: run first). */
    private void decline(RecyclerView list, String why, Runnable meanwhile) {
        // Decline starts the reason screen for a result; it is built as a stacked activity from
        // that intent.
        byText(list, "Decline").performClick();
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        Activity reason = Robolectric.buildActivity(MXStackActivity.class, asked.intent).setup().get();
        SignedInSdk.idle(500);
        if (meanwhile != null) {
            meanwhile.run();
        }
        ((EditText) reason.findViewById(R.id.et_reason)).setText(why);
        byText(reason.getWindow().getDecorView(), "Decline").performClick();
        // The reason screen's own result is handed back to the chat, which is where the decline is
        // carried out.
        shadowOf(chat).receiveResult(asked.intent, shadowOf(reason).getResultCode(), shadowOf(reason).getResultIntent());
        SignedInSdk.idle(1000);
    }

    /** The conversation's signature files, read back through the SDK's interactor. */
    private List<SignatureFile> signatureFiles() {
        // Read through a fresh interactor bound to the conversation's binder, idled so the list
        // arrives, then cleaned up.
        JobFixture.Result<List<SignatureFile>> files = new JobFixture.Result<>();
        BinderFileFolderInteractorImpl interactor = new BinderFileFolderInteractorImpl();
        interactor.init(new BinderObject(conversation.getBinderId()), null, null);
        interactor.subscribeSignatureFiles(files);
        SignedInSdk.idle(200);
        interactor.cleanup();
        return files.value;
    }

    /** The file sent to ada and bob to sign; the files tab's list, showing its signature files. */
    private RecyclerView askAdaAndBobThenListSignatureFiles() throws Exception {
        return listSignatureFiles("ada", "bob");
    }

    /** The file sent to the signers named; the files tab's list, showing its signature files. */
    private RecyclerView listSignatureFiles(String... signers) throws Exception {
        // The file is sent before the list is switched to its "Signature Files" view.
        requestSignatures(signers);
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        byText(list, "Signature Files").performClick();
        SignedInSdk.idle(500);
        return list;
    }

    /** Opens the file's pager from the files tab, asks the members named to sign, adds a signature field for each and sends. */
    private Activity requestSignatures(String... signers) throws Exception {
        Activity pager = chooseSigners(signers);
        // Each signer gets one signature field, so Send has a field for every signer.
        for (String signer : signers) {
            addSignatureField(pager, signer);
        }
        byText(pager.getWindow().getDecorView(), "Send").performClick();
        SignedInSdk.idle(1500);
        return pager;
    }

    /** The file's pager, opened from the files tab, with the signers chosen: its fields are being assigned. */
    private Activity chooseSigners(String... signers) throws Exception {
        Bundle extras = new Bundle();
        extras.putInt("arg_jump_to_tab", BinderFragment.TAB_FILES);
        Intent intent = OpenChat.ChatActivity.getStartIntent(RuntimeEnvironment.getApplication(), conversation, null, extras);
        // Stored in the chat field for the later helpers. The chat opens directly on its files
        // tab.
        chat = Robolectric.buildActivity(OpenChat.ChatActivity.class, intent).setup().get();
        SignedInSdk.idle(1000);
        byText(chat.findViewById(R.id.recyclerView), "contract.pdf").performClick();
        SignedInSdk.idle(300);
        Activity pager = SignedInSdk.startNext(chat);
        SignedInSdk.idle(1500);

        // A width greater than zero shows the e-sign button has been laid out and is visible.
        assertTrue(pager.findViewById(R.id.page_sign).getWidth() > 0);   // the button that starts e-sign shows
        pager.findViewById(R.id.page_sign).performClick();
        SignedInSdk.idle(1500);
        // The e-sign button starts the signer screen for a result; that screen is built from the
        // intent.
        ShadowActivity.IntentForResult choose = shadowOf(pager).getNextStartedActivityForResult();
        Activity signersScreen = Robolectric.buildActivity(MXSignActivity.class, choose.intent).setup().get();
        SignedInSdk.idle(1000);
        for (String signer : signers) {
            ((EditText) signersScreen.findViewById(R.id.select_signer_input)).setText(signer);
            SignedInSdk.idle(500);
            ((RecyclerView) signersScreen.findViewById(R.id.filter_recyclerview)).getChildAt(0).performClick();
            SignedInSdk.idle(300);
        }
        assertTrue(ScreenViews.texts(signersScreen).containsAll(Arrays.asList("Signers", "Sign by order")));   // the order switch's word
        ((CompoundButton) signersScreen.findViewById(R.id.select_signer_switch)).setChecked(byOrder);
        SignedInSdk.idle(300);
        byText(signersScreen.getWindow().getDecorView(), "Continue").performClick();
        SignedInSdk.idle(1000);
        // The pager is answered with RESULT_OK and no data, which moves it on to field assignment.
        shadowOf(pager).receiveResult(choose.intent, Activity.RESULT_OK, null);
        SignedInSdk.idle(1500);
        return pager;
    }

    /**
     * The signer picked in the signee list, a signature field dragged from the field bar onto the page (Robolectric
     * has no drag and drop of its own: the drag's events are sent to the pager as the window would).
     */
    private static void addSignatureField(Activity pager, String signer) {
        // The signer is picked before the field is dropped, so the field belongs to that signer.
        byText(pager.findViewById(R.id.signee_recyclerview), signer).performClick();
        SignedInSdk.idle(500);
        View signature = byText(pager.getWindow().getDecorView(), "Signature");
        signature.performLongClick();
        BinderPager pages = ScreenViews.find(pager.getWindow().getDecorView(), BinderPager.class);
        ClipData field = ClipData.newPlainText("signature", "signature");
        // Started, drop and ended events are all sent at (300,200) on the pager; as on the
        // platform, only the drop carries the clip data.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            pages.dispatchDragEvent(drag(action, 300, 200, signature, field));
        }
        SignedInSdk.idle(1000);
    }

    /** A finger put down at the first point, moved through the others and lifted at the last. */
    private static void touch(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    private static DragEvent drag(int action, float x, float y, View source, ClipData data) {
        // DragEvent.obtain is not public, so it is called by reflection. The arguments are action,
        // position, zero offsets, no flags, the source view as local state, the description, clip
        // data only on a drop, no surface, no permissions and a true result.
        return ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain",
                ClassParameter.from(int.class, action),
                ClassParameter.from(float.class, x), ClassParameter.from(float.class, y),
                ClassParameter.from(float.class, 0f), ClassParameter.from(float.class, 0f),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, source),
                ClassParameter.from(ClipDescription.class, data.getDescription()),
                ClassParameter.from(ClipData.class, action == DragEvent.ACTION_DROP ? data : null),
                ClassParameter.from(SurfaceControl.class, null),
                ClassParameter.from(IDragAndDropPermissions.class, null),
                ClassParameter.from(boolean.class, true));
    }

    /** The clickable view that shows this text. */
    private static View byText(View view, String text) {
        // Searches depth first and returns the first TextView whose text matches exactly.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View clickable = view;
            // Climbs to the nearest clickable or long-clickable ancestor. If none exists, it stops
            // at the topmost view with a View parent.
            while (!clickable.isClickable() && !clickable.isLongClickable() && clickable.getParent() instanceof View) {
                clickable = (View) clickable.getParent();
            }
            return clickable;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no view in this subtree shows the text.
        return null;
    }
}
