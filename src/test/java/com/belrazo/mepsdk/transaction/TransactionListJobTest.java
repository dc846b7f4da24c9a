/*
 * Robolectric tests of the transaction list: setUp signs in, each test seeds workflow transactions
 * in CoreStandIn, and openList builds TransactionListActivity. The tests then drive its menu
 * items, the filter fragment, dialogs and clicks, and read texts by view id. Rows with no second
 * assignee land in the action-required list, and rows assigned to bob land in the pending list.
 * addTransaction attaches a type and currency that the filter screen reads. Idle calls between
 * steps let queued work reach the views before each check.
 */
package com.belrazo.mepsdk.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.ui.JobFixture;
import com.belrazo.isdk.core.CoreStandIn;
import com.belrazo.mepsdk.ScreenViews;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.SignedInSdk;
import com.belrazo.mepsdk.transaction.filter.TransactionFilterFragment;
import com.belrazo.sdk.ChatClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The transaction list (as the dashboard opens it): the open transactions waiting on me, and those waiting on others. */
@RunWith(RobolectricTestRunner.class)
public class TransactionListJobTest {

    /**
     * Sign-in is asserted before every test, so a failed sign-in stops it before any transaction
     * is seeded.
     */
    @Before
    public void setUp() {
        assertEquals("linked", SignedInSdk.signIn());
    }

    @After
    public void tearDown() {
        JobFixture.signOut();
    }

    @Test
    public void listsMyTransactions() {
        // The second argument decides the list: null puts the row in action required, and bob's
        // address puts it in pending.
        CoreStandIn.addWorkflowTransaction("billing@example.com", null, "[{\"id\":\"BA1\",\"text\":\"Invoice 42\"}]");
        CoreStandIn.addWorkflowTransaction("billing@example.com", "bob@example.com", "[{\"id\":\"BA1\",\"text\":\"Invoice 43\"}]");
        Activity list = openList();

        List<String> mine = ScreenViews.texts(list.findViewById(R.id.recyclerView_action_required));
        List<String> others = ScreenViews.texts(list.findViewById(R.id.recyclerView_pending));
        assertTrue(mine.contains("Invoice 42"));
        assertTrue(others.contains("Invoice 43"));
    }

    /** A transaction whose card shows a single button in the two-button card is listed with that button. */
    @Test
    public void cardWithOneOfTwoButtonsIsListed() {
        // Two steps: a BA1 text step and an AF1 step carrying one button. Both the text and the
        // button title must be listed.
        CoreStandIn.addWorkflowTransaction("billing@example.com", null,
                "[{\"id\":\"BA1\",\"text\":\"Invoice 42\"},{\"id\":\"AF1\",\"buttons\":[{\"title\":\"Pay now\"}]}]");
        Activity list = openList();

        List<String> mine = ScreenViews.texts(list.findViewById(R.id.recyclerView_action_required));
        assertTrue(mine.toString(), mine.containsAll(Arrays.asList("Invoice 42", "Pay now")));
    }

    /**
     * The filter screen, over the list, names its rows and offers the transactions' own types; the one picked leaves
     * only its transactions listed. An amount range needs a currency first.
     */
    @Test
    public void filterByType() throws Exception {
        // Invoice appears twice and Refund once, so the filter must keep two rows and drop one.
        addTransaction("Invoice 42", "Invoice", "USD");
        addTransaction("Refund 7", "Refund", "EUR");
        addTransaction("Invoice 44", "Invoice", "USD");
        Activity list = openList();

        shadowOf(list).clickMenuItem(R.id.menu_transaction_filter);
        SignedInSdk.idle(500);
        View filter = ((FragmentActivity) list).getSupportFragmentManager().findFragmentByTag(TransactionFilterFragment.TAG).getView();
        // The filter fragment is drawn over the list, and an opaque background keeps the list from
        // showing through.
        assertEquals(PixelFormat.OPAQUE, filter.getBackground().getOpacity());
        assertTrue(ScreenViews.texts(filter).containsAll(Arrays.asList("Transaction Type", "Currency", "Amount", "Show Results")));
        // Asking for an amount before any currency is chosen opens a dialog whose first text is
        // the prompt. The dialog is dismissed so later clicks reach the filter screen.
        ScreenViews.click(list, "Amount");
        SignedInSdk.idle(300);
        assertEquals("Set currency to continue", ScreenViews.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(0));
        ShadowDialog.getLatestDialog().dismiss();

        ScreenViews.click(list, "Transaction Type");
        SignedInSdk.idle(500);
        // The offered types come from the seeded sub_category values, so both appear.
        assertTrue(ScreenViews.texts(list).containsAll(Arrays.asList("Invoice", "Refund")));
        ScreenViews.click(list, "Invoice");
        // Back leaves the type picker for the filter screen, where Show Results applies the pick.
        list.onBackPressed();
        SignedInSdk.idle(300);
        ScreenViews.click(list, "Show Results");
        SignedInSdk.idle(500);

        List<String> mine = ScreenViews.texts(list.findViewById(R.id.recyclerView_action_required));
        assertTrue(mine.containsAll(Arrays.asList("Invoice 42", "Invoice 44")));
        assertFalse(mine.contains("Refund 7"));
    }

