package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

public class BaseToDoRepo {
    private static final String TAG = "MyTodoRepoImpl";

    private BinderInteractor binderInteractor;
    /**
     * Protected so that subclasses can drive flow operations with the same instance this class
     * initialises in completeTodo and flagTodo.
     */
    protected BinderFlowInteractor binderFlowInteractor;

    /**
     * Package-private, so only classes in this package can reach the binder interactor. It returns
     * null after cleanup.
     */
    BinderInteractor getBinderInteractor() {
        return binderInteractor;
    }

    public BaseToDoRepo() {
        binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
        binderFlowInteractor = InteractorFactory.getInstance().makeBinderFlowInteractor();
    }

    /**
     * Releases each interactor once and nulls the field. Because of the null checks, a second call
     * does nothing.
     */
    public void cleanup() {
        if (null != binderInteractor) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (null != binderFlowInteractor) {
            binderFlowInteractor.cleanup();
            binderFlowInteractor = null;
        }
    }

    public void completeTodo(Todo todo, final boolean isCompleted, final ApiCallback<Void> callback) {
        Log.i(TAG, "completeTodo() called with: isCompleted = {}, apiCallback = {}", isCompleted, callback);

        final TodoProfileInteractor interactor = InteractorFactory.getInstance().makeTodoProfileInteractor();

        final AbsTodo absTodo = ((TodoImpl) todo).getAbsTodo();
        UserBinderUtils.loadBinder(binderInteractor, todo.getChat().getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(final BinderObject binder) {
                Interactor.Callback<Void> cb = new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "completeTodo success");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "completeTodo: onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                        // The message is looked up from the already converted code, so the code
                        // must be converted first. Swapping these two lines would look up the
                        // message with the raw interactor code.
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        callback.onError(errorCode, errorMessage);
                    }
                };

                // Any AbsTodo that is not a BinderTodo is assumed to be a BinderFlow. A third
                // subtype would fail the cast in the else branch.
                if (absTodo instanceof BinderTodo) {
                    interactor.init((BinderTodo) absTodo, null);
                    interactor.markCompleted(isCompleted, cb);
                } else {
                    BinderFlow flow = (BinderFlow) absTodo;
                    // The flow interactor is initialised with the flow alone, with the other four
                    // arguments null, before setCompleted runs on it.
                    binderFlowInteractor.init(flow, null, null, null, null);
                    binderFlowInteractor.setCompleted(isCompleted, cb);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "completeTodo: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMessage);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    public void deleteTodo(Todo todo, final ApiCallback<Void> callback) {
        Log.i(TAG, "deleteTodo() called with apiCallback = {}", callback);

        final TodoProfileInteractor interactor = InteractorFactory.getInstance().makeTodoProfileInteractor();

        final AbsTodo absTodo = ((TodoImpl) todo).getAbsTodo();
        UserBinderUtils.loadBinder(binderInteractor, todo.getChat().getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(final BinderObject binder) {
                Interactor.Callback<Void> cb = new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "deleteTodo success");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "deleteTodo: onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        callback.onError(errorCode, errorMessage);
                    }
                };

                if (absTodo instanceof BinderTodo) {
                    interactor.init((BinderTodo) absTodo, null);
                    interactor.deleteTodo(cb);
                } else {
                    // The flow branch runs only while binderInteractor is still set, that is,
                    // before cleanup. Otherwise the method returns without calling either callback
                    // method.
                    if (binderInteractor != null) {
                        binderInteractor.deleteTodo((BinderFlow) absTodo, cb);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "deleteTodo: onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMessage);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    public void flagTodo(Todo todo, final boolean isFlagged, final ApiCallback<Void> callback) {
        Log.i(TAG, "flagTodo() called with: isFlagged = {}, apiCallback = {}", isFlagged, callback);

        final TodoProfileInteractor interactor = InteractorFactory.getInstance().makeTodoProfileInteractor();

        final AbsTodo absTodo = ((TodoImpl) todo).getAbsTodo();
        UserBinderUtils.loadBinder(binderInteractor, todo.getChat().getId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(final BinderObject binder) {
                Interactor.Callback<Void> cb = new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "flagTodo: success");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "flagTodo: marFlagged onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        callback.onError(errorCode, errorMessage);
                    }
                };

                if (absTodo instanceof BinderTodo) {
                    interactor.init((BinderTodo) absTodo, null);
                    interactor.markFlagged(isFlagged, cb);
                } else {
                    BinderFlow flow = (BinderFlow) absTodo;
                    binderFlowInteractor.init(flow, null, null, null, null);
                    // The flow interactor has no flag-only call here, so update resends the flow's
                    // current name and note unchanged together with the new flag. As a result only
                    // the flagged state differs afterwards.
                    binderFlowInteractor.update(flow.getName(), null, flow.getNote(), isFlagged, cb);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "flagTodo: loadBinder onError() called with: errorCode = {}, errorMsg = {}", errorCode, errorMessage);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, errorMessage);
            }
        });
    }
}
