/*
 * After the base onCreate, resizes the stack activity's window so it is anchored to the bottom,
 * full width and half the screen height.
 */
package com.belrazo.binder.ui.flow;

import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.AndroidUtils;

/**
 * Stack activity that shows a flow's details (Navigator.navigateToHalfFlow) in the lower half of
 * the screen, over the screen that opened it.
 */
public class HalfFlowDetailActivity extends MXStackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Index 1 is the screen height.
        lp.height = AndroidUtils.getWidthAndHeight(this)[1] / 2;
        // The edited attributes take effect once handed back here; for example, a 1920-pixel-high
        // screen gives a 960-pixel window, and integer division turns 1921 into 960 as well.
        window.setAttributes(lp);
    }
}
