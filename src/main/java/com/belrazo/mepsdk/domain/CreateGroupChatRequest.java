/*
 * Holds the name and optional invitees for CreateGroupChat. The setters return this so a request
 * can be built in one chained expression. Leaving members null makes CreateGroupChat skip the
 * invite step.
 */
package com.belrazo.mepsdk.domain;

import com.belrazo.binder.model.vo.InviteesVO;

public class CreateGroupChatRequest {
    private String name;
    private InviteesVO members;

    public InviteesVO getMembers() {
        return members;
    }

    public String getName() {
        return name;
    }

    public CreateGroupChatRequest setMembers(InviteesVO members) {
        this.members = members;
        return this;
    }

    public CreateGroupChatRequest setName(String name) {
        this.name = name;
        return this;
    }
}
