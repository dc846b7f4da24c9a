/*
 * Loads a binder's members as candidate signers, fills in their signing roles from a group member
 * search, and submits the chosen signers for a signature file. initialize creates the interactors
 * and must run before onViewCreate, which registers this object as the binder callback and starts
 * the binder load. A successful load and every member create, update or delete event then rebuild
 * the list through loadSigners. setSignByOrder, createSignee and createSignees read the signature
 * file, so setSignatureFile must come first. Results reach the view only while mView is set.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BizGroupInteractor;
import com.belrazo.binder.model.interactor.BizGroupInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.util.FilterBotUtil;
import com.belrazo.binder.ui.base.MvpPresenterBase;

import ext.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectSignerPresenterImpl
        extends MvpPresenterBase<SelectSignerView, BinderObject>
        implements SelectSignerPresenter,
        BinderInteractor.OnBinderCallback {

    private static final String TAG = "SelectSignerPresenterImpl";

    private BinderObject binder;
    private SignatureFile signatureFile;
    private BizGroupInteractor bizGroupInteractor;
    private BinderInteractorImpl binderInteractor;
    private int requestCount = 0;

    @Override
    public void initialize(BinderObject binder) {
        this.binder = binder;
        this.binderInteractor = new BinderInteractorImpl();
        this.bizGroupInteractor = new BizGroupInteractorImpl();
    }

    @Override
    public void setSignatureFile(SignatureFile signatureFile) {
        this.signatureFile = signatureFile;
    }

    /**
     * Saves the file with its current name and order number and changes only the order flag,
     * reporting success or failure through setOrderResult. After cleanup the interactor is null
     * and the call does nothing.
     */
    @Override
    public void setSignByOrder(final boolean orderEnabled) {
        if (binderInteractor != null) {
            binderInteractor.updateSignatureFile(signatureFile, signatureFile.getName(), signatureFile.getOrderNumber(), orderEnabled, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (mView != null) {
                        mView.setOrderResult(true);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    if (mView != null) {
                        mView.setOrderResult(false);
                    }
                }
            });
        }
    }

    /**
     * Rebuilds the signer list from the binder already held, without loading the binder again.
     */
    @Override
    public void retry() {
        loadSigners();
    }

    @Override
    public void onViewCreate(SelectSignerView view) {
        super.onViewCreate(view);
        // init registers this presenter as the binder callback before the load starts.
        binderInteractor.init(this);
        binderInteractor.load(binder.getObjectId(), null);
    }

    @Override
    public void cleanup() {
        // Interactors are cleaned up and nulled. A later loadSigners then skips the group search
        // because bizGroupInteractor is null.
        super.cleanup();
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (bizGroupInteractor != null) {
            bizGroupInteractor.cleanup();
            bizGroupInteractor = null;
        }
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> createdMembers) {
        loadSigners();
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> updatedMembers) {
        loadSigners();
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> deletedMembers) {
        loadSigners();
    }

    @Override
    public void onBinderLoadSuccess(boolean isOneToOne) {
        loadSigners();
    }

    /**
     * The remaining binder events leave the signer list as it is.
     */
    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

    }

    @Override
    public void onBinderLoadError(int errorCode, String errorMessage) {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int code, String message) {

    }

    @Override
    public void onBinderLoadFailed(int code, String message) {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderMemberTyping(BinderMember user, long epochMilli) {

    }

    @Override
    public void onBinderRSVPUpdated() {

    }

    @Override
    public void onBinderRoutingStatusUpdated() {

    }

    /**
     * Each call makes a fresh PageProfileInteractor bound to the signature file's first page and
     * creates one signee from an email. The result goes only to the caller's callback.
     */
    public void createSignee(String email, Interactor.Callback<BinderSignee> callback) {
        PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(signatureFile.getFirstPage(), null);
        pageProfileInteractor.createSignee(email, callback);
    }

    /**
     * Same as the email overload, but the signee is created from an existing user.
     */
    public void createSignee(UserObject user, Interactor.Callback<BinderSignee> callback) {
        PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(signatureFile.getFirstPage(), null);
        pageProfileInteractor.createSignee(user, callback);
    }

    /**
     * Sends all signers in a single request, one JSON entry each. A non-empty anonymous email
     * gives {"email": anonymous email}. Otherwise a user id gives {"user_id": id}, and a user
     * without one gets {"email": getEmail()}. A signer whose entry throws while being built is
     * printed and left out, so the request can hold fewer entries than signers.
     */
    @Override
    public void createSignees(List<UserObject> signers) {
        if (mView != null) {
            mView.showProgress();
        }
        if (signers != null) {
            JSONArray jsonArray = new JSONArray();
            for (UserObject signer : signers) {
                try {
                    if (StringUtils.isEmpty(signer.getAnonymousEmail())) {
                        if (TextUtils.isEmpty(signer.getUserId())) {
                            jsonArray.put(new JSONObject().put("email", signer.getEmail()));
                        } else {
                            jsonArray.put(new JSONObject().put("user_id", signer.getUserId()));
                        }
                    } else {
                        jsonArray.put(new JSONObject().put("email", signer.getAnonymousEmail()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
            pageProfileInteractor.init(signatureFile.getFirstPage(), null);
            // Progress is hidden on both outcomes, and the view gets createSignerSuccess or
            // createSignerError.
            pageProfileInteractor.createSignees(jsonArray, new Interactor.Callback<BinderSignee>() {
                @Override
                public void onCompleted(BinderSignee binderSignees) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.createSignerSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.createSignerError();
                    }
                }
            });
        }
    }

    /**
     * Builds the candidates from the binder members left after FilterBotUtil filtering. Null,
     * disabled and already collected members are removed from that member list as it is walked. A
     * team member is replaced by its team's enabled members, which are deduplicated the same way.
     * For example, one user plus a team of three with one disabled yields three signers. userIds
     * grows alongside signers for the group search.
     */
    private void loadSigners() {
        if (mView != null) {
            mView.showProgress();
        }

        final List<UserObject> signers = new ArrayList<>();
        final List<String> userIds = new ArrayList<>();
        List<BinderMember> members = binder.getMembers();
        members = FilterBotUtil.filterBotMembers(members);
        if (members != null) {
            Iterator<BinderMember> it = members.iterator();
            while (it.hasNext()) {
                BinderMember member = it.next();
                if (member == null) {
                    it.remove();
                    continue;
                }

                if (signers.contains(member)) {
                    it.remove();
                    continue;
                }

                if (member.isDisabled()) {
                    it.remove();
                    continue;
                }

                if (member.isTeam()) {
                    UserTeam team = member.getTeam();
                    if (team != null) {
                        List<TeamMember> teamMembers = team.getMembers();
                        if (teamMembers != null) {
                            Iterator<TeamMember> it2 = teamMembers.iterator();
                            while (it2.hasNext()) {
                                TeamMember teamMember = it2.next();
                                // Null team members are skipped but left in the team list, unlike
                                // null binder members.
                                if (teamMember == null) {
                                    continue;
                                }

                                if (signers.contains(teamMember)) {
                                    it2.remove();
                                    continue;
                                }

                                if (teamMember.isDisabled()) {
                                    it2.remove();
                                    continue;
                                }

                                userIds.add(teamMember.getUserId());
                                signers.add(teamMember);
                            }
                        }
                    }
                } else {
                    userIds.add(member.getUserId());
                    signers.add(member);
                }
            }
        }

        // Roles are fetched only for an internal current user, with a live group interactor and at
        // least one id. Otherwise the list goes to the view without roles being set here.
        if (!userIds.isEmpty() && bizGroupInteractor != null &&
                !MyProfileInteractorImpl.getInstance().getCurrentUser().isExternalUser()) {
            bizGroupInteractor.searchGroupMembers(userIds, new Interactor.Callback<List<BizGroupMember>>() {
                @Override
                public void onCompleted(List<BizGroupMember> bizGroupMembers) {
                    // Each signer takes the ACL of the first group member with the same user id.
                    // Signers with no match keep their current role.
                    for (UserObject user : signers) {
                        for (BizGroupMember member : bizGroupMembers) {
                            if (user.getUserId().equals(member.getUserId())) {
                                user.setUserRole(member.getACL());
                                break;
                            }
                        }
                    }
                    if (mView != null) {
                        mView.hideProgress();
                        mView.setUsers(signers);
                    }
                }

                @Override
                public void onError(final int errCode, final String errMsg) {
                    // On failure the signer list is not shown, and the view only gets the error.
                    if (mView != null) {
                        mView.hideProgress();
                        // error code 3000 means no permission
                        mView.showErrorMessage(errCode == 3000);
                    }
                }
            });
        } else {
            if (mView != null) {
                mView.hideProgress();
                mView.setUsers(signers);
            }
        }
    }
}
