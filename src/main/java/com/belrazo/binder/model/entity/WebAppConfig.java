package com.belrazo.binder.model.entity;

/**
 * Holds a web app's client id, id, name and universal flag, all set once in the constructor; the
 * class has no setters, so these values do not change afterward.
 */
public class WebAppConfig {

    private String webAppClientId;
    private String webAppId;
    private String webAppName;

    private boolean universal;

    public WebAppConfig(String cId, String id, String name, boolean isUniversal) {
        super();

        webAppClientId = cId;
        webAppId = id;
        webAppName = name;
        universal = isUniversal;
    }

    public String getWebAppClientId() {
        return webAppClientId;
    }

    public String getWebAppId() {
        return webAppId;
    }

    public String getWebAppName() {
        return webAppName;
    }

    public boolean isUniversal() {
        return universal;
    }

    @Override
    public String toString() {
        // Prints all four fields, which makes it useful for logs.
        StringBuilder sb = new StringBuilder();
        sb.append("WebAppConfig{");
        sb.append("webAppClientId='").append(webAppClientId).append('\'');
        sb.append(", webAppId='").append(webAppId).append('\'');
        sb.append(", webAppName='").append(webAppName).append('\'');
        sb.append(", isUniversal=").append(universal);
        sb.append('}');
        return sb.toString();
    }
}
