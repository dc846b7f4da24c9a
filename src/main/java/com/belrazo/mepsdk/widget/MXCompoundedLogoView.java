/*
 * Shows a group's logo image or, when the group has no usable logo path, its brand name as text.
 * showLogo stores the sizing and color flags, applies gravity and clears any earlier tint, then
 * asks the group manager to refresh the group for a host. Success and error both reach
 * applyGroupLogo; on error it uses the manager's current group object. applyGroupLogo picks a logo
 * path and hands the full URL to loadLogo, whose Glide target sizes the view when the bitmap
 * arrives. That target reads fixedSize and useColorLogo as they are at arrival time, not as they
 * were when the load started. The constructors run initView first, because every other method uses
 * the two child views it looks up.
 */
package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingAdaptionSizeTextView;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.MEPClientInternal;
import com.belrazo.mepsdk.R;

public class MXCompoundedLogoView extends ConstraintLayout {
    private BrandingAdaptionSizeTextView brandNameView;
    private ImageView logoView;
    /**
     * Read in the Glide callback, so a later showLogo call that changes it also changes how a
     * still-pending bitmap is sized.
     */
    private boolean fixedSize = false;

    /**
     * Chooses the color logo variant, and decides whether the loaded bitmap gets the padded
     * background from styleLogoView.
     */
    private boolean useColorLogo = true;

    /**
     * Paddings in dp, written only in the bitmap callback; they widen the size box computed there
     * and are read by styleLogoView, so they are set before that call.
     */
    private int horizontalPaddingDp = 0;
    private int verticalPaddingDp = 0;

