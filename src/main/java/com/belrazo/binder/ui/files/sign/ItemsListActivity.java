/*
 * Lists a binder's pending items to review: documents to sign, active transactions, or both under
 * two tabs. The start intent carries the binder id, the received binder as a Parcels-wrapped value
 * object, and the two pending counts. onCreate picks the layout from those counts. Both list
 * fragments live in one container and are found by tag, so a switch hides one list and shows or
 * adds the other instead of replacing it. Tab titles show the counts and are refreshed through the
 * contract's update callbacks.
 */
package com.belrazo.binder.ui.files.sign;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.transactionlist.TransListFragment;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;

import org.parceler.Parcels;

public class ItemsListActivity extends MXActivity implements ItemsListContract.IView {
    /**
     * Both tabs are created only when both counts are positive; otherwise they stay null.
     */
    private TabLayout.Tab signTab;
    private TabLayout.Tab transactionsTab;

    /**
     * Reusing tagged fragments keeps each list's state while it is hidden and avoids adding a
     * second copy on repeated switches.
     */
    private void showTransListFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment signFragment = fragmentManager.findFragmentByTag("SignDocListFragment");
        Fragment transListFragment = fragmentManager.findFragmentByTag("TransListFragment");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (signFragment != null) {
            transaction.hide(signFragment);
        }
        if (transListFragment == null) {
            // When getStartIntent skipped an empty binder id, this extra is null.
            transListFragment = TransListFragment.newInstance(getIntent().getStringExtra("binder_id"));
            transaction.add(R.id.fragment_container, transListFragment, "TransListFragment");
        } else {
            transaction.show(transListFragment);
        }
        transaction.commit();
    }

    public static Intent getStartIntent(Context context, String binderId, UserBinder receivedBinder, int pendingDocObjects, int pendingTrans) {
        Intent intent = new Intent(context, ItemsListActivity.class);
        // The id is omitted for null or empty input, while both counts are always put.
        if (!TextUtils.isEmpty(binderId)) {
            intent.putExtra("binder_id", binderId);
        }
        if (receivedBinder != null) {
            intent.putExtra("UserBinderVO", Parcels.wrap(UserBinderVO.fromUserBinder(receivedBinder)));
        }
        intent.putExtra("pending_documents_num", pendingDocObjects);
        intent.putExtra("pending_transactions_num", pendingTrans);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_items_list);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout_items_list);
        // Missing counts default to 0; with both at 0 no branch runs, so no list is shown and the
        // toolbar title is left unchanged.
        int pendingDocumentsNum = getIntent().getIntExtra("pending_documents_num", 0);
        int pendingTransactionsNum = getIntent().getIntExtra("pending_transactions_num", 0);
        // Example: 3 documents and 0 transactions give the Documents To Sign title, hidden tabs
        // and only the sign list.
        if (pendingDocumentsNum > 0 && pendingTransactionsNum == 0) {
            toolbar.setTitle(R.string.Documents_To_Sign);
            tabLayout.setVisibility(View.GONE);
            showSignDocListFragment();
        } else if (pendingDocumentsNum == 0 && pendingTransactionsNum > 0) {
            toolbar.setTitle(R.string.Active_Transactions);
            tabLayout.setVisibility(View.GONE);
            showTransListFragment();
        } else if (pendingDocumentsNum > 0 && pendingTransactionsNum > 0) {
            toolbar.setTitle(R.string.Items_To_Review);
            tabLayout.setVisibility(View.VISIBLE);
            // E.g. with 3 documents and 2 transactions the tabs read E_SIGN_x formatted with 3 and
            // TRANSACTIONS_x formatted with 2.
            String signDocTabTitle = ApplicationDelegate.getString(R.string.E_SIGN_x, pendingDocumentsNum);
            String transTabTitle = ApplicationDelegate.getString(R.string.TRANSACTIONS_x, pendingTransactionsNum);
            signTab = tabLayout.newTab().setText(signDocTabTitle);
            transactionsTab = tabLayout.newTab().setText(transTabTitle);
            tabLayout.addTab(signTab, 0);
            tabLayout.addTab(transactionsTab, 1);
            // Unselected tabs use the grey and the selected one the organization's branding color;
            // no indicator line is drawn.
            tabLayout.setTabTextColors(getResources().getColor(R.color.mxGrey90), OrgBranding.getInstance().getBrandingColor());
            tabLayout.setSelectedTabIndicator(null);
            // Registered after the tabs are added, so the automatic selection of the first tab
            // does not fire it; addFragments sets the matching initial state instead.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Positions follow the addTab order: 0 is the sign list and 1 is the
                    // transaction list.
                    if (tab.getPosition() == 0) {
                        showSignDocListFragment();
                    } else if (tab.getPosition() == 1) {
                        showTransListFragment();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
            // The transaction list is added hidden and the sign list visible, matching the first
            // tab being selected. Restored lists are brought back in line with that tab.
            addFragments();
            if (savedInstanceState != null) {
                showSignDocListFragment();
            }
        }
    }

    @Override
    public void onSignatureFilesUpdate(int numOfFiles) {
        // The null check makes count updates no-ops in single-list mode, where no tabs exist; e.g.
        // numOfFiles 2 sets the sign tab to E_SIGN_x formatted with 2.
        if (signTab != null) {
            String signDocTabTitle = ApplicationDelegate.getString(R.string.E_SIGN_x, numOfFiles);
            signTab.setText(signDocTabTitle);
        }
    }

    @Override
    public void onTransactionsUpdate(int numOfTrans) {
        if (transactionsTab != null) {
            String transTabTitle = ApplicationDelegate.getString(R.string.TRANSACTIONS_x, numOfTrans);
            transactionsTab.setText(transTabTitle);
        }
    }

    /**
     * Adds only the fragments the manager does not already hold, all in one commit, so after a
     * restore with both lists present it commits an empty transaction.
     */
    private void addFragments() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment signFragment = fragmentManager.findFragmentByTag("SignDocListFragment");
        Fragment transListFragment = fragmentManager.findFragmentByTag("TransListFragment");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transListFragment == null) {
            transListFragment = TransListFragment.newInstance(getIntent().getStringExtra("binder_id"));
            // The transaction list is hidden within the same transaction, so it is not shown
            // before the first switch to its tab.
            transaction.add(R.id.fragment_container, transListFragment, "TransListFragment").hide(transListFragment);
        }
        if (signFragment == null) {
            UserBinder receivedBinder = null;
            UserBinderVO binderVO = Parcels.unwrap(getIntent().getParcelableExtra("UserBinderVO"));
            // Without the value object extra no sign list is created, and the container shows
            // nothing until the transaction tab is chosen.
            if (binderVO != null) {
                receivedBinder = binderVO.toUserBinder();
                signFragment = SignDocListFragment.newInstance(receivedBinder);
                transaction.add(R.id.fragment_container, signFragment, "SignDocListFragment");
            }
        }
        transaction.commit();
    }

    private void showSignDocListFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment signFragment = fragmentManager.findFragmentByTag("SignDocListFragment");
        Fragment transListFragment = fragmentManager.findFragmentByTag("TransListFragment");
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transListFragment != null) {
            transaction.hide(transListFragment);
        }
        // Same lazy creation as in addFragments, covering the single-document case where
        // addFragments is not called.
        if (signFragment == null) {
            UserBinder receivedBinder = null;
            UserBinderVO binderVO = Parcels.unwrap(getIntent().getParcelableExtra("UserBinderVO"));
            if (binderVO != null) {
                receivedBinder = binderVO.toUserBinder();
                signFragment = SignDocListFragment.newInstance(receivedBinder);
                transaction.add(R.id.fragment_container, signFragment, "SignDocListFragment");
            }
        } else {
            transaction.show(signFragment);
        }
        transaction.commit();
    }

}
