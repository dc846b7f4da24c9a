/*
 * Shows a swipeable pager of transaction details, opened from one starting transaction, with the
 * toolbar title following the page on screen. onCreate builds the presenter, hands it the
 * transaction unwrapped from the arguments and registers a local receiver for voice-recording
 * broadcasts, and onViewCreated sets up the toolbar, pager and adapter. onResume attaches this
 * view and asks the presenter for the list, which comes back through setAllTransactionData. The
 * selected transaction is kept both here and in the presenter, so a reload can return to the same
 * page and deleting that transaction can close the screen.
 */
package com.belrazo.mepsdk.transaction.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.vo.BinderTransactionVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.NoScrollViewPager;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public class TransactionPageFragment extends MvpFragment<TransactionPageContract.Presenter> implements TransactionPageContract.View, ViewPager.OnPageChangeListener {

    public static final String TAG = "TransactionPageFragment";

    private NoScrollViewPager pageViewPager;

    private Toolbar toolbar;

    private UserBinderTransaction selectedTransaction;

    private BinderTransaction binderTransaction;

    private TransactionPageAdapter pageAdapter;

    private VoiceRecordReceiver voiceRecordReceiver;

    /**
     * Mirrors the selection into the presenter so that its onDeleted can close the page when the
     * shown transaction is deleted.
     */
    private void setCurrentTransaction(UserBinderTransaction userBinderTransaction) {
        selectedTransaction = userBinderTransaction;
        if (mPresenter != null) {
            mPresenter.setCurrentTransAction(selectedTransaction);
        }
    }

    protected void updateTitle(UserBinderTransaction userBinderTransaction) {
        // A null here comes from getSelectedTransaction on an out-of-range position; it is logged
        // and the current title is left as it is.
        if (userBinderTransaction == null) {
            Log.w(TAG, "updateTitle: userBinderTransaction not initialized!");
            return;
        }
        if (toolbar != null) {
            toolbar.setTitle(userBinderTransaction.getTitle());
        }
    }

    @Override
    public void closePage() {
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = new TransactionPagePresenter();
        if (getArguments() != null && getArguments().containsKey("BinderTransactionVO")) {
            // The argument is a Parceler-wrapped value object converted to a domain transaction.
            // initialize also picks the list category and subscribes the presenter to transaction
            // changes, so without this argument the presenter has no manager and no list is ever
            // loaded.
            binderTransaction = ((BinderTransactionVO) Parcels.unwrap(super.getArguments().getParcelable("BinderTransactionVO"))).toBinderTransaction();
            mPresenter.initialize(binderTransaction);
        }
        voiceRecordReceiver = new VoiceRecordReceiver();
        IntentFilter intentFilter = new IntentFilter(SdkIntent.ACTION_VOICE_MESSAGE_RECORD_START_END);
        // Registered here and unregistered in onDestroy, so swiping stays tied to recording
        // broadcasts for the whole fragment lifetime, not only while the fragment is visible.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(voiceRecordReceiver, intentFilter);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transaction_page, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (voiceRecordReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(voiceRecordReceiver);
            voiceRecordReceiver = null;
        }
    }

    @Override
    public void onPageSelected(int i) {
        if (pageAdapter != null) {
            // Index i maps straight into the adapter's list, because setAllTransactionData sorts
            // that same list before the pager is refreshed.
            setCurrentTransaction(pageAdapter.getSelectedTransaction(i));
            updateTitle(selectedTransaction);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPresenter != null) {
            // The view must be attached first, otherwise the list retrieved by the next call has
            // no view to go to.
            mPresenter.onViewCreate(this);
            mPresenter.retrieveAllTransactionList();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = view.findViewById(R.id.toolbar_transaction_page);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        pageViewPager = view.findViewById(R.id.transaction_view_pager);
        pageAdapter = new TransactionPageAdapter(getChildFragmentManager());
        pageViewPager.setAdapter(pageAdapter);
        // Keeps up to three pages on either side of the current one alive, so nearby detail
        // fragments are not recreated on every swipe.
        pageViewPager.setOffscreenPageLimit(3);
        pageViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void setAllTransactionData(List<UserBinderTransaction> data) {
        if (pageAdapter != null && data != null) {
            pageAdapter.setUserBinderTransactions(data);
            pageAdapter.notifyDataSetChanged();
            // Finds the page to show. Once a page has been selected, matching uses that
            // transaction by object id and id. Before that, it uses the transaction from the
            // arguments and stops at the first match. If nothing matches, the pager position is
            // left unchanged.
            for (int i = 0; i < data.size(); i++) {
                UserBinderTransaction item = data.get(i);
                if (selectedTransaction != null) {
                    if (selectedTransaction.getObjectId().equals(item.getObjectId()) && selectedTransaction.getId().equals(item.getId())) {
                        setCurrentTransaction(item);
                        updateTitle(item);
                        pageViewPager.setCurrentItem(i);
                    }
                } else if (binderTransaction != null) {
                    if (binderTransaction.getObjectId().equals(item.getObjectId()) && binderTransaction.getId().equals(item.getId())) {
                        setCurrentTransaction(item);
                        updateTitle(item);
                        pageViewPager.setCurrentItem(i);
                        return;
                    }
                }
            }
        }
    }

    public void setNoScroll(boolean noScroll) {
        if (pageViewPager != null) {
            pageViewPager.setNoScroll(noScroll);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class VoiceRecordReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(SdkIntent.ACTION_VOICE_MESSAGE_RECORD_START_END)) {
                // The boolean extra defaults to false, so a broadcast that lacks it turns swiping
                // back on.
                setNoScroll(intent.getBooleanExtra("key_voice_message_record", false));
            }
        }
    }
}
