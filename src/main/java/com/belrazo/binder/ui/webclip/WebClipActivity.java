package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * Stack activity that hosts the web clip browser (Navigator's WEB_CLIP_ACTIVITY).
 */
public class WebClipActivity extends MXStackActivity {
}
