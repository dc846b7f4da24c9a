package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * Stack activity for drawing a signature or initials; the drawn file comes back as the result.
 */
public class SignatureActivity extends MXStackActivity {
}
