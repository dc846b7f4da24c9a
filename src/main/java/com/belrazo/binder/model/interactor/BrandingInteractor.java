package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.EntityBase;

public interface BrandingInteractor {
    /**
     * Source indexes run from 0 to 19, one per source. Each *_FEATURE flag below equals 1 <<
     * index, so desktop (index 4) is 0x10.
     */
    int ADD_PAGE_FROM_NEW_PAGE = 0;
    int ADD_PAGE_FROM_GALLERY = 1;
    int ADD_PAGE_FROM_CAMERA = 2;
    int ADD_PAGE_FROM_WEB_NOTE = 3;
    int ADD_PAGE_FROM_DESKTOP = 4;
    int ADD_PAGE_FROM_BINDER_PAGE = 5;
    int ADD_PAGE_FROM_ICLOUD_DRIVE = 6;
    int ADD_PAGE_FROM_MORE = 7;
    int ADD_PAGE_FROM_BOX = 8;
    int ADD_PAGE_FROM_DROPBOX = 9;
    int ADD_PAGE_FROM_EVERNOTE = 10;
    int ADD_PAGE_FROM_GOOGLE_DRIVE = 11;
    int ADD_PAGE_FROM_WEB_DAV = 12;
    int ADD_PAGE_FROM_WEB_CLIP = 13;
    int ADD_PAGE_FROM_LOCATION = 14;
    int ADD_PAGE_FROM_ONEDRIVE = 15;
    int ADD_PAGE_FROM_CLIP = 16;
    int ADD_PAGE_FROM_LOCAL_CONTACT = 17;
    int ADD_PAGE_FROM_LOCAL_SD = 18;
    int ADD_PAGE_FROM_SCAN = 19;

    /**
     * Mask of bits 0 to 19, the union of all twenty feature flags. Allowing only gallery and
     * camera gives 0x2 | 0x4 = 0x6, and a flag is on when (mask & flag) != 0.
     */
    int ADD_PAGE_FROM_ALL_FEATURES = 0x000FFFFF;
    int ADD_PAGE_FROM_NEW_PAGE_FEATURE = 0x00000001; // New page
    int ADD_PAGE_FROM_GALLERY_FEATURE = 0x00000002; // Photo gallery
    int ADD_PAGE_FROM_CAMERA_FEATURE = 0x00000004; // Camera
    int ADD_PAGE_FROM_WEB_NOTE_FEATURE = 0x00000008; // Web note
    /**
     * Declared before DESKTOP but still bit 5, matching index 5. Declaration order has no effect
     * on the values.
     */
    int ADD_PAGE_FROM_BINDER_PAGE_FEATURE = 0x00000020; // Binder page
    int ADD_PAGE_FROM_DESKTOP_FEATURE = 0x00000010; // Desktop
    int ADD_PAGE_FROM_ICLOUD_DRIVE_FEATURE = 0x00000040; // iCloud drive
    int ADD_PAGE_FROM_BOX_FEATURE = 0x00000100; // Box
    int ADD_PAGE_FROM_DROPBOX_FEATURE = 0x00000200; // Dropbox
    int ADD_PAGE_FROM_EVERNOTE_FEATURE = 0x00000400; // Evernote
    int ADD_PAGE_FROM_GOOGLE_DRIVE_FEATURE = 0x00000800; // Google drive
    int ADD_PAGE_FROM_WEB_DAV_FEATURE = 0x00001000; // WebDav
    int ADD_PAGE_FROM_WEB_CLIP_FEATURE = 0x00002000; // Web Clip
    int ADD_PAGE_FROM_LOCATION_FEATURE = 0x00004000; // Location
    int ADD_PAGE_FROM_ONEDRIVE_FEATURE = 0x00008000; // OneDrive
    int ADD_PAGE_FROM_CLIP_FEATURE = 0x00010000; // Audio/Video capture
    int ADD_PAGE_FROM_LOCAL_CONTACT_FEATURE = 0x00020000; // Contacts
    int ADD_PAGE_FROM_LOCAL_SD_FEATURE = 0x00040000; // Local SD
    int ADD_PAGE_FROM_SCAN_FEATURE = 0x00080000; // Scanner
    /**
     * Declared last, yet it is bit 7 (index 7) and is covered by ADD_PAGE_FROM_ALL_FEATURES.
     */
    int ADD_PAGE_FROM_MORE_FEATURE = 0x00000080; // More

    /**
     * The string values, not the constant names, are the keys. For example, ENABLE_MEET_VOIP is
     * "Show_Meet_Audio" and BRAND_NAME is "OrgConfig_BrandName".
     */
    String START_MEET_FROM_BINDER = "Start_Meet_From_Binder";
    String ALLOW_COPY_MOVE_TO_ANOTHER_BINDER = "Allow_CopyMove_AnotherBinder";
    String HAS_JOIN_BEFORE_HOST = "Allow_Join_Before_Host";
    String ENABLE_MEET_VOIP = "Show_Meet_Audio";
    String ENABLE_MEET_TELEPHONY = "Enable_Meet_Telephony";
    // true/false: show the Mute/Unmute button; true/false: show telephony dial dialog

