/*
 * Joins a meeting by session code, taking the account path when the client is linked and an
 * anonymous path otherwise. The anonymous path passes name, email and password to LiveMeetManager
 * and maps join failures onto MEPSDKError codes. On success it clears org branding, fetches an org
 * id and opens the meeting screen before reporting success. Results go to the callback kept in
 * this class's own field rather than the inherited argument.
 */
package com.belrazo.mepsdk.domain;

import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.MEPSDKError;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.util.Log;

public class JoinMeetWithAnonymousUser extends UseCase<JoinMeetWithAnonymousUser.JoinMeetData, Void> {

    /**
     * Set in the constructor, which passes null to the superclass; every result in this class is
     * delivered through this field.
     */
    private ApiCallback<Void> callback;

    public JoinMeetWithAnonymousUser(ApiCallback<Void> callback) {
        super(null);
        this.callback = callback;
    }

    @Override
    public void execute(JoinMeetData param) {
        // When linked, only sessionCode and password are used; username and email are ignored on
        // this path.
        if (MEPClient.isLinked()) {
            MEPClient.joinMeet(param.sessionCode, param.password, callback);
        } else {
            LiveMeetManager.getInst().joinSessionAsAnonymousForApp(
                    param.sessionCode,
                    param.username,
                    param.email,
                    param.password,
                    new LiveMeetManager.OnMeetJoinCallback() {
                        // Two single codes and one group of three are mapped to fixed MEPSDKError
                        // values. Any other code goes through SessionErrorImp.getError and then
                        // the SDK and MEP conversions. For example, 2083 becomes
                        // MEPPermissionError's code with the original errorMsg kept, while 60030
                        // uses MEPIncorrectMeetPasswordError's own message.
                        @Override
                        public void onMeetJoinFailed(int errorCode, String errorMsg) {
                            if (errorCode == 60020) {
                                if (callback != null) {
                                    callback.onError(MEPSDKError.MEPMeetEndedError.getCode(), MEPSDKError.MEPMeetEndedError.getMessage());
                                }
                            } else if (errorCode == 60030) {
                                if (callback != null) {
                                    callback.onError(MEPSDKError.MEPIncorrectMeetPasswordError.getCode(), MEPSDKError.MEPIncorrectMeetPasswordError.getMessage());
                                }
                            } else if (errorCode == 2085 || errorCode == 2082 || errorCode == 2083) {
                                if (callback != null) {
                                    callback.onError(MEPSDKError.MEPPermissionError.getCode(), errorMsg);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError(MEPClientInternal.toMEPErrorCode(ErrorCodeUtils.convertToSDKErrorCode(SessionErrorImp.getError(errorCode))), errorMsg);
                                }
                            }
                        }

                        // The org id fetch only delays navigation: whether it succeeds or fails,
                        // the meeting screen is opened and the caller gets success.
                        @Override
                        public void onMeetJoined(String sessionID) {
                            Log.i("LinkWithAccessToken", "onMeetJoined: meetId={}", sessionID);
                            OrgBranding.getInstance().cleanup();
                            MyProfileInteractorImpl.getInstance().fetchMockOrgId(null, new Interactor.Callback<GroupObject>() {
                                @Override
                                public void onCompleted(GroupObject group) {
                                    Navigator.navigateToMeet(ApplicationDelegate.getContext(), null);
                                    if (callback != null) {
                                        callback.onCompleted(null);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e("LinkWithAccessToken", "fetchMockOrgId: errorCode={}, message={}", errorCode, message);
                                    Navigator.navigateToMeet(ApplicationDelegate.getContext(), null);
                                    if (callback != null) {
                                        callback.onCompleted(null);
                                    }
                                }
                            });
                        }

                        // Has no body, so the callback is not invoked for this case.
                        @Override
                        public void onPersonalRoomJoined(LiveMeetManager.RoomStatus roomStatus) {

                        }
                    }
            );
        }
    }

    @Override
    public void dispose() {

    }

    /**
     * Plain holder of join parameters filled by the caller; username and email matter only on the
     * anonymous path.
     */
    public static class JoinMeetData {
        public String sessionCode;
        public String username;
        public String email;
        public String password;
    }
}
