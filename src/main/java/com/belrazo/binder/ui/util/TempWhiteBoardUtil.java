/*
 * Creates a throwaway whiteboard in two async steps. It asks the user binders interactor for a
 * temporary binder and keeps it in a static field. It then creates a whiteboard file of the given
 * size and title in that binder and opens the page view on it. deleteTempBinder later deletes the
 * stored binder and clears the field. A failure at either step is only logged.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

/**
 * A whiteboard drawn before it is kept: it is made in a temporary binder and opened in the page
 * view; deleteTempBinder removes the temporary binder when the drawing is cancelled.
 */
public class TempWhiteBoardUtil {
    private static final String TAG = "TempWhiteBoardUtil";

    /**
     * Most recent temporary binder. It is set when creation succeeds and cleared by
     * deleteTempBinder, and a second creation before deletion replaces it.
     */
    private static UserBinder sTempBinder;

    public static void createTempWhiteBoard(final BinderFolder folder, final int width, final int height, final String title) {
        Log.i(TAG, "createTempWhiteBoard(), folder={}, title={}", folder, title);
        InteractorFactory.getInstance().makeUserBindersInteractor().createTempBinder(new Interactor.Callback<UserBinder>() {
            @Override
            public void onCompleted(UserBinder tempBinder) {
                sTempBinder = tempBinder;
                final BinderObject binderObject = new BinderObject();
                // The file import interactor is pointed at the new binder through a BinderObject
                // that carries the binder's id.
                binderObject.setObjectId(tempBinder.getBinderId());
                FileImportInteractor interactor = new FileImportInteractorImpl();
                interactor.init(binderObject);
                interactor.createWhiteboardFile(null, width, height, title, true, new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile file) {
                        // Opened from the application context, because no activity is held here.
                        Navigator.navigateToCreateTempWhiteBoard(ApplicationDelegate.getContext(), binderObject, file, false);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "createWhiteboardFile(), errorCode={}, message={}", errorCode, message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "createTempBinder(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    public static void deleteTempBinder() {
        if (sTempBinder == null) {
            return;
        }
        UserBinder binder = sTempBinder;
        // The field is cleared before the delete call, so a repeated call returns early instead of
        // deleting the same binder twice. The delete passes a null callback, so its result is
        // never seen here.
        sTempBinder = null;
        InteractorFactory.getInstance().makeUserBindersInteractor().deleteBinder(binder, null);
    }
}
