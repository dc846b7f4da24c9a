/*
 * Exposes branding and feature switches for the UI as a lazily created singleton, mostly
 * delegating to a BrandingInteractor that reads organization tags and logo files. Boolean switches
 * compare an integer tag against zero using a per-tag fallback. A few switches instead read the
 * core group object or a Flaggr resource flag. Logo getters return paths, while the download
 * methods report through OnDownloadListener callbacks.
 */
package com.belrazo.binder.ui.customization;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BrandingInteractor;
import com.belrazo.binder.model.interactor.BrandingInteractorImpl;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;

public class Branding {
    private BrandingInteractor brandingInteractor;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile Branding instance = null;

    private Branding() {
        brandingInteractor = new BrandingInteractorImpl();
    }

    public static Branding getInstance() {
        if (instance == null) {
            synchronized (Branding.class) {
                // Re-checked under the class lock so that two threads racing past the first check
                // create only one instance.
                if (instance == null) {
                    instance = new Branding();
                }
            }
        }
        return instance;
    }

    /**
     * Releases interactor resources but keeps the singleton and its interactor in place, so later
     * calls still go to the same interactor.
     */
    public void cleanup() {
        if (this.brandingInteractor != null) {
            this.brandingInteractor.cleanup();
        }
    }

    public String getDefaultBrandingCoverPath() {
        return brandingInteractor.getBrandingBinderCoverPath();
    }

    public void getDefaultBrandingCoverPath(EntityBase.OnDownloadListener callback) {
        brandingInteractor.getDefaultBrandingCoverPath(callback);
    }

    public boolean hasOnLineIndicator() {
        // Passes 1 as the fallback, so the indicator is on unless getTagValue yields 0; any
        // nonzero value, such as 2, also counts as on.
        return brandingInteractor.getTagValue("Show_Presence_Indicator",
                1) != 0;
    }

    public boolean hasScreenShare() {
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().canShareScreen();
    }

    public boolean hasShareOption() {
        return brandingInteractor.getTagValue("Show_Share", 1) != 0;
    }

    public boolean hasAddFile() {
        return brandingInteractor.getTagValue("Show_Add_File",
                1) != 0;
    }

    public boolean hasMeetVideo() {
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().showMeetVideo();
    }

    public boolean hasMeetVoIP() {
        return brandingInteractor.getTagValue("Show_Meet_Audio", 1) != 0;
    }

    public boolean hasMeetTelephony() {
        return brandingInteractor.getTagValue("Enable_Meet_Telephony",
                1) != 0;
    }

    public boolean hasCopyMoveToAnotherBinder() {
        return brandingInteractor.getTagValue("Allow_CopyMove_AnotherBinder",
                1) != 0;
    }

    public boolean hasClipWatermark() {
        // Unlike most switches, the fallback here is 0, so the watermark stays off unless the tag
        // gives a nonzero value.
        return brandingInteractor.getTagValue("Show_Note_Watermark", 0) != 0;
    }

    public boolean hasClipWatermarkImage() {
        // Passes null as the fallback and treats a null or empty string result as no image.
        return !TextUtils.isEmpty(brandingInteractor.getTagValue("Note_Watermark_Image",
                null));
    }

    /**
     * Calls getClipWatermarkImagePath only for its side effects, discarding the path, and only
     * when both the watermark switch and an image tag are present.
     */
    public static void cacheClipWatermarkImage() {
        if (getInstance().hasClipWatermark() && getInstance().hasClipWatermarkImage()) {
            getInstance().getClipWatermarkImagePath();
        }
    }

    public String getClipWatermarkImagePath() {
        return brandingInteractor.getBrandingClipWaterMarkPath();
    }

    public boolean shouldHideBelrazoLogo() {
        // The R.bool flag wins: when it is enabled, the interactor's own setting is not consulted.
        if (Flaggr.getInstance().isEnabled(R.bool.hide_belrazo_logo)) {
            return true;
        }
        return brandingInteractor.isHideBelrazoLogo();
    }

    public boolean hasTodo() {
        return Flaggr.getInstance().isEnabled(R.bool.enable_todo) && brandingInteractor.getTagValue("Show_Todo", 1) != 0;
    }

    public String getWhitePowerByLogo() {
        return brandingInteractor.getWhitePowerByLogo();
    }

    public String getWhiteSquareMainLogo() {
        return brandingInteractor.getWhiteSquareMainLogo();
    }

    public String getWhiteRectMainLogo() {
        return brandingInteractor.getWhiteRectMainLogo();
    }

    public String getColoredRectMainLogo() {
        return brandingInteractor.getColoredRectMainLogo();
    }

    public String getDownloadLink() {
        return brandingInteractor.getTagValue("OrgConfig_DownloadLink_Android", null);
    }

    public void downloadWhitePowerByLogo(EntityBase.OnDownloadListener callback) {
        brandingInteractor.downloadWhitePowerByLogo(callback);
    }

    public void downloadWhiteSquareMainLogo(EntityBase.OnDownloadListener callback) {
        brandingInteractor.downloadWhiteSquareMainLogo(callback);
    }

    public void downloadWhiteRectMainLogo(EntityBase.OnDownloadListener callback) {
        brandingInteractor.downloadWhiteRectMainLogo(callback);
    }

    public void downloadColoredRectMainLogo(EntityBase.OnDownloadListener callback)
    {
        brandingInteractor.downloadColoredRectMainLogo(callback);
    }

    public boolean disableAutoJoinMeetAudio() {
        // With a fallback of 1, this returns true, disabling auto-join, unless the tag yields 0.
        return brandingInteractor.getTagValue("Disable_Auto_Join_Meet_Audio",
                1) != 0;
    }

    /**
     * Deprecated API, should not be called any more.
     */
    @Deprecated
    public void downloadMainLogo(EntityBase.OnDownloadListener callback) {
        brandingInteractor.downloadMainLogo(callback);
    }

    /**
     * Deprecated API, should not be called any more.
     */
    @Deprecated
    public String getMainLogoPath() {
        return brandingInteractor.getMainLogoPath();
    }
}
