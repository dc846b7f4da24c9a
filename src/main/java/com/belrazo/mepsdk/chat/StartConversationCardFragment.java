/*
 * Shows a card for one relation, with avatar, full name, optional subtitle and a message naming
 * the group, plus a button that starts a conversation. `onCreate` rebuilds the `UserRelation` from
 * a parcelled `UserRelationVO` in the arguments and creates and initializes the presenter.
 * `onViewCreated` fills the views and only then attaches itself to the presenter. `onDestroyView`
 * detaches and `onDestroy` cleans up the presenter. When the presenter returns a binder, the
 * fragment posts an `OpenBinderEvent` on the default EventBus rather than opening it itself.
 */
package com.belrazo.mepsdk.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.eventbus.OpenBinderEvent;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.UserRelationVO;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MEPUIUtil;
import com.belrazo.mepsdk.widget.MXCoverView;
import com.belrazo.mepsdk.widget.MXCoverViewHelper;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

public class StartConversationCardFragment extends MvpFragment<StartConversationCardContract.Presenter>
        implements StartConversationCardContract.View,View.OnClickListener {

    private StartConversationCardContract.Presenter presenter;
    private MXCoverView avatarView;
    private TextView nameView;
    private TextView titleView;
    private TextView contentView;
    private UserRelation userRelation;

    @Override
    public void onClick(View v){

        int id = v.getId();
        // Clicks from other views are ignored; only the start button triggers channel creation.
        if(id == R.id.btn_start_conversation){
            if(presenter!=null){
                presenter.createBelrazoChannel(userRelation);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // If the key is absent, `userRelation` stays null and that null is passed to the presenter
        // and the view helpers below.
        if(args.containsKey("UserRelationVO")){
            UserRelationVO uv = Parcels.unwrap(args.getParcelable("UserRelationVO"));
            userRelation = uv.toUserRelation();
        }
        presenter = new StartConversationCardContract.Presenter();
        presenter.initialize(userRelation);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The inflated root is also stored in the inherited `mRootView` field before being
        // returned.
        return mRootView = inflater.inflate(R.layout.fragment_start_conversation_card,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        avatarView = (MXCoverView)view.findViewById(R.id.profile_detail_avatar);
        nameView   = (TextView)view.findViewById(R.id.profile_detail_name);
        titleView  = (TextView)view.findViewById(R.id.profile_detail_title);
        contentView= (TextView)view.findViewById(R.id.profile_detail_content);
        view.findViewById(R.id.btn_start_conversation).setOnClickListener(this);

        MXCoverViewHelper.loadAvatar(avatarView, userRelation, false);

        String userName = UserNameUtil.getActorFullName(userRelation);
        nameView.setText(userName);
        String groupName = MEPCoreManager.getInstance().getGroupManager().getGroupObject().getName();
        // The group name fills two format slots, so the string resource is expected to take three
        // arguments.
        String text = getString(R.string.x_has_been_added_to_your_y_team, userName, groupName, groupName);
        contentView.setText(text);
        String subTitle = MEPUIUtil.getSubtitle(userRelation);
        titleView.setText(subTitle);
        // An empty or null subtitle hides the title row entirely instead of leaving a blank line.
        titleView.setVisibility(TextUtils.isEmpty(subTitle) ? View.GONE : View.VISIBLE);
        // The presenter is attached last, after all views are bound.
        presenter.onViewCreate(this);
    }

    @Override
    public void onDestroyView(){
        if(presenter!=null){
            // Detaching before `super.onDestroyView()` makes presenter callbacks arriving later
            // see a null view and do nothing.
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy(){
        if(presenter!=null){
            // `cleanup` runs only at fragment destruction, so the presenter survives view
            // recreation within the same fragment.
            presenter.cleanup();
        }
        super.onDestroy();
    }

    @Override
    public void openBinder(UserBinder binder) {
        // Posting the event leaves the actual navigation to whichever EventBus subscriber handles
        // `OpenBinderEvent`.
        EventBus.getDefault().post(new OpenBinderEvent(binder));
    }

    @Override
    public void showNetworkError() {

        // The alert has only an OK button, and its cancel handler is empty, so dismissing it just
        // closes the dialog without retrying.
        MXAlertDialog.showAlert(getActivity(),
                getString(R.string.Something_went_wrong),
                getString(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue),
                R.string.OK, new MXAlertDialog.OnAlertDialogListener() {
                    @Override
                    public void onCancelled() {
                    }
                });
    }
}
