/*
 * A plain holder with no checks: setters keep values as given. Until set, the key and organization
 * are null and ignoreBadCert is false, so a config left untouched does not accept a bad
 * certificate.
 */
package com.belrazo.sdk;

/**
 * Certificate settings used when linking to a server: the public key (PEM) and organization the
 * server certificate must match, and whether a bad certificate is accepted.
 */
public class LinkConfig {
    private String certPublicKey;
    private String certOrganization;
    private boolean ignoreBadCert;

    public String getCertPublicKey() {
        return certPublicKey;
    }

    public void setCertPublicKey(String certPublicKey) {
        this.certPublicKey = certPublicKey;
    }

    public String getCertOrganization() {
        return certOrganization;
    }

    public void setCertOrganization(String certOrganization) {
        this.certOrganization = certOrganization;
    }

    public boolean isIgnoreBadCert() {
        return ignoreBadCert;
    }

    public void setIgnoreBadCert(boolean ignoreBadCert) {
        this.ignoreBadCert = ignoreBadCert;
    }
}
