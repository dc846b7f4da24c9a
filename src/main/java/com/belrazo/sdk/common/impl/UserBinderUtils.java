/*
 * Static helpers around the user-binders interactor and BinderInteractor: lookups that return a
 * value directly, a test of binder type, and callback adapters that turn interactor errors into
 * SDK codes. The direct lookups read whatever their callbacks have collected right after starting
 * the request. loadBinder and queryMeetByMeetId deliver their results only through an ApiCallback.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.common.ApiCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserBinderUtils {
    /**
     * Returns the list that the callback fills, so it holds binders only if they were delivered
     * before retrieveBinders returns. Errors and a null collection leave the list empty.
     */
    public static List<UserBinder> getAllUserBinders() {

        final List<UserBinder> userBinderList = new ArrayList<>();
        InteractorFactory.getInstance().makeUserBindersInteractor()
                .retrieveBinders(false, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> userBinders) {
                if (userBinders != null) {
                    userBinderList.addAll(userBinders);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        return userBinderList;
    }

    /**
     * The list is read right after queryBinder returns, so it holds a binder only if the callback
     * has already run by then, and the method otherwise returns null. A null binder delivered by
     * the callback is added and returned as null too.
     */
    public static UserBinder getUserBinder(String binderId) {
        final List<UserBinder> userBinderList = new ArrayList<>();
        InteractorFactory.getInstance().makeUserBindersInteractor()
                .queryBinder(binderId, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinders) {
                userBinderList.add(userBinders);
            }

            @Override
            public void onError(int errorCode, String message) {
            }
        });
        if (!userBinderList.isEmpty()) {
            return userBinderList.get(0);
        } else {
            return null;
        }
    }

    /**
     * A binder counts as a project conversation only when all five type flags are false, so a
     * plain conversation or a subscription binder returns false.
     */
    public static boolean isProjectConversation(UserBinder userBinder) {
        return !userBinder.isConversation()
                && !userBinder.isRelation()
                && !userBinder.isACD()
                && !userBinder.isSR()
                && !userBinder.isSubscription();
    }

    public static void loadBinder(final BinderInteractor binderInteractor,
                                  String binderId, final ApiCallback<BinderObject> callback) {
        // The callback is registered through init before load is called, so the load result can
        // reach it.
        binderInteractor.init(new BinderInteractor.EmptyOnBinderCallback() {
            @Override
            public void onBinderLoadFailed(int error, String message) {
                // A null callback is allowed: the load still runs and its outcome is dropped.
                if (callback != null) {
                    int errorCode = ErrorCodeUtils.convertToSDKErrorCode(error);
                    String errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                    callback.onError(errorCode, errorMessage);
                }
            }

            @Override
            public void onBinderLoadSuccess(boolean refresh) {
                if (callback != null) {
                    // The refresh flag is ignored, and the binder read from the interactor after
                    // loading is what gets delivered.
                    callback.onCompleted(binderInteractor.getBinder());
                }
            }
        });
        binderInteractor.load(binderId, null);

    }

    /**
     * This is a method that can fetch the meet object by the meet ID.
     *
     * @param meetId: the meet ID of the meet.
     */
    public static void queryMeetByMeetId(String meetId, final ApiCallback<UserBinder> callback) {
        // On success the binder is passed through as delivered, which may be null. Errors are
        // converted to an SDK code and message.
        InteractorFactory.getInstance().makeUserBindersInteractor()
                .queryMeet(meetId, new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder userBinder) {
                callback.onCompleted(userBinder);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String message = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, message);
            }
        });
    }

    /**
     * Delegates directly, so the callback receives the interactor's errors without SDK conversion.
     */
    public static void setEnabledTime(UserBinder binder, long enabledTime, final Interactor.Callback<Void> callback) {
        InteractorFactory.getInstance().makeUserBindersInteractor().setEnabledTime(binder, enabledTime, callback);
    }
}
