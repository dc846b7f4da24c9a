/*
 * Turns a list of selected contacts into an InviteesVO that groups invitee identifiers by kind:
 * user ids, unique ids and team ids.
 */
package com.belrazo.mepsdk.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.vo.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class ConverterUtil {
    private ConverterUtil() {
    }

    /**
     * Convert to InviteesVO by contact list
     *
     * @param models The selected item list of {@link ContactInfo}
     * @return {@link InviteesVO}
     */
    public static InviteesVO toInviteesVO(List<ContactInfo> models){
        // A null list yields null, while an empty list, or one with no usable entries, yields an
        // InviteesVO whose three lists all stay null, because each list is created only when its
        // first id arrives.
        if(models!=null){
            InviteesVO inviteesVO = new InviteesVO();
            // Entries whose user object is neither a UserObject nor a UserTeam are skipped, and
            // repeated ids are kept as they appear.
            for(ContactInfo model:models){
                Object obj = model.getUserObject();
                if(obj instanceof UserObject){
                    UserObject userObject = (UserObject) obj;
                    // The current user is never added. For other users the userId wins and the
                    // uniqueId is used only when the userId is empty, so each user contributes at
                    // most one id; a user with userId "u1" and uniqueId "x" adds just "u1" to
                    // userIds.
                    if(!userObject.isMyself()){
                        // only add userId for user
                        if(!TextUtils.isEmpty(userObject.getUserId())){
                            // add userId
                            if(inviteesVO.getUserIds()==null){
                                inviteesVO.setUserIds(new ArrayList<String>());
                            }
                            inviteesVO.getUserIds().add(userObject.getUserId());
                        }else if(!TextUtils.isEmpty(userObject.getUniqueId())){
                            // add uniqueId
                            if(inviteesVO.getUniqueIds()==null){
                                inviteesVO.setUniqueIds(new ArrayList<String>());
                            }
                            inviteesVO.getUniqueIds().add(userObject.getUniqueId());
                        }
                    }
                }else if(obj instanceof UserTeam){
                    UserTeam userTeam = (UserTeam) obj;
                    // Teams with an empty team id are skipped.
                    if(!TextUtils.isEmpty(userTeam.getTeamId())){
                        // add teamId
                        if(inviteesVO.getTeamIds()==null){
                            inviteesVO.setTeamIds(new ArrayList<String>());
                        }
                        inviteesVO.getTeamIds().add(userTeam.getTeamId());
                    }
                }
            }
            return inviteesVO;
        }
        return null;
    }
}
