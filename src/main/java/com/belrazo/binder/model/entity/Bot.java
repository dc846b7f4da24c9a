/*
 * Holds a bot's name and resource url and resolves its picture by asking the profile interactor to
 * read the url as an app resource, keeping the result in pictureUrl. setUrl starts that read, and
 * each getPictureUrl call starts another read and returns the value currently held.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;

import ext.org.apache.commons.lang3.StringUtils;

public class Bot extends EntityBase {

    private String name;

    private String url;

    private String pictureUrl;

    public String getName() {
        return name;
    }

    /**
     * Returns pictureUrl as it stands when the call returns; a read whose callback runs later only
     * changes what the next call sees, and an error leaves the old value.
     */
    public String getPictureUrl() {
        if (!StringUtils.isEmpty(url)) {
            MyProfileInteractorImpl.getInstance().readAppResource(url, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String downloadField) {
                    pictureUrl = downloadField;
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
        return pictureUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
        // The picture's read starts here, so a later getPictureUrl finds its answer instead of null.
        getPictureUrl();
    }

    @Override
    public String toString() {
        return new StringBuffer("Bot{").append("mName='").append(name).append('\'')
                .append(", mUrl='").append(url).append('\'').append('}').toString();
    }

}
