/*
 * Subclass of MXAvatarImageView that changes only setAvatarPicture, passing its url and initials
 * unchanged to the inherited setCircleAvatarPicture2x.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round avatar of a meeting participant.
 */
public class MXRosterAvatarView extends MXAvatarImageView {

    public MXRosterAvatarView(Context context) {
        super(context);
    }

    public MXRosterAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param avatarUrl the participant's picture, or a name-initial picture for guests
     * @param initials  the participant's initials
     */
    @Override
    public void setAvatarPicture(String avatarUrl, String initials) {
        setCircleAvatarPicture2x(avatarUrl, initials);
    }
}
