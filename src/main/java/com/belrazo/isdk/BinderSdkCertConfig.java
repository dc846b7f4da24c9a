/*
 * Plain mutable holder of certificate options; the fields are public and stay false or null until
 * a caller sets them.
 */
package com.belrazo.isdk;

/**
 * Certificate settings handed to the native core: whether a bad server certificate is accepted,
 * and the pinned certificate (PEM) with its organization.
 */
public class BinderSdkCertConfig {
    public boolean ignorBadCert;
    public String certOrgnization;
    public String sslPemstring;

    public BinderSdkCertConfig() {
    }

    /**
     * The certificate itself is left out.
     */
    public String toString() {
        // Organization and flag only, so the output can go into logs.
        return "BinderSdkCertConfig={[ignorBadCert=" + ignorBadCert + "] [certOrgnization=" + certOrgnization + "]}";
    }
}
