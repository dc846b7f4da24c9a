/*
 * Builds the new-conversation screen: entry rows above an embedded contact list, with every tap
 * relayed to an OnNewConversationListener that the host sets. The contact list is a child
 * SelectContactsFragment placed in R.id.layout_fragment, and this fragment registers itself as
 * that child's item listener. Search and search-view calls from the host pass straight through to
 * the child, while showTopView hides or shows the entry rows around it.
 */
package com.belrazo.mepsdk.conversation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.chooser.ISelectContactsController;
import com.belrazo.mepsdk.chooser.SelectContactsFragment;

/**
 * Start of a new conversation: entries for a new group conversation, inviting a client and a
 * social (WeChat/WhatsApp) conversation above the contact list; picking a contact starts a 1:1
 * chat with them. The clicks go to the OnNewConversationListener.
 */
public class NewConversationFragment extends MXFragment implements INewConversationController,
        ISelectContactsController.OnContactItemListener {
    public static final String TAG = NewConversationFragment.class.getName();

    /**
     * The field is read at click time rather than captured, so a listener set after onViewCreated
     * still receives clicks. While it is null, every click does nothing.
     */
    private OnNewConversationListener listener;
    /**
     * The child fragment is kept so search and showSearchView can forward to it. It is null until
     * onViewCreated runs, and the forwarding methods check for that.
     */
    private Fragment childFragment;
    /**
     * The container of the entry rows, toggled by showTopView; it is null before the view is
     * created.
     */
    private View topView;

    public void setOnNewConversationListener(OnNewConversationListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mRootView = inflater.inflate(R.layout.fragment_new_conversation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topView = view.findViewById(R.id.layout_top);
        // This is read once when the view is built, so the social entry's visibility is not
        // re-evaluated if the user changes later.
        boolean internalUser = MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser();

        TextView groupView = (TextView) view.findViewById(R.id.tv_create_group);
        groupView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCreateProjectClick(v);
            }
        });
        TextView inviteClientView = (TextView) view.findViewById(R.id.tv_invite_client);
        // The invite entry is shown only when canInviteClient() is true. Its click handler is set
        // in both cases, but a GONE view cannot be tapped.
        inviteClientView.setVisibility(MEPClientInternal.canInviteClient() ? View.VISIBLE : View.GONE);
        inviteClientView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onInviteClientClick(v);
            }
        });
        TextView socialView = (TextView) view.findViewById(R.id.tv_social);
        // The social entry needs an internal user and a group object with a social connector.
        // Because internalUser is tested first with &&, the group lookup is skipped for other
        // users.
        boolean social = internalUser && MEPCoreManager.getInstance().getGroupManager().getGroupObject().hasSocialConnector();
        socialView.setText(getString(R.string.social_wechat) + " / " + getString(R.string.social_whatsapp));
        socialView.setVisibility(social ? View.VISIBLE : View.GONE);
        socialView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSocialClick(v);
            }
        });

        // A restored contact list is reused rather than added twice.
        childFragment = getChildFragmentManager().findFragmentById(R.id.layout_fragment);
        // The listener is attached on both paths below, new and restored, so a child found after
        // recreation is wired to this instance too. commit() is asynchronous, but the listener is
        // set directly on the instance and does not wait for the transaction.
        if (childFragment == null) {
            childFragment = SelectContactsFragment.newInstance(0, 7, true);
            getChildFragmentManager().beginTransaction().add(R.id.layout_fragment, childFragment).commit();
        }
        ((ISelectContactsController) childFragment).setOnContactItemListener(this);
    }

    @Override
    public void onContactItemClick(ContactInfo item) {
        // A click is dropped when no listener is set or the item is null. Otherwise
        // collapseActionView is called before onItemClick, in that order.
        if (listener == null || item == null) {
            return;
        }
        listener.collapseActionView();
        listener.onItemClick(item);
    }

    /**
     * The contact list's empty state is ignored, and the entry rows stay as they are.
     */
    @Override
    public void isContactEmpty(boolean isEmpty) {
    }

    @Override
    public void search(String query) {
        // Calls made before onViewCreated are ignored. The cast assumes the child in
        // R.id.layout_fragment is a SelectContactsFragment.
        if (childFragment != null) {
            ((SelectContactsFragment) childFragment).search(query);
        }
    }

    @Override
    public void showSearchView(boolean enable) {
        // As with search, calls made before the child exists are ignored.
        if (childFragment != null) {
            ((SelectContactsFragment) childFragment).showSearchView(enable);
        }
    }

    /**
     * The entries above the list are hidden while searching.
     */
    @Override
    public void showTopView(boolean enable) {
        // This is null before onViewCreated, so calls made then have no effect.
        if (topView != null) {
            topView.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }
}
