/*
 * Hosts a stack of fragments in the layout_stack container, starting from a primary fragment whose
 * class name and arguments come from intent extras. Back presses go first to the top fragment if
 * it implements IBackPressedListener, then pop the back stack or finish. Touch events are passed
 * to registered MxTouchListener objects, and when the args bundle asks for it, a tap outside a
 * focused ClearFocusInterface view hides the soft keyboard. A fullscreen intent extra on tablets
 * switches the theme before creation.
 */
package com.belrazo.binder.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.widget.ClearFocusInterface;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;

public class MXStackActivity extends MXActivity {
    public static final String EXTRA_PRIMARY_FRAGMENT_ARGS = "primary_fragment_args";
    public static final String EXTRA_PRIMARY_FRAGMENT_CLAZZ = "primary_fragment_clazz";
    public static final String EXTRA_NEED_CLEAR_FOCUS_FOR_EDITTEXT = "extra_need_clear_focus_for_edittext";
    public static final String EXTRA_FORCE_FULLSCREEN = "force_fullscreen";
    public static final String TAG_PRIMARY_FRAGMENT = "fragment_tag_primary";

    private ArrayList<MxTouchListener> touchListeners = new ArrayList<>();

    /**
     * Unlike the fullscreen flag, this flag is read from inside the primary fragment's args
     * bundle, not from the top-level intent extras; a missing intent or bundle yields false.
     */
    private boolean isNeedClearFocusForEditText() {
        Intent intent = getIntent();
        if (intent != null) {
            final Bundle args = intent.getBundleExtra(EXTRA_PRIMARY_FRAGMENT_ARGS);
            if (args != null) {
                return args.getBoolean(EXTRA_NEED_CLEAR_FOCUS_FOR_EDITTEXT, false);
            }
        }
        return false;
    }

    protected boolean isFullScreen() {
        Intent intent = getIntent();
        return (intent != null && intent.getBooleanExtra(EXTRA_FORCE_FULLSCREEN, false));
    }

    @Override
    protected boolean isNeedSetStatusBarColor() {
        return super.isNeedSetStatusBarColor();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate and setContentView for the theme to affect the
        // inflated views.
        if(isFullScreen() && AndroidUtils.isTablet(this)) {
            setTheme(R.style.MXAppTheme);
        }

        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        setContentView(mRootView = getLayoutInflater().inflate(R.layout.activity_stack, null));
        mViewStub = (ViewStub)findViewById(R.id.view_stub);

        // Runs after setContentView so the layout_stack container exists when the primary fragment
        // is added.
        addPrimaryFragmentToStack(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onSystemBackStackChanged() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.layout_stack);
        if (fragment instanceof IBackStackChangedListener) {
            ((IBackStackChangedListener) fragment).onBackStackChanged();
        }
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getTopFragment();
        if (fragment instanceof IBackPressedListener) {
            // A listener returning true consumes the back press, and nothing else is done.
            if (((IBackPressedListener) fragment).onBack()) {
                return;
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            int count =  fragmentManager.getBackStackEntryCount();
            // With two entries, for example the primary plus one pushed fragment, this pops back
            // to the primary; with one or zero entries the activity finishes.
            if (count > 1) {
                fragmentManager.popBackStackImmediate();
            } else {
                finish();
                // On tablets the exit transition animation is turned off.
                if(AndroidUtils.isTablet(this))
                    overridePendingTransition(0,0);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every listener sees each event first; their return values are ignored, so they cannot
        // consume it.
        for (MxTouchListener l : touchListeners) {
            l.onTouchEvent(event);
        }

        if (isNeedClearFocusForEditText()){
            // Only ACTION_DOWN triggers the keyboard check; other actions skip the superclass
            // dispatch and go to the window first, then to onTouchEvent if nothing handled them.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                View view = getCurrentFocus();
                if (isShouldHideInput(view, event)) {
                    AndroidUtils.hideSoftKeyboard(MXStackActivity.this, view);
                }
                return super.dispatchTouchEvent(event);
            }else {
                // Other events go straight to the window, falling back to onTouchEvent
                if (getWindow().superDispatchTouchEvent(event)) {
                    return true;
                }
                return onTouchEvent(event);
            }
        }else {
            return super.dispatchTouchEvent(event);
        }
    }


    /**
     * Compares the touch against the focused view's bounds in window coordinates with strict
     * inequalities. Example: a view at (100, 200) sized 300 by 50 spans x 100 to 400 and y 200 to
     * 250; a touch at (150, 220) is inside and returns false, while (100, 220) on the left edge
     * counts as outside. Outside touches make the view give up focus, and it stays focusable in
     * touch mode so a later tap can focus it again.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof ClearFocusInterface)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0],
                    top = leftTop[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // Touch is inside the focused view
                return false;
            } else {
                v.setFocusable(false);
                v.setFocusableInTouchMode(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Duplicates are allowed, and remove drops one occurrence per call. Adding or removing from
     * inside onTouchEvent during dispatch would change the list while it is being iterated and
     * throw ConcurrentModificationException.
     */
    public void registerMxTouchListener(MxTouchListener listener) {
        touchListeners.add(listener);
    }

    public void unRegisterMxTouchListener(MxTouchListener listener) {
        touchListeners.remove(listener);
    }

    protected void addPrimaryFragmentToStack(@Nullable Bundle savedInstanceState) {
        // Adds the fragment only on a fresh start, because after recreation the fragment manager
        // restores the stack itself. An empty or missing class name adds nothing.
        if (savedInstanceState == null) {
            Intent intent = getIntent();

            if (intent != null) {
                String clazz = intent.getStringExtra(EXTRA_PRIMARY_FRAGMENT_CLAZZ);
                Bundle args = intent.getBundleExtra(EXTRA_PRIMARY_FRAGMENT_ARGS);
                if (!TextUtils.isEmpty(clazz)) {
                    Fragment fragment = Fragment.instantiate(this, clazz, args);
                    this.push(fragment, TAG_PRIMARY_FRAGMENT);
                }
            }

        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentUtil.findFragmentByTag(fragmentManager, TAG_PRIMARY_FRAGMENT);
        }
    }

    protected Fragment getTopFragment() {
        return findFragmentById(R.id.layout_stack);
    }

    public interface MxTouchListener {
        boolean onTouchEvent(MotionEvent ev);
    }

    /**
     * Calls pop count minus one times; for example, with 4 entries it pops 3, leaving the first
     * entry.
     */
    public void showRootView() {
        int count =  getSupportFragmentManager().getBackStackEntryCount();
        if (count > 1) {
            for (int i = 1; i < count; i++)
                pop();
        }
    }

}
