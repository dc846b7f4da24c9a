/*
 * Shows the current user's QR invitation code. onViewCreate attaches the view and uses the user's
 * stored QR token, or asks the profile interactor to create one when it is empty. showQrCode then
 * ensures the scanner module is installed, asks the app config interactor for a flag about the web
 * app id, builds an invitation link from the token and that flag, and renders it at size 600.
 * cleanup and onViewDestroy both just drop the view, so late callbacks find it null.
 */
package com.belrazo.mepsdk.profile;

import app.module.ModuleRegistry;

import com.belrazo.binder.model.interactor.AppConfigInteractor;
import com.belrazo.binder.model.interactor.AppConfigInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.mepsdk.util.GroupJoinLinkHandler;
import com.belrazo.spi.module.QRScannerModule;
import com.belrazo.spi.provider.QRScannerProvider;
import com.belrazo.util.Log;

final class QrCodePresenterImpl implements QrCodePresenter {
    private static final String TAG = "h";
    private AppConfigInteractor appConfigInteractor = new AppConfigInteractorImpl();
    private final MyProfileInteractor interactor = MyProfileInteractorImpl.getInstance();
    private QrCodeView view;

    QrCodePresenterImpl() {
    }

    /**
     * Unlike the profile screen, a failed install here shows the feature-unavailable state instead
     * of only logging.
     */
    private void showQrCode(final String token) {
        final QRScannerModule qrScannerModule = (QRScannerModule) ModuleRegistry.getModule(QRScannerProvider.class);
        // Install the scanner module on demand and retry once it is installed
        if (ModuleRegistry.getListener() != null && qrScannerModule == null) {
            ModuleRegistry.getListener().install("QRScanner", new ModuleRegistry.ResultListener() {
                public void onResult(ModuleRegistry.InstallState state) {
                    Log.i(QrCodePresenterImpl.TAG, "onInstallStateUpdated: module={}, state={}", "QRScanner", state);
                    if (state == ModuleRegistry.InstallState.INSTALLED) {
                        QrCodePresenterImpl.this.showQrCode(token);
                    } else {
                        QrCodePresenterImpl.this.view.showFeatureUnavailable();
                    }
                }
            });
            // Returning here leaves the config lookup and rendering to the retry after
            // installation.
            return;
        }
        AppConfigInteractor appConfigInteractor2 = this.appConfigInteractor;
        appConfigInteractor2.isM0App(appConfigInteractor2.getWebAppId(), new Interactor.Callback<Boolean>() {
            public void onCompleted(Boolean isM0App) {
                // The group setting is read again at render time, so if QR codes were turned off
                // meanwhile nothing is drawn; any exception from link creation or image generation
                // is printed and the view left as it was.
                if (QrCodePresenterImpl.this.isQrCodeEnabled()) {
                    try {
                        QrCodePresenterImpl.this.view.showQrCodeImage(qrScannerModule.generate(GroupJoinLinkHandler.createQrInvitationLink(token, isM0App), 600));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            public void onError(int error, String message) {
                Log.w(QrCodePresenterImpl.TAG, "fetchWebAppConfig failed: code={}, msg={}", Integer.valueOf(error), message);
                if (QrCodePresenterImpl.this.view != null) {
                    QrCodePresenterImpl.this.view.showError();
                }
            }
        });
    }

    public void cleanup() {
        this.view = null;
    }

    public String getBrandName() {
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().getBrandNameOrName();
    }

    public String getUserName() {
        return MyProfileInteractorImpl.getInstance().getCurrentUser().getName();
    }

    /**
     * Read from the current group object on each call, never cached.
     */
    public boolean isQrCodeEnabled() {
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().enableQrCode();
    }

    public void onViewDestroy() {
        this.view = null;
    }

    public void initialize(Void o) {
    }

    public void onViewCreate(QrCodeView view) {
        this.view = view;
        String qrCodeToken = this.interactor.getCurrentUser().getQRToken();
        // A null or empty token triggers creation, and the new token is rendered directly from the
        // callback; a creation error shows the error state.
        if (TextUtils.isEmpty(qrCodeToken)) {
            this.interactor.createQRToken(new Interactor.Callback<String>() {
                public void onCompleted(String token) {
                    QrCodePresenterImpl.this.showQrCode(token);
                }

                public void onError(int error, String message) {
                    Log.d(QrCodePresenterImpl.TAG, "retrieve t failed: code={}, msg={}", Integer.valueOf(error), message);
                    if (QrCodePresenterImpl.this.view != null) {
                        QrCodePresenterImpl.this.view.showError();
                    }
                }
            });
        } else {
            showQrCode(qrCodeToken);
        }
    }
}
