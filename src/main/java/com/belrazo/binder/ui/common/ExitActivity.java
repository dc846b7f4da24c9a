/*
 * Clears the app's task and shows nothing: the activity is started in a fresh task and at once
 * finishes and removes that task.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Ends the app's task: started on top of it with the task cleared, it finishes and removes the
 * task from the recent tasks.
 */
public class ExitActivity extends Activity {

    public static void exitAndClearFromRecentTasks(Context context) {
        Intent intent = new Intent(context, ExitActivity.class);
        // CLEAR_TASK with NEW_TASK drops every activity already in the task, and NO_ANIMATION
        // hides the brief start.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAndRemoveTask();
    }
}
