/*
 * Context wrapper installed by MXActivity.attachBaseContext. It passes the wrapped context through
 * Restring.wrapContext and serves resources through an MXResources built lazily on the first
 * getResources call.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

import com.ice.restring.hotfix.Restring;

public class MXContextWrapper extends ContextWrapper {

    private Resources mResources;
    private AppCompatActivity mActivity;

    public static ContextWrapper wrap(Context base, AppCompatActivity activity) {
        return Restring.wrapContext(new MXContextWrapper(base, activity));
    }

    public MXContextWrapper(Context base, AppCompatActivity activity) {
        super(base);
        WebViewResourceHelper.addChromeResourceIfNeeded(base);
        mActivity = activity;
    }

    @Override
    public Context createConfigurationContext(Configuration overrideConfiguration) {
        // Wraps the derived context again, so configuration contexts keep the same resource
        // wrapping.
        return wrap(super.createConfigurationContext(overrideConfiguration), mActivity);
    }

    @Override
    public Resources getResources() {
        // Built once and cached, so every later call returns the same MXResources instance.
        if (mResources == null) {
            mResources = new MXResources(super.getResources());
        }
        return mResources;
    }
}
