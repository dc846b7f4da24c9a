/*
 * Tints an image with a colour filter chosen from its activated, enabled and dark-mode state.
 * Colours come from XML attributes or setters, falling back to OrgBranding filters. initAttributes
 * runs once from each constructor to read the three colours and the chat-action flag, build
 * filters from them, and decide on force-dark. drawableStateChanged then picks and applies a
 * filter on every state change.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.mepsdk.R;

public class BrandingStateImageView extends AppCompatImageView {
    /**
     * LightingColorFilter(mul, add) multiplies each pixel's RGB by mul and then adds add. A black
     * mul zeroes RGB, so every visible pixel becomes exactly the grey while keeping its own alpha;
     * a half-transparent pixel ends up as half-transparent grey.
     */
    private ColorFilter darkEnabledFilter = new LightingColorFilter(0xFF000000, ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.mxGrey04));
    private ColorFilter darkDisabledFilter = new LightingColorFilter(0xFF000000, ContextCompat.getColor(ApplicationDelegate.getContext(), R.color.mxGrey60));
    private ColorFilter defaultColorFilter = null;
    private ColorFilter activateColorFilter = null;
    private ColorFilter disableColorFilter = null;

    /**
     * When false, drawableStateChanged leaves the current filter alone.
     */
    private boolean colorFilterEnabled = true;
    private boolean forceDarkAllowedAttr = false;
    /**
     * Chooses the chat-action filter over the branding filter for the activated state when no
     * activate colour is set.
     */
    private boolean useChatActionColor = false;

    public BrandingStateImageView(Context context) {
        super( context );
        initAttributes(context, null,0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        Resources.Theme theme = context.getTheme();
        TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.BrandingStateImageView,
                defStyleAttr, 0);
        // getIndexCount counts only the attributes actually supplied, so any colour that is not
        // given stays 0.
        int indexCount = typedArray.getIndexCount();

        int defaultColor = 0;
        int activateColor = 0;
        int disableColor = 0;

        for (int i = 0; i < indexCount; ++i) {
            int index = typedArray.getIndex(i);
            if (index == R.styleable.BrandingStateImageView_defaultColor) {
                defaultColor = typedArray.getColor(index, 0);
            } else if (index == R.styleable.BrandingStateImageView_activateColor) {
                activateColor = typedArray.getColor(index, 0);
            } else if (index == R.styleable.BrandingStateImageView_disableColor) {
                disableColor = typedArray.getColor(index, 0);
            } else if (index == R.styleable.BrandingStateImageView_chatActionColor) {
                useChatActionColor = typedArray.getBoolean(index, false);
            }
        }

        // attrs is null when the view is created from code
        if (attrs != null) {
            // forceDarkAllowed is a platform attribute outside this view's styleable, so it is
            // read from the raw attribute set by its resource id.
            int attrCount = attrs.getAttributeCount();
            for (int i = 0; i < attrCount; i++) {
                int resId = attrs.getAttributeNameResource(i);
                switch (resId) {
                    case android.R.attr.forceDarkAllowed:
                        forceDarkAllowedAttr = attrs.getAttributeBooleanValue(i, false);
                        break;
                    default:
                        break;
                }
            }
        }

        // The values have already been copied into locals and fields, so the array can be released
        // before the filters are built.
        typedArray.recycle();

        // A colour of 0 counts as "not given", so an attribute set to fully transparent black is
        // ignored and the branding fallback is used.
        if (defaultColor != 0) {
            defaultColorFilter = new LightingColorFilter(0xFF000000, defaultColor);
        }
        if (activateColor != 0) {
            activateColorFilter = new LightingColorFilter(0xFF000000, activateColor);
        }
        if (disableColor != 0) {
            disableColorFilter = new LightingColorFilter(0xFF000000, disableColor);
        }

        // Unless the layout sets forceDarkAllowed to true, API 29+ is kept from auto-darkening
        // this view, because the filters below already handle dark mode.
        if(Build.VERSION.SDK_INT >= 29 && !forceDarkAllowedAttr) {
            setForceDarkAllowed(false);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only the enabled and disabled fallbacks change in dark mode, to fixed greys. Activated
        // behaves the same in both branches.
        if(Build.VERSION.SDK_INT >= 29 && AndroidUtils.isDarkMode(getContext())) {
            if (colorFilterEnabled) {
                // Activated wins over enabled. An activated, disabled view still gets the activate
                // or branding filter.
                if (super.isActivated()) {
                    super.setColorFilter(activateColorFilter != null ? activateColorFilter : useChatActionColor ?
                            OrgBranding.getInstance().getChatActionColorFilter() : OrgBranding.getInstance().getBrandingColorFilter());
                } else if (super.isEnabled()) {
                    super.setColorFilter(defaultColorFilter != null ? defaultColorFilter : darkEnabledFilter);
                } else {
                    super.setColorFilter(disableColorFilter != null ? disableColorFilter : darkDisabledFilter);
                }
            }
        } else {
            if (colorFilterEnabled) {
                if (super.isActivated()) {
                    super.setColorFilter(activateColorFilter != null ? activateColorFilter : useChatActionColor ?
                            OrgBranding.getInstance().getChatActionColorFilter() : OrgBranding.getInstance().getBrandingColorFilter());
                } else if (super.isEnabled()) {
                    super.setColorFilter(defaultColorFilter != null ? defaultColorFilter : OrgBranding.getInstance().getDefaultColorFilter());
                } else {
                    super.setColorFilter(disableColorFilter != null ? disableColorFilter : OrgBranding.getInstance().getDisabledColorFilter());
                }
            }
        }
    }

    /**
     * The three setters only store a filter; it is applied at the next drawable-state change.
     */
    public void setActivateDefaultColor(final int color) {
        activateColorFilter = new LightingColorFilter(0xFF000000, color);
    }

    public void setDefaultColor(final int color) {
        defaultColorFilter = new LightingColorFilter(0xFF000000, color);
    }

    public void setDisableDefaultColor(final int color) {
        disableColorFilter = new LightingColorFilter(0xFF000000, color);
    }

    public void setEnableColorFilter(final boolean enable) {
        // Turning filtering off clears the tint at once. Turning it on again waits for the next
        // state change before a filter is set.
        colorFilterEnabled = enable;
        if (!colorFilterEnabled) {
            super.setColorFilter(null);
        }
    }

    public BrandingStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs,0);
    }

    public BrandingStateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }
}
