package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * Stack activity for the e-sign screens (signature and initials, signer choice).
 */
public class MXSignActivity extends MXStackActivity {
}
