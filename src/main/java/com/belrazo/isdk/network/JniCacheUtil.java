/*
 * Passes a key and a string unchanged to CryptoUtil's HMAC helper and returns its result.
 */
package com.belrazo.isdk.network;

import com.belrazo.isdk.util.CryptoUtil;

public class JniCacheUtil {

    public static String hmac_sha256_base64(String b64_key, String str) {
        return CryptoUtil.hmac_sha256_base64(b64_key, str);
    }
}