    public MXCompoundedLogoView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Only the LEFT bits are tested, so START (which carries those bits) also matches, while RIGHT
     * (5 & 3 = 1) does not; a bias of 0 pins the logo to the start side of its constraints. Other
     * gravities keep whatever bias the view already had.
     */
    private void setLogoGravity(int gravity) {
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            LayoutParams lp = (LayoutParams) logoView.getLayoutParams();
            lp.horizontalBias = 0f;
            logoView.setLayoutParams(lp);
        }
    }

    private void setTextGravity(int gravity) {
        brandNameView.setGravity(gravity);
    }

    /**
     * An empty or null host falls back to the SDK's base domain before the group refresh.
     */
    public void showLogo(final int gravity, final boolean fixedSize, boolean useColorLogo, String host) {
        this.fixedSize = fixedSize;
        this.useColorLogo = useColorLogo;
        if (TextUtils.isEmpty(host)) {
            host = MEPClientInternal.getBaseDomain();
        }
        // With fixed size the logo is capped at 263x64 dp, and adjustViewBounds keeps its aspect
        // ratio inside that cap; otherwise loadLogo sets the size once the bitmap is known.
        if (fixedSize) {
            logoView.setMaxWidth(UIDevice.dip2px(getContext(), 263));
            logoView.setMaxHeight(UIDevice.dip2px(getContext(), 64));
            logoView.setAdjustViewBounds(true);
        }
        setTextGravity(gravity);
        setLogoGravity(gravity);
        // Clears the whitening filter that an earlier call may have set, since applyGroupLogo sets
        // a filter only in its dark-mode branch.
        logoView.setColorFilter(null);
        MEPCoreManager.getInstance().getGroupManager().refreshMockGroup(host, new Interactor.Callback<GroupObject>() {
            @Override
            public void onCompleted(GroupObject groupObject) {
                applyGroupLogo(groupObject, gravity);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                applyGroupLogo(MEPCoreManager.getInstance().getGroupManager().getGroupObject(), gravity);
            }
        });
    }

    /**
     * Picks the logo in a fixed order: left gravity takes the left-aligned logo whatever the color
     * flag is; else the color flag takes the color logo; else on Android Q and later in dark mode
     * the white logo is used and tinted; otherwise the color logo. An empty path switches to the
     * brand-name text.
     */
    private void applyGroupLogo(GroupObject groupObject, int gravity) {
        String logo = null;
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            logo = groupObject.getMainColorRectLogoLeft();
        } else if (useColorLogo) {
            logo = groupObject.getMainColorRectLogo();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(getContext())) {
                logo = groupObject.getMainWhiteRectLogo();
                // LightingColorFilter computes each channel as c*0 + 255, so every pixel turns
                // white while its alpha, and thus the logo's shape, is kept.
                ColorFilter colorFilter = new LightingColorFilter(0xFF000000, 0xFFFFFFFF);
                logoView.setColorFilter(colorFilter);
            } else {
                logo = groupObject.getMainColorRectLogo();
            }
        }
        if (!TextUtils.isEmpty(logo)) {
            logoView.setVisibility(VISIBLE);
            brandNameView.setVisibility(GONE);
            // The path is appended to the domain URL by plain concatenation; no separator is
            // inserted between them.
            loadLogo(Uri.parse(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getDomainUrl() + logo));
        } else {
            logoView.setVisibility(GONE);
            brandNameView.setVisibility(VISIBLE);
            brandNameView.setText(groupObject.getBrandNameOrName());
        }
    }

    public MXCompoundedLogoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MXCompoundedLogoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Both listener methods return false, so Glide goes on with its normal handling and the target
     * below does all the view work.
     */
    private void loadLogo(Uri uri) {
        Glide.with(this).asBitmap().load(uri)
            .listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            })
            .into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (useColorLogo) {
                        horizontalPaddingDp = 16;
                        verticalPaddingDp = 10;
                        styleLogoView(logoView);
                    } else {
                        horizontalPaddingDp = 0;
                        verticalPaddingDp = 0;
                    }
                    if (fixedSize) {
                        logoView.setImageBitmap(resource);
                    } else {
                        // Worked example, color logo: the box is 229 + 2*16 = 261 dp wide and 28 +
                        // 2*10 = 48 dp tall; without the color logo it is 229 by 28 dp.
                        int w = resource.getWidth();
                        int h = resource.getHeight();
                        int maxWidth = UIDevice.dip2px(getContext(), 229 + horizontalPaddingDp * 2);
                        int height = UIDevice.dip2px(getContext(), 28 + verticalPaddingDp * 2);
                        // A bitmap of exactly 453x174 pixels gets a different box: 151 + 32 = 183
                        // dp wide and 58 + 20 = 78 dp tall with the color logo.
                        if (w == 453 && h == 174) {
                            maxWidth = UIDevice.dip2px(getContext(), 151 + horizontalPaddingDp * 2);
                            height = UIDevice.dip2px(getContext(), 58 + verticalPaddingDp * 2);
                        }
                        LayoutParams lp = (LayoutParams) logoView.getLayoutParams();
                        lp.height = height;
                        logoView.setLayoutParams(lp);
                        logoView.setMaxWidth(maxWidth);
                        logoView.setImageBitmap(resource);
                    }
                }
            });
    }

    private void initView(Context context) {
        // Inflating with this view as the parent attaches the layout's views as children, so the
        // id lookups below search inside this view.
        LayoutInflater.from(context).inflate(R.layout.partial_compounded_logo_view, this);
        logoView = findViewById(R.id.iv_logo);
        brandNameView = findViewById(R.id.tv_brand_name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Keeps the system's force-dark pass from recoloring the logo; dark-mode handling is
            // done in applyGroupLogo instead.
            logoView.setForceDarkAllowed(false);
        }
    }

    /**
     * Cropping to padding draws the bitmap only inside the padded area, so the background drawable
     * shows as a frame around it.
     */
    private void styleLogoView(ImageView logoView) {
        logoView.setCropToPadding(true);
        Context context = logoView.getContext();
        int p = UIDevice.dip2px(context, horizontalPaddingDp);
        int vp = UIDevice.dip2px(context, verticalPaddingDp);
        logoView.setPadding(p, vp, p, vp);
        logoView.setBackgroundResource(R.drawable.logo_view_bg);
        logoView.setAdjustViewBounds(true);
    }
}
