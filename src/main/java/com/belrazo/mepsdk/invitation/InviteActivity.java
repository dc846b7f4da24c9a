/*
 * Hosts a contact picker and routes the picked contacts according to the invite_type extra set by
 * the getStartIntent builders. The embedded AddMembersFragment gets the start intent's extras as
 * its arguments and reports selections back through addMembers. Types 0 and 1 return the contacts
 * to the caller as an activity result, type 1 only after a member-cap check. Other types go to
 * onNextButtonClick, which either posts an EventBus ActionEvent or sets a result, then finishes. A
 * presenter is created and bound to this view in onCreate.
 */
package com.belrazo.mepsdk.invitation;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.GoogleContact;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.chat.AddMembersFragment;
import com.belrazo.mepsdk.chat.IAddMembersController;
import com.belrazo.mepsdk.util.ConverterUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

public class InviteActivity extends MXActivity
        implements View.OnClickListener, InvitationView, IAddMembersController.OnDataChangeListener {

    private AddMembersFragment membersFragment = null;
    /**
     * The same fragment seen through its controller interface, used to register this activity as
     * its data-change listener.
     */
    private IAddMembersController membersController;

    private InvitationPresenter presenter;

    /**
     * Reads invite_type from the start intent; it is 0 when there are no extras or the key is
     * absent.
     */
    private int getInviteType() {
        if (getIntent().getExtras() == null) {
            return 0;
        } else {
            return getIntent().getExtras().getInt("invite_type", 0);
        }
    }

    private void postMembersEvent(List<ContactInfo> contacts) {
        // Posts event code 137 with the picked contacts on the default EventBus; subscribers act
        // on them after this activity finishes.
        ActionEvent event = new ActionEvent(contacts, 137);
        EventBus.getDefault().post(event);
    }

    private void postContactsEvent(List<ContactInfo> contacts) {
        // Same as postMembersEvent but with event code 207.
        ActionEvent event = new ActionEvent(contacts, 207);
        EventBus.getDefault().post(event);
    }

    /**
     * Shortest builder: no preset contacts, both flags false and invite type 0.
     */
    public static Intent getStartIntent(Context context) {
        return getStartIntent(context, null);
    }

    @Override
    public void addMembers(List<ContactInfo> contacts, List<Object> objects, int memeberCount) {
        //check member upper limit
        if (getInviteType() == 1) {
            // A limit of 0 skips the check; otherwise 12 members against a limit of 10, for
            // example, shows the dialog titled with (12/10) and the activity stays open.
            long upperLimit = UserCapUtil.getBoardUsersMax();
            if (memeberCount > upperLimit && upperLimit != 0) {
                showMemberLimitDialog(memeberCount, upperLimit);
                return;
            }
        }

        if (getInviteType() == 0 || getInviteType() == 1) {
            // Not really to invite anyone. Just return the selected users for later operations.
            Intent intent = new Intent();
            // The cast requires the picker to hand over an ArrayList; the same list also goes out
            // converted to an InviteesVO under InviteesVO.NAME.
            intent.putParcelableArrayListExtra("contacts", (ArrayList<? extends Parcelable>) contacts);
            intent.putExtra(InviteesVO.NAME, ConverterUtil.toInviteesVO(contacts));
            setResult(RESULT_OK, intent);
            finish();
        } else {
            onNextButtonClick(getInviteType(), contacts, memeberCount);
        }
    }

    private void showMemberLimitDialog(long count, long limit) {
        // The count and limit are appended on a new line after the title text.
        String alertTitle = ApplicationDelegate.getString(R.string.Member_limit_reached) + "\n(" + count + "/" + limit + ")";

        BrandingAlertDialog.Builder builder = new BrandingAlertDialog.Builder(this);
        builder.setTitle(alertTitle).setMessage(R.string.Youve_already_invited_the_maximum_number_of_members_to_this_conversation).setPositiveButton(R.string.Dismiss, null);
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.mep_activity_invite);

        Intent intent = getIntent();

        //step1: Add contact selector fragment
        membersFragment = (AddMembersFragment) FragmentUtil.findFragmentById(getSupportFragmentManager(), R.id.contact_container);
        // After a recreation the fragment manager has already restored the picker into the
        // container, so a new one is added only when none is found, which keeps a single picker.
        if (membersFragment == null) {
            membersFragment = new AddMembersFragment();
            Bundle bundle = new Bundle();
            if (intent != null && intent.getExtras() != null) {
                // All start intent extras, such as invite_type and the extra_invited lists, become
                // the picker's arguments.
                bundle.putAll(intent.getExtras());
            }
            FragmentUtil.addFragmentById(getSupportFragmentManager(), membersFragment, bundle, AddMembersFragment.TAG, R.id.contact_container);
        }
        membersController = membersFragment;
        membersController.setOnDataChangeListener(this);

        //step2: create presenter
        presenter = new InvitationPresenterImpl();
        // The presenter takes no init argument, so null is passed for its Void parameter.
        presenter.initialize(null);

        //step3: register view interface
        presenter.onViewCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Chains to the full builder with email support and private meetings off and invite type 0.
     */
    public static Intent getStartIntent(Context context, List<ContactInfo> contacts) {
        return getStartIntent(context, contacts, false, false);
    }

    public static Intent getStartIntent(Context context, List<ContactInfo> contacts, int action) {
        return getStartIntent(context, contacts, false, false, action);
    }

    public static Intent getStartIntent(Context context, List<ContactInfo> contacts,
                                        boolean supportEmail,
                                        boolean enablePrivateMeet) {
        return getStartIntent(context, contacts, supportEmail, enablePrivateMeet, 0);
    }

    public static Intent getStartIntent(Context context, List<ContactInfo> contacts,
                                        boolean supportEmail,
                                        boolean enablePrivateMeet, int action) {
        Intent intent = new Intent(context, InviteActivity.class);
        // Starting an activity from an application context needs FLAG_ACTIVITY_NEW_TASK, since
        // there is no calling task to join.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        Bundle data = new Bundle();
        // With null or empty contacts, none of the four extra_invited keys is set.
        if (contacts != null && !contacts.isEmpty()) {
            List<EntityVO> members = new ArrayList<>();
            List<GoogleContact> googleContacts = new ArrayList<>();
            List<LocalContact> localContacts = new ArrayList<>();
            List<UserTeamVO> userTeams = new ArrayList<>();

            // Sorts each contact into one of four lists by the type of its user object; a user
            // object of any other type, or null, is dropped.
            for (ContactInfo c : contacts) {
                if (c.getUserObject() instanceof UserObject) {
                    UserObject uo = (UserObject) c.getUserObject();
                    // A platform user is reduced to its item id and object id rather than passed
                    // whole.
                    UserObjectVO vo = new UserObjectVO();
                    vo.setItemId(uo.getId());
                    vo.setObjectId(uo.getObjectId());
                    members.add(vo);
                } else if (c.getUserObject() instanceof GoogleContact) {
                    googleContacts.add((GoogleContact) c.getUserObject());
                } else if (c.getUserObject() instanceof LocalContact) {
                    localContacts.add((LocalContact) c.getUserObject());
                } else if (c.getUserObject() instanceof UserTeam) {
                    UserTeamVO vo = new UserTeamVO();
                    vo.copyFrom((UserTeam) c.getUserObject());
                    userTeams.add(vo);
                }
            }

            // Parceler wraps each list so it can travel as a Parcelable in the bundle.
            data.putParcelable("extra_invited_members", Parcels.wrap(members));
            data.putParcelable("extra_invited_emails", Parcels.wrap(googleContacts));
            data.putParcelable("extra_invited_phone_nums", Parcels.wrap(localContacts));
            data.putParcelable("extra_invited_teams", Parcels.wrap(userTeams));
        }

        data.putBoolean("invite_support_email", supportEmail);
        data.putBoolean("invite_enable_private_meeting", enablePrivateMeet);
        intent.putExtras(data);

        // invite_type is set on the intent after putExtras, apart from the bundle.
        intent.putExtra("invite_type", action);

        return intent;
    }

    /**
     * Lighter builder that sets only invite_type and leaves out the email and private-meeting
     * flags.
     */
    public static Intent getStartIntent(Context context, int action) {
        Intent intent = new Intent(context, InviteActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("invite_type", action);
        return intent;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Handles every type other than 0 and 1; each branch finishes the activity unless a member-cap
     * check stops it first.
     */
    public void onNextButtonClick(int action, List<ContactInfo> contacts, int memberCount) {
        switch (action) {
            case 5:
                // memberCount - 1 is passed, so 5 picked members are checked as 4; a true result
                // leaves the activity open with nothing posted.
                if (UserCapUtil.checkSessionUsersLimitation(true, memberCount - 1)) {
                    return;
                }
                postMembersEvent(contacts);
                finish();
                break;
            case 21:
                postContactsEvent(contacts);
                finish();
                break;
            case 9: {   // a public link e-mailed to the contacts: its sharer sends it, told the link's type
                ActionEvent event = new ActionEvent(contacts, 112);
                event.setArguments(getIntent().getExtras());
                EventBus.getDefault().post(event);
                finish();
                break;
            }
            case 7:
            case 22:
            case 23:
                if (UserCapUtil.checkSessionUsersLimitation(true, memberCount - 1)) {
                    return;
                }
                // Types 7, 22 and 23 return the contacts as a result without the InviteesVO extra
                // that types 0 and 1 add.
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("contacts", (ArrayList<? extends Parcelable>) contacts);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                // Unknown types finish with no result set.
                finish();
                break;
        }
    }
}
