/*
 * Copies a BinderTag's name and value once at construction; changes made to the tag later are not
 * reflected here.
 */
package com.belrazo.mepsdk.data;

import com.belrazo.binder.model.entity.BinderTag;

public class MEPChatTag {

    private String name;
    private String value;

    public MEPChatTag(BinderTag binderTag) {
        this.name = binderTag.getName();
        this.value = binderTag.getValue();
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
