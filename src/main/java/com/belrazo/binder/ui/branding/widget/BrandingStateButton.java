/*
 * Builds a button whose background and text colour follow the organisation branding held by
 * OrgBranding. Three filled styles each make a StateListDrawable from a shape resource tinted with
 * one branding colour, and a see-through copy of it for the pressed state. Two border styles and
 * deactivate() set a fixed drawable resource instead. The filled drawable is built on the first
 * filled-style call, cached in stateDrawable, and reused by every later filled-style call on the
 * same instance, whichever style it is.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.mepsdk.R;

public class BrandingStateButton extends AppCompatButton {
    /**
     * Built lazily by whichever of setBrandingFgStyle, setMeetStyle or setNormalStyle runs first,
     * then reused. deactivate() and the border styles replace the background but leave this field
     * set.
     */
    private StateListDrawable stateDrawable;

    /**
     * Loads the shape twice and mutates each copy so that setColor and setAlpha change only that
     * copy, not the drawable state shared with other users of the resource. Pressed gets alpha 150
     * of 255, about 59% opacity.
     */
    private StateListDrawable createForegroundStateDrawable(int nDrawableId) {
        GradientDrawable normalDrawable = (GradientDrawable) getResources().getDrawable(nDrawableId).mutate();
        normalDrawable.setColor(OrgBranding.getInstance().getBrandingForegroundColor());

        GradientDrawable pressedDrawable = (GradientDrawable) getResources().getDrawable(nDrawableId).mutate();
        pressedDrawable.setColor(OrgBranding.getInstance().getBrandingForegroundColor());
        pressedDrawable.setAlpha(150);

        StateListDrawable stateListDrawable =  new StateListDrawable();
        // StateListDrawable uses the first entry that matches, so pressed+enabled must come before
        // enabled-only. Reversed, a pressed button would match the enabled-only entry and never
        // look pressed. A disabled button matches neither entry.
        stateListDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressedDrawable);
        stateListDrawable.addState(new int[] { android.R.attr.state_enabled }, normalDrawable);
        return stateListDrawable;
    }

    /**
     * Same construction as createForegroundStateDrawable, tinted with the chat-action colour.
     */
    private StateListDrawable createChatActionStateDrawable(int nDrawableId) {
        GradientDrawable normalDrawable = (GradientDrawable) getResources().getDrawable(nDrawableId).mutate();
        normalDrawable.setColor(OrgBranding.getInstance().getChatActionColor());

        GradientDrawable pressedDrawable = (GradientDrawable) getResources().getDrawable(nDrawableId).mutate();
        pressedDrawable.setColor(OrgBranding.getInstance().getChatActionColor());
        pressedDrawable.setAlpha(150);

        StateListDrawable stateListDrawable =  new StateListDrawable();
        stateListDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressedDrawable);
        stateListDrawable.addState(new int[] { android.R.attr.state_enabled }, normalDrawable);
        return stateListDrawable;
    }

    /**
     * Same construction again, tinted with the main branding colour.
     */
    private StateListDrawable createBrandingStateDrawable(int nDrawableId) {
        GradientDrawable normalDrawable = (GradientDrawable) getResources().getDrawable(nDrawableId).mutate();
        normalDrawable.setColor(OrgBranding.getInstance().getBrandingColor());

        GradientDrawable pressedDrawable = (GradientDrawable) getResources().getDrawable(nDrawableId).mutate();
        pressedDrawable.setColor(OrgBranding.getInstance().getBrandingColor());
        pressedDrawable.setAlpha(150);

        StateListDrawable stateListDrawable =  new StateListDrawable();
        stateListDrawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressedDrawable);
        stateListDrawable.addState(new int[] { android.R.attr.state_enabled }, normalDrawable);
        return stateListDrawable;
    }

    /**
     * Constructs a new button view.
     *
     * @param context context
     */
    public BrandingStateButton(Context context) {
        super(context);
    }

    public void activate() {
        setMeetStyle();
    }

    public void deactivate() {
        // Uses a fixed secondary look instead of branding colours; a later activate() brings back
        // the cached filled drawable.
        setTextColor(getResources().getColor(R.color.mxCommon2));
        setBackgroundResource(R.drawable.stateful_secondary_button);
    }

    /**
     * Constructs a new button view.
     *
     * @param context context
     * @param attrs   attrs
     */
    public BrandingStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Constructs a new button view.
     *
     * @param context      context
     * @param attrs        attrs
     * @param defStyleAttr def style
     */
    public BrandingStateButton(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setBrandingFgBorderStyle() {
        setTextColor(OrgBranding.getInstance().getBrandingForegroundColor());
        // Border styles use an untinted drawable resource; only the text takes the branding
        // colour.
        super.setBackgroundResource( R.drawable.bg_white_border_button_normal );
    }

    public void setBrandingFgStyle() {
        setTextColor(OrgBranding.getInstance().getBrandingColor());
        // Only builds when nothing is cached. If another filled style ran first, its drawable and
        // colour are reused here.
        if (stateDrawable == null) {
            stateDrawable = createForegroundStateDrawable(R.drawable.bg_primary_button_normal);
        }
        super.setBackgroundDrawable(stateDrawable);
    }

    public void setMeetStyle() {
        setTextColor(OrgBranding.getInstance().getMeetForegroundColor());
        // The chat-action drawable is created here only if no filled style has run yet on this
        // button.
        if (stateDrawable == null) {
            stateDrawable = createChatActionStateDrawable(R.drawable.bg_meet_button_normal);
        }
        super.setBackgroundDrawable(stateDrawable);
    }

    public void setNormalBorderStyle() {
        setTextColor(OrgBranding.getInstance().getBrandingColor());
        super.setBackgroundResource( R.drawable.bg_primary_border_button_normal );
    }

    public void setNormalStyle() {
        setTextColor(OrgBranding.getInstance().getBrandingForegroundColor());
        if (stateDrawable == null) {
            stateDrawable = createBrandingStateDrawable(R.drawable.bg_primary_button_normal);
        }
        super.setBackgroundDrawable(stateDrawable);
    }
}
