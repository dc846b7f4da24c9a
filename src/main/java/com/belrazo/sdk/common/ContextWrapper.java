/*
 * Wraps an activity's incoming base context in an MXContextWrapper bound to that activity, then
 * passes it through Restring.wrapContext and returns that result.
 */
package com.belrazo.sdk.common;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.ice.restring.hotfix.Restring;
import com.belrazo.binder.ui.base.MXContextWrapper;

public class ContextWrapper {

    public static android.content.ContextWrapper wrap(Context newBase, AppCompatActivity activityContext) {
        Context context = new MXContextWrapper(newBase, activityContext);
        return Restring.wrapContext(context);
    }

}