    /**
     * Transaction history: my transactions approved together from the list (the host's server submits each step it is
     * told of) and another assignee's, submitted by them, close and are listed as closed. Approving needs a selection.
     */
    @Test
    public void approvedTransactionsGoToHistory() throws Exception {
        addTransaction("Invoice 42", "Invoice", "USD");
        addTransaction("Refund 7", "Refund", "EUR");
        // The returned id is kept so bob's step can be submitted as him later.
        String bobs = CoreStandIn.addWorkflowTransaction("billing@example.com", "bob@example.com", "[{\"id\":\"BA1\",\"text\":\"Invoice 43\"}]");
        // Stands in for the host's server: each button tap submits that transaction's step as the
        // signed-in user.
        ChatClient.getClientDelegate().setOnTransactionButtonListener(
                (view, data) -> CoreStandIn.submitStepAs(SignedInSdk.EMAIL, data.getTransactionId()));
        Activity list = openList();

        shadowOf(list).clickMenuItem(R.id.menu_transaction_edit);
        View approve = list.findViewById(R.id.btn_approve);
        // Approve stays disabled while nothing is selected.
        assertFalse(approve.isEnabled());
        shadowOf(list).clickMenuItem(R.id.menu_edit_select);   // all of mine
        ScreenViews.click(list, "Approve");
        CoreStandIn.submitStepAs("bob@example.com", bobs);
        SignedInSdk.idle(1000);
        // Both of my transactions were approved, so the action-required list must be empty.
        assertTrue(ScreenViews.texts(list.findViewById(R.id.recyclerView_action_required)).isEmpty());

        list.findViewById(R.id.layout_closed_transactions).performClick();
        SignedInSdk.idle(500);
        List<String> closed = ScreenViews.texts(list.findViewById(R.id.layout_fragment));
        // Three closed rows: my two approved transactions plus bob's submitted one.
        assertTrue(closed.toString(), closed.containsAll(Arrays.asList("Closed (3)", "Invoice 42", "Refund 7", "Invoice 43")));
    }

    /** Edit swaps the list's menu for Select All, also after the filter screen was opened and left. */
    @Test
    public void editSwitchesTheMenu() {
        addTransaction("Invoice 42", "Invoice", "USD");
        Activity list = openList();
        // The filter is opened and left before Edit, which is the path this test covers.
        shadowOf(list).clickMenuItem(R.id.menu_transaction_filter);
        SignedInSdk.idle(300);
        list.onBackPressed();
        SignedInSdk.idle(300);

        shadowOf(list).clickMenuItem(R.id.menu_transaction_edit);
        // The shadow's options menu reflects the menu as it stands after the Edit click.
        Menu menu = shadowOf(list).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_edit_select).isVisible());
        assertFalse(menu.findItem(R.id.menu_transaction_search).isVisible());
    }

    /** An amount typed from its decimal point, as ".5" starts, is taken while it is typed and when shown; no error shows. */
    @Test
    public void amountStartingWithPointIsTyped() throws Exception {
        // The fourth argument carries an amount of 3, which falls between the typed bounds "." and
        // "5".
        CoreStandIn.addWorkflowTransaction("billing@example.com", null, "[{\"id\":\"BA1\",\"text\":\"Invoice 42\"}]",
                "{\"sub_category\":\"Invoice\",\"currency\":\"USD\",\"amount\":\"3\"}");
        Activity list = openList();

        shadowOf(list).clickMenuItem(R.id.menu_transaction_filter);
        SignedInSdk.idle(500);
        ScreenViews.click(list, "Currency");
        SignedInSdk.idle(500);
        ScreenViews.click(list, "USD");
        list.onBackPressed();
        SignedInSdk.idle(300);
        ScreenViews.click(list, "Amount");
        ((EditText) list.findViewById(R.id.edit_amount_max)).setText("5");
        ((EditText) list.findViewById(R.id.edit_amount_min)).setText(".");
        // A lone "." typed as the minimum must not show the error text.
        assertEquals(View.GONE, list.findViewById(R.id.tv_error).getVisibility());
        ScreenViews.click(list, "Show Results");
        SignedInSdk.idle(500);
        // Invoice 42, with amount 3, is still listed, so "." did not exclude it as a lower bound.
        assertTrue(ScreenViews.texts(list.findViewById(R.id.recyclerView_action_required)).contains("Invoice 42"));
    }

    /** Transactions deleted together, the one whose page is open not the first of them: its page closes. */
    @Test
    public void deletingTheShownTransactionWithAnotherClosesItsPage() throws Exception {
        // Invoice 42 is added first and Invoice 43 second, so the open page is not the first of
        // the deleted ids.
        String other = CoreStandIn.addWorkflowTransaction("billing@example.com", null, "[{\"id\":\"BA1\",\"text\":\"Invoice 42\"}]");
        String shown = CoreStandIn.addWorkflowTransaction("billing@example.com", null, "[{\"id\":\"BA1\",\"text\":\"Invoice 43\"}]");
        Activity list = openList();
        ScreenViews.click(list, "Invoice 43");
        SignedInSdk.idle(500);
        // Builds the transaction page that the row click started.
        Activity page = SignedInSdk.startNext(list);

        // Both ids are deleted in one call, with the shown one second.
        CoreStandIn.deleteWorkflowTransactions("billing@example.com", other, shown);
        SignedInSdk.idle(1000);
        assertTrue(page.isFinishing());
    }

    /**
     * The JSON is built by concatenation, so text, type and currency must contain no double quote
     * or backslash.
     */
    private static void addTransaction(String text, String type, String currency) {
        CoreStandIn.addWorkflowTransaction("billing@example.com", null, "[{\"id\":\"BA1\",\"text\":\"" + text + "\"}]",
                "{\"sub_category\":\"" + type + "\",\"currency\":\"" + currency + "\"}");
    }

    /**
     * Idling first lets just-seeded transactions reach the SDK, and idling after setup lets both
     * lists load before the caller reads them.
     */
    private static Activity openList() {
        SignedInSdk.idle(300);
        Activity list = Robolectric.buildActivity(TransactionListActivity.class,
                TransactionListActivity.getStartIntent(RuntimeEnvironment.getApplication())).setup().get();
        SignedInSdk.idle(500);
        return list;
    }
}
