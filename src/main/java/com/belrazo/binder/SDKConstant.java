/*
 * Public string constants for a URI scheme name, an email domain and a board site base URL.
 */
package com.belrazo.binder;

public class SDKConstant {
    public static final String scheme = "belrazo";
    public static final String BINDER_EMAIL_DOMAIN = "binder.example";
    public static final String BOARD_DOMAIN_URL = "https://www.board.example";
}
