/*
 * Base activity for the SDK's screens. It refuses to run before the SDK is initialized, and it
 * applies the locale and a resource-wrapping context. It also sets window flags and orientation,
 * and hosts a fragment stack in R.id.layout_stack through the push and pop overloads. The
 * mIsPaused flag is shared by showDialog and pop: while the activity is paused, dialogs are queued
 * and a pop is deferred, and onResume replays both before registering this activity as the top
 * activity. A last-active-time local broadcast is sent on touch-up, create, resume, and once more
 * if the app is still in the background 5 seconds after a pause.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.LocaleManager;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;
import com.radaee.pdf.Global;

import java.util.ArrayList;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

/**
 * Implements the alert dialog click callbacks with empty defaults, except that a positive click on
 * a permission rationale dialog is routed to the permission helper.
 */
public abstract class MXActivity extends BaseActivity implements MvpView, AlertDialogFragment.OnClickListener {
    private static final String TAG = MXActivity.class.getSimpleName();

    /**
     * Set to true at the very start of onPause and false at the very start of onResume; showDialog
     * and pop read it to decide whether to act now or defer.
     */
    protected boolean mIsPaused;
    /**
     * Records that pop was requested while paused; several pops while paused collapse into one,
     * because onResume calls popBackStack once and then clears the flag.
     */
    protected boolean mIsPop;
    /**
     * Subclasses assign this; the only use here is releasing its drawables in onDestroy.
     */
    protected View mRootView;
    protected ViewStub mViewStub;

    /**
     * Dialog ids are offsets from this base, so ALERT_DLG_ID is 100, ALERT_ACTION_DLG_ID is 101
     * and INPUT_DLG_ID is 102.
     */
    public static final int FRAMEWORK_DLG_BASE = 100;
    public static final int ALERT_DLG_ID = FRAMEWORK_DLG_BASE + 0;
    public static final int ALERT_ACTION_DLG_ID = FRAMEWORK_DLG_BASE + 1;
    public static final int INPUT_DLG_ID = FRAMEWORK_DLG_BASE + 2;

    public static final int RUNNING = 1000;
    public static final int PAUSED = 1001;
    public static final int DESTROYED = 1002;

    //intent extras for dialog
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TITLE_RES_ID = "titleResId";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_RAW_DATA = "data";
    public static final String EXTRA_HIDE_NEGIATIVE = "negativeHidden";
    public static final String EXTRA_FINISH_ACTIVITY = "finishActivity";

    /**
     * 5 * 1000 = 5000 milliseconds, the delay before the post-pause background check runs.
     */
    private static final int TIMEFORCHECKBACKGROUND = 5 *1000;
    /**
     * Created in the constructor with no looper argument, so it posts to the looper of the
     * constructing thread.
     */
    private Handler mHandler;

    /**
     * Dialogs requested while paused, kept in request order; duplicates with the same tag are all
     * kept and all shown on resume. The initial capacity of 3 only sizes the list, which grows as
     * needed.
     */
    private List<PendingDialog> mShowingDialogs;

    /**
     * Bound to this activity; it receives permission results and positive clicks on rationale
     * dialogs forwarded from the overrides below.
     */
    protected final PermissionHelper<MXActivity> mPermissionHelper = PermissionHelper.newInstance(this);

    static {
        // Runs once when the class is first loaded, before any instance exists; onCreate still
        // checks isInitialized and finishes if initialization did not take effect.
        ApplicationDelegate.getInstance().initInternalSDK();
    }

    public MXActivity(){
        super();
        mHandler = new Handler();
        mShowingDialogs = new ArrayList<PendingDialog>(3);
    }

