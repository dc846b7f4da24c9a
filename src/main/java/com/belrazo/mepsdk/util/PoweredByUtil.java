/*
 * Shows and links the "powered by" logo. Each showPoweredLogo path ends in loadLogo, which loads a
 * URL or file path through Glide and uses a bundled white or grey drawable as the error image. The
 * first overload uses the branding logo URL if one is known, and otherwise downloads the logo. The
 * second fetches a group object, by domain when one is given, and joins its logo path onto that
 * domain. openUrlByBrowser opens a view intent to the group's logo link, or to a URL from a string
 * resource when that link is not wanted or is empty.
 */
package com.belrazo.mepsdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

public class PoweredByUtil {
    public static final String TAG = "PoweredByUtil";

    private static void loadLogo(ImageView imageView, Context context, String url) {
        int logoDrawable;
        boolean isNightMode = AndroidUtils.isDarkMode(context);
        // The white variant is used only for dark mode on Android Q and later, the same rule
        // NoUnderLineClickSpan uses for its colours.
        boolean isLogoWhite = isNightMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if (isLogoWhite) {
            logoDrawable = R.drawable.powered_by_belrazo_white;
        } else {
            logoDrawable = R.drawable.powered_by_belrazo_grey;
        }
        // The bundled drawable is the error image, shown when the load fails; centerInside scales
        // the image down to fit the view without cropping it.
        RequestOptions options = RequestOptions
                .diskCacheStrategyOf(DiskCacheStrategy.AUTOMATIC)
                        .error(logoDrawable).centerInside();
        Glide.with(context).load(url).apply(options).into(imageView);
    }

    public static void openUrlByBrowser(Context context, boolean poweredByLogoUrl) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            String url = getPoweredByUrl(context, poweredByLogoUrl);
            // Because getPoweredByUrl falls back to a string resource, this check skips the launch
            // only if that resource is empty too.
            if(!TextUtils.isEmpty(url)) {
                Uri logoUrl = Uri.parse(url);
                intent.setData(logoUrl);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "browser not found or url error");
        }
    }

    private static String getPoweredByUrl(Context context, boolean poweredByLogoUrl) {
        // When poweredByLogoUrl is false, the group is not queried and the string resource is
        // always used.
        String url = poweredByLogoUrl ? MEPCoreManager.getInstance().getGroupManager().getGroupObject().getBelrazoLogoUrl() : "";
        if (com.belrazo.isdk.util.TextUtils.isEmpty(url)) {
            url = ApplicationDelegate.getString(R.string.belrazo_logo_url);
        }
        return url;
    }

    public static void showPoweredLogo(final ImageView imageView, final Context context) {
        String whiteLogoUrl = Branding.getInstance().getWhitePowerByLogo();
        // No branding URL is known yet, so the logo is downloaded; on success the local file path,
        // not a URL, is handed to Glide.
        if (TextUtils.isEmpty(whiteLogoUrl)) {
            Branding.getInstance().downloadWhitePowerByLogo(new EntityBase.OnDownloadListener() {
                @Override
                public void onProgressUpdate(String url, long offset, long total) {

                }

                @Override
                public void onComplete(String url, String filepath) {
                    loadLogo(imageView, context, filepath);
                }

                @Override
                public void onError(String url, int code, String msg) {
                    // A failed download passes an empty URL, leaving the ImageView to loadLogo's
                    // bundled error drawable.
                    loadLogo(imageView, context, "");
                }
            });
        } else {
            loadLogo(imageView, context, whiteLogoUrl);
        }
    }

    public static void showPoweredLogo(final ImageView imageView, final Context context, final String domain) {
        Interactor.Callback<GroupObject> callback = new Interactor.Callback<GroupObject>() {

            @Override
            public void onCompleted(GroupObject group) {
                String logoUrl = group.getWhiteLogoBelrazoPowerby();
                if (TextUtils.isEmpty(logoUrl)) {
                    loadLogo(imageView, context, "");
                } else {
                    String url = "https://" + domain + logoUrl;
                    loadLogo(imageView, context, url);
                }
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                loadLogo(imageView, context, "");
            }
        };
        // An empty domain uses the retrieveMockGroup overload that takes no domain; both overloads
        // report to the same callback.
        if (TextUtils.isEmpty(domain)) {
            MEPCoreManager.getInstance().getGroupManager().retrieveMockGroup(callback);
        } else {
            MEPCoreManager.getInstance().getGroupManager().retrieveMockGroup(domain, callback);
        }
    }
}
