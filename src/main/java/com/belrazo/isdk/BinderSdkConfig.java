/*
 * Groups all startup settings into one mutable object with public fields: app name and paths,
 * server endpoints, language, multi-account support, and nested certificate and proxy settings.
 */
package com.belrazo.isdk;

/**
 * Settings the native core is created with (MxBinderSdk.init).
 */
public class BinderSdkConfig {
    public String appName;
    public String cachePath;
    public String nativeLibraryDir;
    public String domainUrl;
    public String domainWss;
    public String domainEmail;
    public String language;
    public boolean enableMultipleAccountSupport;
    public BinderSdkCertConfig certConfig;
    /**
     * A separate flag from proxyConfig; toString prints both.
     */
    public boolean hasProxy;
    public BinderSdkProxyConfig proxyConfig;

    public BinderSdkConfig() {
    }

    public String toString() {
        // The nested configs print through their own toString, which leave out the certificate and
        // the proxy password; a null nested config prints as null.
        return "BinderSdkConfig={[appName=" + appName + "] [cachePath=" + cachePath + "] [nativeLibraryDir="
                + nativeLibraryDir + "] [domainUrl=" + domainUrl + "] [domainWss=" + domainWss
                + "] [domainEmail=" + domainEmail + "] [language=" + language
                + "] [enableMultipleAccountSupport=" + enableMultipleAccountSupport + "] [certConfig="
                + certConfig + "] [hasProxy=" + hasProxy + "] [proxyConfig=" + proxyConfig + "]}";
    }
}
