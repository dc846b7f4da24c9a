/*
 * Shows a user avatar as an AvatarView with an optional initials label and a presence indicator,
 * all inflated from one layout into this frame. The picture setters hide the initials and hand the
 * image to MXImageLoader, or to Glide for raw bytes, passing a default avatar resource where one
 * is given. Each measure pass forces the avatar to a square sized from the padded frame.
 * setOnlineType then sizes and places the indicator from the frame's measured size.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.mepsdk.R;

public class MXAvatarImageView extends FrameLayout {

    public static final int SHAPE_CIRCLE = 0;
    public static final int SHAPE_ROUNDED_RECT = 1;
    public static final int AVATAR_BORDER_COLOR_WHITE = 0xFFFFFFFF;
    public static final int AVATAR_BORDER_COLOR_GRAY = 0xFFDDDDDD;

    private AvatarView avatarView;
    protected ImageView mIndicatorView;
    private TextView initialsView;

    private int shapeType = SHAPE_CIRCLE;

    public MXAvatarImageView(Context context) {
        this(context, null);
        if (Build.VERSION.SDK_INT >= 29 && AndroidUtils.isDarkMode(getContext())) {
            setForceDarkAllowed(false);
        }
    }

    public MXAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }


    /**
     * Must run before any setter or measure pass, since they all use the three views found here.
     */
    private void initViews(Context context, AttributeSet attrs) {
        // On API 29 and later in dark mode, opting this view out of force dark stops the system
        // from recoloring the avatar.
        if (Build.VERSION.SDK_INT >= 29 && AndroidUtils.isDarkMode(getContext())) {
            setForceDarkAllowed(false);
        }
        LayoutInflater.from(context).inflate(R.layout.partial_chat_user_avatar, this);

        avatarView = (AvatarView) findViewById(R.id.imageview_avatar);
        mIndicatorView = (ImageView) findViewById(R.id.iv_avatar_indicator);
        initialsView = (TextView) findViewById(R.id.tv_avatar_initials);
    }

    private void loadCircleAvatarPicture(String picUrl, String original, int resId, boolean mirror) {

        initialsView.setVisibility(View.GONE);
        avatarView.setCircle(true);
        // An empty URL is passed on as null, leaving resId as the only image source for the
        // loader. The circle flag is set before the load starts.
        if (TextUtils.isEmpty(picUrl)) {
            MXImageLoader.loadCircleAvatar(avatarView, resId, (String) null);

        } else {
            MXImageLoader.loadCircleAvatar(avatarView, resId, picUrl);

        }
        avatarView.setVisibility(View.VISIBLE);

    }

    private void loadAvatarPicture(String picUrl, String original, int resId, boolean mirror) {
        initialsView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(picUrl)) {
            MXImageLoader.loadAvatar(avatarView, resId, (String) null);

        } else {
            MXImageLoader.loadAvatar(avatarView, resId, picUrl);
        }
        avatarView.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Padding is taken twice from the left and top sides. For example, a 100 by 80 frame with
        // padding 5 gives 90 by 70, and the avatar becomes 70 by 70. When the padded height is 0,
        // the padded width is kept.
        int avatarWidth = getMeasuredWidth();
        int avatarHeight = getMeasuredHeight();
        // FIXME: remove next magical padding and add to settings
        avatarWidth = avatarWidth - getPaddingLeft() * 2;
        avatarHeight = avatarHeight - getPaddingTop() * 2;
        int min = Math.min(avatarWidth, avatarHeight);
        // set to a square size
        if (avatarHeight != 0) {
            avatarWidth = min;
        }

        // Both specs use the width, so the avatar is measured square.
        avatarView.measure(MeasureSpec.makeMeasureSpec(avatarWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(avatarWidth, MeasureSpec.EXACTLY));
        setOnlineType();
    }

    /**
     * The initials label and the drawable can be visible together. Empty initials hide the label.
     */
    public void setAvatarDrawable(Drawable avatarDrawable, String initials) {
        setInitials(initials);
        avatarView.setImageDrawable(avatarDrawable);
        avatarView.setVisibility(View.VISIBLE);
    }

    public void setAvatarPicture(String avatarUrl, String thumbUrl) {
        loadAvatarPicture(avatarUrl, thumbUrl, R.drawable.user_default_avatar2, false);
    }

    public void setAvatarPicture2x(String avatarUrl, String thumbUrl) {
        loadAvatarPicture(avatarUrl, thumbUrl, R.drawable.user_default_avatar2, false);
    }

    public void setAvatarPictureResource(int resId) {
        initialsView.setVisibility(View.GONE);
        MXImageLoader.loadAvatar(avatarView, null, resId);
        avatarView.setVisibility(View.VISIBLE);
    }

    public void setAvatarPicture(String avatarUrl) {
        // An empty URL leaves the current image in place and only makes the avatar visible.
        if (!TextUtils.isEmpty(avatarUrl)) {
            if (avatarView != null) {
                MXImageLoader.loadAvatar(avatarView, null, avatarUrl);
            }
        }
        avatarView.setVisibility(View.VISIBLE);
    }

    public void setBorder(int value, int color) {
        avatarView.setBorderColor(color);
    }

    public void setBorderWidth(int borderWidth) {
    }

    public void setCornerRadius(int value) {
    }


    public void setCircleAvatarPicture2x(String picUrl, String original) {
        loadCircleAvatarPicture(picUrl, original, R.drawable.user_default_avatar2, false);
    }

    @Override
    public void setEnabled(boolean enabled) {

        super.setEnabled(enabled);
        if (avatarView != null) {
            avatarView.setEnabled(enabled);
            // A disabled avatar is drawn at half opacity. The indicator is only disabled, not
            // faded.
            avatarView.setAlpha(enabled ? 1f : 0.5f);
        }
        if (mIndicatorView != null) {
            mIndicatorView.setEnabled(enabled);
        }
    }

    /**
     * Loads from an in-memory byte array and always circle-crops, whatever the shape type.
     */
    public void setImageByte(byte[] avatarBin, String viewName) {
        if (avatarView != null) {
            Glide.with(avatarView.getContext())
                    .load(avatarBin)
                    .apply(RequestOptions.circleCropTransform())
                    .into(avatarView);
        }
    }

    public void setIndicatorColorFilter(ColorFilter cf) {
        mIndicatorView.setColorFilter(cf);
    }

    public void setIndicatorImageResource(int resId) {
        mIndicatorView.setImageResource(resId);
    }

    public void setInitialsTextColor(int color) {
        initialsView.setTextColor(color);
    }

    private void setInitials(String initials) {
        if (!TextUtils.isEmpty(initials)) {
            initialsView.setVisibility(View.VISIBLE);
            initialsView.setText(initials);
        } else {
            initialsView.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the indicator from the smaller measured side and sets right and bottom margins toward
     * the 45 degree point on a circle of radius halfSize, less half the indicator width. For size
     * 100: halfSize is 50 and indicatorSize is (int)(50 - 40 * 0.7071) = 21. Offset is (int)35.36
     * = 35, and with a measured indicator width of 20 each margin is 50 - 35 - 10 = 5. The width
     * used is the one from the measure pass just run, before the new params apply.
     */
    protected void setOnlineType() {
        int width = super.getMeasuredWidth();
        int height = super.getMeasuredHeight();
        int size = Math.min(width, height);
        if (mIndicatorView != null) {
            int halfSize = size / 2;
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mIndicatorView.getLayoutParams();
            int indicatorSize = (int) (0.5F * size - 0.4F * size * Math.sin(Math.PI / 4));
            lp.height = lp.width = indicatorSize;
            int offset = (int) (halfSize * Math.cos(Math.PI / 4));
            int marginright = halfSize - offset - mIndicatorView.getMeasuredWidth() / 2;
            offset = (int) (halfSize * Math.sin(Math.PI / 4));
            int marginbottom = halfSize - offset - mIndicatorView.getMeasuredWidth() / 2;
            lp.setMargins(0, 0, marginright, marginbottom);
        }
    }

    public void setShapeType(int shapeType) {
        // Asks for a new measure only when the shape value actually changes, reusing the last
        // measured size as exact specs.
        boolean same = this.shapeType != shapeType;
        this.shapeType = shapeType;
        if (same) {
            int w = this.getMeasuredWidth();
            int h = this.getMeasuredHeight();
            super.measure(
                    MeasureSpec.makeMeasureSpec(w,
                            MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h,
                            MeasureSpec.EXACTLY));
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden indicator takes no space in the frame.
     */
    public void showPresence(boolean visible) {
        if (mIndicatorView != null) {
            mIndicatorView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
