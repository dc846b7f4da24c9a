package com.belrazo.internalsdk.core;

/**
 * {@hide}
 */
final public class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 0x7f13069d;

        private string() {
        }
    }
}