    String SHOW_NOTE_WATERMARK = "Show_Note_Watermark";
    String NOTE_WATERMARK_IMAGE = "Note_Watermark_Image";
    String SHOW_MEET_VIDEO = "Show_Meet_Video"; // true/false: show the Video button;
    String SHOW_MEET_SHARE_SCREEN = "Show_Meet_Share_Screen"; // true/false: show the Share button;
    String SHOW_MEET_REMOTE_CONTROL = "Show_Meet_Remote_Control"; // true/false: Turn On/Off Show
    // Remote Control Meet.
    String SHOW_MEET_NOW = "Show_Meet_Now"; // true/false: Turn On/Off Meet Now from Binder
    String SHOW_SCHEDULE_MEET = "Show_Schedule_Meet"; // true/false: Turn On/Off Schedule Meet
    String SHOW_ADD_FILE = "Show_Add_File"; // true/false: Turn On/Off Add File to Binder
    String SHOW_SHARE = "Show_Share"; // true/false: Turn On/Off Share Binder
    String SHOW_TODO = "Show_Todo"; // true/false: Turn On/Off Todo
    String SHOW_NEW_BINDER = "Show_New_Binder"; // true/false: Turn On/Off New Binder

    String SHOW_BINDER_NAME = "Show_Binder_Name"; // true/false: Turn On/Off Binder Name in Settings
    String SHOW_BINDER_OPTIONS = "Show_Binder_Options"; // true/false: Turn On/Off Binder Options
    String ORGCONFIG_DOWNLOADLINK_ANDROID = "OrgConfig_DownloadLink_Android"; // bBrandingUrl (Link
    // following br/pr/en_US)
    String SHOW_BINDER_EMAIL_ADDRESS = "Show_Binder_Email_Address"; // true/false: Turn On/Off
    // Binder Email Address in Settings
    String BRAND_NAME = "OrgConfig_BrandName"; // true/false: show/hide company name in Invitation
    String JSON_ANDROID_ADD_FILE_OPTIONS = "JSON_Android_Add_File_Options";
    String ENABLE_QRCODE = "Enable_QRCode";
    String DISABLE_AUTO_JOIN_MEET_AUDIO = "Disable_Auto_Join_Meet_Audio";
    String SHOW_PRESENCE_INDICATOR = "Show_Presence_Indicator";
    String SHOW_APP_REVIEW = "Show_App_Review";
    String SHOW_SEND_FEEDBACK = "Show_Send_Feedback";

    /**
     * In BrandingInteractorImpl this drops the cached org tags, so the next getTagValue reads them
     * again.
     */
    void cleanup();

    /**
     * Judge if there is any branding information.
     *
     * @return <li><b>true</b> There is brand information. Otherwise, false.
     */
    boolean hasBranding();

    /**
     * Works on "branding_main_logo_path". The rect, square and power-by variants each use their
     * own property key.
     */
    @Deprecated
    void downloadMainLogo(final EntityBase.OnDownloadListener downloadListener);

    void downloadWhiteRectMainLogo(final EntityBase.OnDownloadListener downloadListener);

    void downloadWhiteSquareMainLogo(final EntityBase.OnDownloadListener downloadListener);

    void downloadColoredRectMainLogo(final EntityBase.OnDownloadListener downloadListener);

    void downloadColoredSquareMainLogo(final EntityBase.OnDownloadListener downloadListener);

    void downloadColorPowerByLogo(final EntityBase.OnDownloadListener downloadListener);

    void downloadWhitePowerByLogo(final EntityBase.OnDownloadListener downloadListener);

    /**
     * get "Hide logo" switch
     *
     * @return <li><b>true</b> hide the logo . otherwise show the logo
     */
    boolean isHideBelrazoLogo();

    @Deprecated
    String getMainLogoPath();

    String getWhiteRectMainLogo();

    String getWhiteSquareMainLogo();

    String getColoredRectMainLogo();

    String getColoredSquareMainLogo();

    String getColorPowerByLogo();

    String getWhitePowerByLogo();

    /**
     * Returns the value already held for the org without sending a request.
     * getDefaultBrandingCoverPath requests and downloads it.
     */
    String getBrandingBinderCoverPath();

    /**
     * from org properties to get the branding binder cover path
     * 
     * @param downloadListener
     *            The download listener to get the data.
     */
    void getDefaultBrandingCoverPath(final EntityBase.OnDownloadListener downloadListener);

    /**
     * from org properties to get the branding clip watermark path
     * 
     * @param downloadListener
     *            The download listener to get the data.
     */
    void downloadBrandingClipWaterMarkPath(final EntityBase.OnDownloadListener downloadListener);

    /**
     * Synchronous counterpart of downloadBrandingClipWaterMarkPath, reading the same property key.
     */
    String getBrandingClipWaterMarkPath();

    /**
     * Get org tag's value
     *
     * @param tagKey
     *            The key of org tag
     * @param defaultValue
     *            The default int value.
     *
     * @return The int value. If not found, return defaultValue
     */
    int getTagValue(String tagKey, int defaultValue);

    /**
     * Get org tag's value
     *
     * @param tagKey
     *            The key of org tag
     * @param defaultValue
     *            The default String value.
     *
     * @return The string value. If not found, return defaultValue
     */
    String getTagValue(String tagKey, String defaultValue);
}
