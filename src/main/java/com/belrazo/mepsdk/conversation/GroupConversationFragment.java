/*
 * Builds a group-conversation picker. A SelectContactsFragment child lists contacts, and an
 * MXAddMemberLayout strip shows the chosen ones. The child is created once, with the current user
 * as its initial member, and after recreation it is found again in the child fragment manager.
 * Clicks flow from the child through onContactItemClick into the strip, and strip changes are
 * forwarded to OnGroupConversationListener. The selected members are read back from the child
 * controller.
 */
package com.belrazo.mepsdk.conversation;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.chooser.ISelectContactsController;
import com.belrazo.mepsdk.chooser.SelectContactsFragment;
import com.belrazo.mepsdk.widget.MXAddMemberLayout;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class GroupConversationFragment extends MXFragment implements IGroupConversationController, ISelectContactsController.OnContactItemListener {
    public static final String TAG = GroupConversationFragment.class.getName();
    private Fragment childFragment;
    private ISelectContactsController contactController;
    private OnGroupConversationListener groupConversationListener;
    private MXAddMemberLayout addMemberLayout;


    /**
     * Needs no arguments; the child fragment is configured in onViewCreated.
     */
    public static Fragment newInstance() {
        Fragment fragment = new GroupConversationFragment();
        return fragment;
    }

    @Override
    public List<ContactInfo> getGroupChatData() {
        // Returns null until onViewCreated has set the controller.
        if (contactController != null) {
            return contactController.getSelectedMembers();
        }
        return null;
    }

    @Override
    public void isContactEmpty(boolean isEmpty) {

    }

    @Override
    public void onContactItemClick(ContactInfo contactInfo) {
        // When the clicked contact is checked, the host is asked to collapse its action view
        // before the strip is updated. A null contact is logged and ignored.
        if (groupConversationListener != null && contactInfo != null && contactInfo.isChecked()) {
            groupConversationListener.collapseActionView();
        }
        if (contactInfo == null) {
            Log.w(TAG, "onContactItemClick: invalid contact!");
            return;
        }
        addMemberLayout.onContactItemClick(contactInfo);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_group_conversation, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // Releases the strip's adapter observer. The null check covers a destroy that happens
        // before the view was created.
        if (addMemberLayout != null) {
            addMemberLayout.unregisterAdapterDataObserver();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        childFragment = getChildFragmentManager().findFragmentById(R.id.layout_fragment);
        // A child restored after recreation is reused, which avoids adding a second
        // SelectContactsFragment.
        if (childFragment == null) {
            Bundle bundle = new Bundle();
            Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
            List<Parcelable> initialMembers = new ArrayList<>();
            initialMembers.add(Parcels.wrap(UserObjectVO.from(me)));
            bundle.putParcelableArrayList("initial_members", new ArrayList<>(initialMembers));
            childFragment = SelectContactsFragment.newInstance(bundle, 1, 7);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(R.id.layout_fragment, childFragment);
            ft.commit();
        }
        // The child must implement ISelectContactsController. Its clicks are routed back to this
        // fragment.
        contactController = (ISelectContactsController) childFragment;
        contactController.setOnContactItemListener(this);
        addMemberLayout = (MXAddMemberLayout) view.findViewById(R.id.rv_added_members);
        addMemberLayout.setOnContactsListener(new MXAddMemberLayout.onContactsListener() {
            @Override
            public void onDataChanged() {
                if (groupConversationListener != null) {
                    groupConversationListener.onDataChanged();
                }
            }
        });
        addMemberLayout.setContactListController(contactController);
        // Replays members that are already selected into the strip, so it repopulates when the
        // child was restored with existing choices.
        if (contactController != null) {
            List<ContactInfo> contactInfos = contactController.getSelectedMembers();
            if (contactInfos != null && !contactInfos.isEmpty()) {
                for (ContactInfo contactInfo : contactInfos) {
                    addMemberLayout.onContactItemClick(contactInfo);
                }
            }
        }
    }

    @Override
    public void search(String query) {
        // Both search and showSearchView assume the child is a SelectContactsFragment.
        if (childFragment != null) {
            ((SelectContactsFragment) childFragment).search(query);
        }
    }

    @Override
    public void setOnGroupConversationListener(OnGroupConversationListener l) {
        this.groupConversationListener = l;
    }


    @Override
    public void showSearchView(boolean enable) {
        if (childFragment != null) {
            ((SelectContactsFragment) childFragment).showSearchView(enable);
        }
    }
}