    /**
     * With addToBackStack, the dialog is shown through a transaction that adds an unnamed back
     * stack entry, so Back pops and dismisses it; otherwise DialogFragment.show commits its own
     * transaction with no back stack entry.
     */
    private void internalShowDialog(DialogFragment dialog, String tag, boolean addToBackStack) {
        if (addToBackStack) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.addToBackStack(null);
            dialog.show(ft, tag);
        } else {
            dialog.show(getSupportFragmentManager(), tag);
        }
    }

    /**
     * Holds the arguments of one deferred showDialog call until onResume replays it.
     */
    private class PendingDialog {
        DialogFragment dialog;
        boolean addToBackStack;
        String tag;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied first and then wrapped, so the MXContextWrapper (and its
        // MXResources) sees the localized configuration.
        Context context = LocaleManager.setLocale(newBase);
        Context wrappedContext = MXContextWrapper.wrap(context, this);
        super.attachBaseContext(wrappedContext);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the end of a gesture counts as activity, so a tap or swipe sends one broadcast
        // rather than one per move event.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            startMonitor();
        }
        return super.dispatchTouchEvent(ev);
    }

    protected Fragment findFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    protected Fragment findFragmentByTag(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Override to change the status bar color applied by both setContentView overloads.
     */
    protected int getTargetStatusBarColor() {
        return OrgBranding.getInstance().getBrandingColor();
    }

    /**
     * Only affects phones: when false, phones are locked to portrait in onCreate.
     */
    protected boolean isAutoRotate() {
        return false;
    }

    @Override
    public void hideProgress() {
        MXProgressHUD.dismiss();
    }

    /**
     * If stack only contain one fragment, it must be the root view
     */
    public boolean isRootView() {
        // Every push adds a back stack entry, so a count of 1 means only the first pushed fragment
        // is on the stack; 0 means nothing has been pushed.
        return this.getSupportFragmentManager().getBackStackEntryCount() <= 1;
    }

    /**
     * check whether a class is top of the stack
     */
    public boolean isTopView(Class<? extends Fragment> clazz) {
        // Looks only at the fragment currently shown in R.id.layout_stack; isInstance also matches
        // subclasses of clazz.
        Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        if (fragment != null && clazz.isInstance(fragment)) {
            return true;
        }
        return false;
    }

    @Override
    public void onClickNeutral(AlertDialogFragment dialog) {

    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        // Uses a prefix match, so suffixed tags such as a rationale tag plus an id are forwarded
        // too; null or empty tags are skipped. The fragment base classes require an exact match
        // instead.
        if (!TextUtils.isEmpty(tag) && tag.startsWith("permission_rationale_dialog")) {
            mPermissionHelper.onPositiveButtonClicked();
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an initialized SDK the activity finishes and skips all setup below; the
        // isFinishing check avoids a second finish call. Subclass code after super.onCreate still
        // runs, so it may need to check isFinishing itself.
        if (ApplicationDelegate.isInitialized() == false && isFinishing() == false) {
            finish();
            return;
        }

        // The native PDF engine is initialized once per created activity, and only when its
        // feature flag is on.
        if(Flaggr.getInstance().isEnabled(R.bool.enable_native_pdf)) {
            Global.debug_mode = false;
            Global.Init(this);
        }

        // FLAG_SECURE blocks screenshots and screen recording of this window whenever the
        // screenshot flag is off.
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_screenshot)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Registered here and removed in onDestroy; it forwards every back stack change to
        // onSystemBackStackChanged.
        super.getSupportFragmentManager().addOnBackStackChangedListener(mBackStackChangedListener);

        // A phone without auto-rotate is locked to portrait, and a tablet is unlocked. A phone
        // with auto-rotate, or a device that is neither, keeps whatever orientation it already
        // had.
        if (AndroidUtils.isPhone(this) && !isAutoRotate())
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else if (AndroidUtils.isTablet(this))
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        startMonitor();

        // change navigation bar color to black in dark mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(this)) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }
    }

    /**
     * No-op hook called on each fragment back stack change; override to react to pushes and pops.
     */
    protected void onSystemBackStackChanged() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases drawables held by the subclass's root view once the activity is gone.
        AndroidUtils.unbindDrawables(mRootView);

        // Matches the registration in onCreate, so the listener does not outlive this activity.
        getSupportFragmentManager().removeOnBackStackChangedListener(mBackStackChangedListener);
        MXProgressHUD.destroy(this);

        Log.i(TAG, "startMonitor mHandler.removeCallbacks(mRunnable)");
    }

    @Override
    protected void onPause() {
        // Set before super.onPause, so any showDialog or pop called from pause callbacks is
        // already deferred.
        mIsPaused = true;

        super.onPause();
        // Cleared here and set again at the end of onResume, so a paused activity is never
        // reported as top.
        ApplicationDelegate.setTopActivity(null);

        // After 5000 ms, if the whole app has gone to the background, one more last-active-time
        // broadcast is sent. The anonymous Runnable keeps a reference to this activity until it
        // runs.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AndroidUtils.isAppInBackground()) {
                    Log.i(TAG, "isAppInBackground == true");
                    startMonitor();
                }
            }
        }, TIMEFORCHECKBACKGROUND);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // Cleared before super.onResume, so showDialog calls made during resume callbacks are
        // shown at once instead of being queued.
        mIsPaused = false;

        super.onResume();

        // Replays the queued dialogs in request order and then empties the queue, so each deferred
        // dialog is shown exactly once.
        if (mShowingDialogs != null) {
            for (PendingDialog dialog : mShowingDialogs) {
                internalShowDialog(dialog.dialog, dialog.tag, dialog.addToBackStack);
            }
            mShowingDialogs.clear();
        }

        // Performs the one deferred pop that was requested while paused.
        if (mIsPop) {
            mIsPop = false;
            this.getSupportFragmentManager().popBackStack();
        }

        // Registered only after the deferred dialogs and the pop have been issued.
        ApplicationDelegate.setTopActivity(this);

        startMonitor();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Only sends the ACTION_UPDATE_LAST_ACTIVE_TIME local broadcast; whatever tracks activity
     * listens for it. It is called from touch-up, onCreate, onResume and the delayed background
     * check.
     */
    private void startMonitor() {
        Intent intent = new Intent();
        intent.setAction(SdkIntent.ACTION_UPDATE_LAST_ACTIVE_TIME);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Popping after the state has been saved throws IllegalStateException, so while paused the pop
     * is only recorded and onResume performs it.
     */
    public void pop() {
        if (!mIsPaused) {
            mIsPop = false;

            getSupportFragmentManager().popBackStack();
        } else {
            mIsPop = true;
        }
    }

    /**
     * All public push overloads end in one of the two private push methods, defaulting the
     * container to R.id.layout_stack and the tag to null.
     */
    public void push(Class<? extends Fragment> fragmentClazz) {
        push(fragmentClazz, null);
    }

    public void push(Class<? extends Fragment> fragmentClazz, Bundle arguments) {
        // Fragment.instantiate builds the fragment through its public no-arg constructor and
        // attaches the arguments; null arguments are allowed.
        Fragment fragment = Fragment.instantiate(this, fragmentClazz.getName(), arguments);
        push(fragment);
    }

    public void push(Fragment frag) {
        push(frag, null);
    }

    public void push(Fragment frag, String tag) {
        push(frag, tag, R.id.layout_stack);
    }

    public void push(Fragment frag, int enterAnimate, int popExitAnimate, String tag) {
        push(frag, enterAnimate, popExitAnimate, tag, R.id.layout_stack);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // The status bar color is applied each time content is set, unless isNeedSetStatusBarColor
        // returns false.
        if(isNeedSetStatusBarColor()) {
            //set target status bar color
            StatusBarCompat.setStatusBarColor(this, getTargetStatusBarColor());
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

        if(isNeedSetStatusBarColor()) {
            //set target status bar color
            StatusBarCompat.setStatusBarColor(this, getTargetStatusBarColor());
        }
    }

    /**
     * Override to return false to leave the status bar color as the theme sets it.
     */
    protected boolean isNeedSetStatusBarColor() {
        return true;
    }

    public void push(Class<? extends Fragment> fragmentClazz, int container) {
        push(fragmentClazz, null, container);
    }

    public void push(Class<? extends Fragment> fragmentClazz, Bundle arguments, int container) {
        Fragment fragment = Fragment.instantiate(this, fragmentClazz.getName(), arguments);
        push(fragment, container);
    }

    public void push(Fragment frag, int container) {
        push(frag, null, container);
    }

    /**
     * A null fragment is ignored. The fragment is added rather than replaced, so earlier fragments
     * stay in the container underneath. The tag names both the fragment and the back stack entry:
     * push(frag, "a") can be found with findFragmentByTag("a"). commit is asynchronous and throws
     * if called after state is saved.
     */
    private void push(Fragment frag, String tag, int container) {
        if (frag == null) {
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(container, frag, tag);
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        ft.addToBackStack(tag);
        ft.commit();
    }

    private void push(Fragment frag, int enterAnimate, int popExitAnimate, String tag, int container) {
        if (frag == null) {
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // The four arguments are enter, exit, popEnter and popExit; the zeros mean the uncovered
        // fragment is not animated, so only the new fragment's entry and its pop exit animate.
        ft.setCustomAnimations(enterAnimate, 0, 0, popExitAnimate);
        ft.add(container, frag, tag);
        ft.addToBackStack(tag);
        ft.commit();
    }

    /**
     * Shows the dialog without a back stack entry.
     */
    public void showDialog(DialogFragment dialog, String tag) {
        Log.i(TAG, "showDialog(), tag={}, mIsPaused={}", tag, mIsPaused);
        showDialog(dialog, tag, false);
    }

    @Override
    public void showError(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgress() {
        MXProgressHUD.show(this);
    }

    /**
     * While paused, the request is queued and replayed in onResume; otherwise it is shown at once.
     * Unlike the fragment bases, repeated tags are not merged.
     */
    public void showDialog(DialogFragment dialog, String tag, boolean addToBackStack) {
        Log.i(TAG, "showDialog(), tag={}, mIsPaused={}, addToBackStack={}", tag, mIsPaused, addToBackStack);
        if (mIsPaused) {
            PendingDialog dlg = new PendingDialog();
            dlg.dialog = dialog;
            dlg.addToBackStack = addToBackStack;
            dlg.tag = tag;
            mShowingDialogs.add(dlg);
        } else {
            internalShowDialog(dialog, tag, addToBackStack);
        }
    }

    /**
     * Created by the field initializer before the constructor body runs, so it already exists when
     * onCreate registers it.
     */
    private FragmentManager.OnBackStackChangedListener mBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            onSystemBackStackChanged();
        }
    };

    public interface IBackStackChangedListener {
        void onBackStackChanged();
    }

    public interface IBackPressedListener {
        boolean onBack();
    }

    public interface IMenuPressedListener {
        boolean onMenu();
    }

}
