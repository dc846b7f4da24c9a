/*
 * Renders avatars into this layout by inflating one of several layouts chosen by a cover mode.
 * readAttributes runs in each constructor: it reads the mode and the declared layout_height in dp,
 * and walks the context chain to find the hosting Activity. bindChildren replaces both the stored
 * child list and all views, then dispatches on the mode: 200 gives a flat row of up to three
 * avatars, 300 a flat row of up to two, and any other value a card grid of up to four.
 * bindSingleChild reuses an already inflated single-avatar layout when it finds one. Child holds
 * one image source plus optional text and background, and loads them with Glide. Every bind or
 * load returns early without a live Activity.
 */
package com.belrazo.mepsdk.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.card.MaterialCardView;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.mepsdk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This ViewGroup displays one or several avatar images, either as a card or as a flat row.
 */
public class MXCoverView extends ConstraintLayout {

    /**
     * Heights in dp, compared with coverHeightDp to choose corner radius and margin size.
     */
    public static final int VIEW_HEIGHT_48 = 48;
    public static final int VIEW_HEIGHT_84 = 84;
    public static final int VIEW_HEIGHT_68 = 68;
    public static final int VIEW_HEIGHT_38 = 38;

    /**
     * Corner radii in dp; 6 is used only for inbox avatars.
     */
    public static final int VIEW_RADIUS_12 = 12;
    public static final int VIEW_RADIUS_8 = 8;
    public static final int VIEW_RADIUS_6 = 6;
    public static final int VIEW_RADIUS_4 = 4;

    /**
     * One-entry attribute array used to read android:layout_height straight from the XML
     * attributes.
     */
    private static final int[] LAYOUT_HEIGHT_ATTR = new int[]{android.R.attr.layout_height};


    /**
     * Set only when the context chain contains an Activity; while null, every bind method returns
     * at once.
     */
    private Activity activity;
    /**
     * Layout mode from mx_cover_mode: 200 flat, 300 flat with two slots, 100 (the default) or any
     * other value gives the card.
     */
    private int coverMode = 100;
    /**
     * Declared layout height in dp, or 0 when the height is not a dimension (for example
     * match_parent); with 0 the smallest radius and 1 dp margins apply and text size works out to
     * 0.
     */
    private int coverHeightDp = 0;

    /**
     * Holds the children of the latest bind; each bind clears it before adding the new ones.
     */
    private final List<Child> children = new ArrayList<>(4);

    public MXCoverView(Context context) {
        super(context);
        readAttributes(context, null, 0);
    }

    public MXCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public MXCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    /**
     * All views are removed before the mode-specific method inflates a new layout, so each call
     * rebuilds the view tree from scratch.
     */
    protected void bindChildren(List<Child> children, int socialIndicator) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        removeAllViews();
        this.children.clear();
        this.children.addAll(children);
        switch (coverMode) {
            case 200:
                bindFlatCover();
                break;
            case 300:
                bindFlatTwoCover();
                break;
            default:
                bindCardCover(socialIndicator);
        }
    }

    /**
     * Reuses the current views when name, avatar and presence views are found; only when one is
     * missing are all views removed and the layout inflated again. The social view is not part of
     * that check.
     */
    protected void bindSingleChild(Child child, int presenceIndicator, int socialIndicator, boolean inboxAvatar) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }
        children.clear();
        children.add(child);

        Context context = getContext();

        TextView nameText = findViewById(R.id.name);
        ImageView avatarView = findViewById(R.id.avatar);
        ImageView presenceView = findViewById(R.id.presence_indicator);
        ImageView socialView = findViewById(R.id.social_indicator);

        if (nameText == null || avatarView == null || presenceView == null) {
            removeAllViews();
            View child1 = LayoutInflater.from(context).inflate(R.layout.mep_avatar_presence, this, true);
            nameText = child1.findViewById(R.id.name);
            avatarView = child1.findViewById(R.id.avatar);
            presenceView = child1.findViewById(R.id.presence_indicator);
            socialView = child1.findViewById(R.id.social_indicator);
            ConstraintLayout avatarLayout = findViewById(R.id.avatar_layout);
            LayoutParams avatarLp = (LayoutParams) avatarLayout.getLayoutParams();
            // Example: a 38 dp cover gets 1.5 dp bottom and right margins on the avatar layout, a
            // 24 dp cover gets 1 dp.
            if (coverHeightDp >= VIEW_HEIGHT_38) {
                avatarLp.bottomMargin = UIDevice.dip2px(getContext(), 1.5f);
                avatarLp.rightMargin = UIDevice.dip2px(getContext(), 1.5f);
            } else {
                avatarLp.bottomMargin = UIDevice.dip2px(getContext(), 1f);
                avatarLp.rightMargin = UIDevice.dip2px(getContext(), 1f);
            }
            avatarLayout.setLayoutParams(avatarLp);
        }

        if (inboxAvatar) {
            avatarView.setBackground(getResources().getDrawable(R.drawable.inbox_avatar_bg));
        } else {
            avatarView.setBackground(null);
        }

        // An image takes precedence over text; a child with neither hides both views.
        if (child.hasImage()) {
            avatarView.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.GONE);
            child.loadAvatar(activity, avatarView, coverHeightDp, inboxAvatar);
        } else if (child.hasText()) {
            avatarView.setVisibility(View.GONE);
            nameText.setVisibility(View.VISIBLE);
            // Text size is one third of the cover height in sp, e.g. a 48 dp cover gives 16 sp.
            nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, coverHeightDp * 1.0f / 3);
            String text = child.text;
            nameText.setText(text);
            Drawable bg = child.background;
            // The background is set only when the child has one, so a reused name view keeps its
            // previous background otherwise.
            if (bg != null) {
                nameText.setBackground(bg);
            }
        } else {
            avatarView.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
        }
        // A presence icon hides the social icon; the social icon shows only when there is no
        // presence icon and its resource id is non-zero.
        if (presenceIndicator != 0) {
            presenceView.setVisibility(View.VISIBLE);
            presenceView.setImageResource(presenceIndicator);
            socialView.setVisibility(View.GONE);
        } else {
            presenceView.setVisibility(View.GONE);
            if (socialIndicator != 0) {
                socialView.setVisibility(View.VISIBLE);
                socialView.setImageResource(socialIndicator);
            } else {
                socialView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Card mode: a grid of up to four avatar slots inside a MaterialCardView whose radius, margins
     * and background depend on height and dark mode.
     */
    private void bindCardCover(int socialIndicator) {
        // 5 children show 4。
        int childCount = Math.min(children.size(), 4);
        Context context = getContext();
        Child child;

        ImageView[] avatars = new ImageView[4];
        View child1 = LayoutInflater.from(context).inflate(R.layout.mep_conversation_cover_2, this, true);

        MaterialCardView cardView = child1.findViewById(R.id.card_view);
        // Opaque black card in dark mode on Android Q and later, opaque white otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(context)) {
            cardView.setCardBackgroundColor(0xFF000000);
        } else {
            cardView.setCardBackgroundColor(0xFFFFFFFF);
        }
        // At 84 dp or more the radius is 12; from 48 to 68 dp it is 8; all other heights,
        // including 69 to 83 dp, get 4. Example: a 76 dp cover gets a 4 dp radius.
        if (coverHeightDp >= VIEW_HEIGHT_84) {
            cardView.setRadius(UIDevice.dip2px(context, VIEW_RADIUS_12));
        } else if (coverHeightDp <= VIEW_HEIGHT_68 && coverHeightDp >= VIEW_HEIGHT_48) {
            cardView.setRadius(UIDevice.dip2px(context, VIEW_RADIUS_8));
        } else {
            cardView.setRadius(UIDevice.dip2px(context, VIEW_RADIUS_4));
        }
        LayoutParams layoutParams = (LayoutParams) cardView.getLayoutParams();
        if (coverHeightDp >= VIEW_HEIGHT_38) {
            layoutParams.bottomMargin = UIDevice.dip2px(getContext(), 1.5f);
            layoutParams.rightMargin = UIDevice.dip2px(getContext(), 1.5f);
        } else {
            layoutParams.bottomMargin = UIDevice.dip2px(getContext(), 1f);
            layoutParams.rightMargin = UIDevice.dip2px(getContext(), 1f);
        }
        cardView.setLayoutParams(layoutParams);

        avatars[0] = child1.findViewById(R.id.avatar1);
        avatars[1] = child1.findViewById(R.id.avatar2);
        avatars[2] = child1.findViewById(R.id.avatar3);
        avatars[3] = child1.findViewById(R.id.avatar4);

        // With one child the second slot shows a placeholder drawable; the loading loop below
        // fills only slot 0.
        if (childCount == 1) avatars[1].setImageResource(R.drawable.ic_mep_avatar_placeholder2);
        if (childCount == 2 || childCount == 1) { // 1个的样子和2个一样，只是1时候第二个是占位符
            avatars[2].setVisibility(View.GONE);
            avatars[3].setVisibility(View.GONE);
        }
        else if (childCount == 3) { // with 3 children the third one goes into the fourth slot
            avatars[2].setVisibility(View.GONE);
        }

        ImageView socialIndicatorView = child1.findViewById(R.id.social_indicator);
        if (socialIndicator == 0) {
            socialIndicatorView.setVisibility(View.GONE);
        } else {
            socialIndicatorView.setImageResource(socialIndicator);
            socialIndicatorView.setVisibility(View.VISIBLE);
        }

        // Three children fill slots 0, 1 and 3, matching the slot hidden above.
        if (childCount == 3) {
            for (int i = 0; i < childCount; ++i) {
                child = children.get(i);
                if (i == 2) {
                    child.loadPlaceholderAvatar(activity, avatars[3]);
                } else {
                    child.loadPlaceholderAvatar(activity, avatars[i]);
                }
            }
        } else {
            // With no children nothing is loaded, but the inflated card layout stays in place.
            for (int i = 0; i < childCount; ++i) {
                child = children.get(i);
                child.loadPlaceholderAvatar(activity, avatars[i]);
            }
        }
    }

    /**
     * Flat mode: up to three avatars in a row, plus a count label taken from the fourth child.
     */
    private void bindFlatCover() {
        int childCount = children.size();

        // 4 children show 3。
        if (childCount > 3) {
            childCount = 3;
        }

        Context context = getContext();
        View child1 = LayoutInflater.from(context).inflate(R.layout.mep_conversation_flat_cover, this, true);

        ImageView[] avatars = new ImageView[3];
        avatars[0] = child1.findViewById(R.id.avatar1);
        avatars[1] = child1.findViewById(R.id.avatar2);
        avatars[2] = child1.findViewById(R.id.avatar3);
        // Each avatar gets an explicit light or dark background, since force dark is turned off
        // for this view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(context)) {
            avatars[0].setBackgroundResource(R.drawable.bg_avatar_cover_dark);
            avatars[1].setBackgroundResource(R.drawable.bg_avatar_cover_dark);
            avatars[2].setBackgroundResource(R.drawable.bg_avatar_cover_dark);
        } else {
            avatars[0].setBackgroundResource(R.drawable.bg_avatar_cover);
            avatars[1].setBackgroundResource(R.drawable.bg_avatar_cover);
            avatars[2].setBackgroundResource(R.drawable.bg_avatar_cover);
        }

        TextView extraCountsView = child1.findViewById(R.id.extra_counts);

        // The label shows the fourth child's text as it is; nothing is counted here. Each hidden
        // view's barrier is hidden with it.
        if (children.size() < 4) {
            extraCountsView.setVisibility(View.GONE);
            child1.findViewById(R.id.barrier3).setVisibility(View.GONE);
        } else {
            // Sized in dp, one third of the cover height, so unlike the single-child name it does
            // not follow the user's font scale.
            extraCountsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, coverHeightDp * 1.0f / 3);
            extraCountsView.setText(children.get(3).text);
        }

        // Slots beyond the children supplied are hidden, together with their barriers.
        if (children.size() < 3) {
            avatars[2].setVisibility(View.GONE);
            child1.findViewById(R.id.barrier2).setVisibility(View.GONE);
        }

        if (children.size() < 2) {
            avatars[1].setVisibility(View.GONE);
            child1.findViewById(R.id.barrier1).setVisibility(View.GONE);
        }

        // Flat avatars never use the inbox radius, so corners follow coverHeightDp alone.
        for (int i = 0; i < childCount; ++i) {
            Child child = children.get(i);
            child.loadAvatar(activity, avatars[i], coverHeightDp, false);
        }
    }

    /**
     * Two-slot flat mode: up to two avatars, with the third child's text shown as the count label.
     */
    private void bindFlatTwoCover() {
        int childCount = children.size();

        // 3 children show 2。
        if (childCount > 2) {
            childCount = 2;
        }

        Context context = getContext();
        View child1 = LayoutInflater.from(context).inflate(R.layout.mep_conversation_flat2_cover, this, true);

        ImageView[] avatars = new ImageView[2];
        avatars[0] = child1.findViewById(R.id.avatar1);
        avatars[1] = child1.findViewById(R.id.avatar2);
        TextView extraCountsView = child1.findViewById(R.id.extra_counts);
        // The count label's background follows dark mode as well as the two avatars' backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && AndroidUtils.isDarkMode(context)) {
            avatars[0].setBackgroundResource(R.drawable.bg_avatar_cover_dark);
            avatars[1].setBackgroundResource(R.drawable.bg_avatar_cover_dark);
            extraCountsView.setBackgroundResource(R.drawable.bg_mep_conversation_flat2_cover_text_dark);
        } else {
            avatars[0].setBackgroundResource(R.drawable.bg_avatar_cover);
            avatars[1].setBackgroundResource(R.drawable.bg_avatar_cover);
            extraCountsView.setBackgroundResource(R.drawable.bg_mep_conversation_flat2_cover_text);
        }

        // The label and its barrier show only when there are at least three children; its text is
        // the third child's text.
        if (children.size() < 3) {
            extraCountsView.setVisibility(View.GONE);
            child1.findViewById(R.id.barrier2).setVisibility(View.GONE);
        } else {
            extraCountsView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, coverHeightDp * 1.0f / 3);
            extraCountsView.setText(children.get(2).text);
        }

        if (children.size() < 2) {
            avatars[1].setVisibility(View.GONE);
            child1.findViewById(R.id.barrier1).setVisibility(View.GONE);
        }

        for (int i = 0; i < childCount; ++i) {
            Child child = children.get(i);
            child.loadAvatar(activity, avatars[i], coverHeightDp, false);
        }
    }

    /**
     * Reads the layout attributes and finds the Activity; runs in every constructor, before any
     * bind call.
     */
    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray arr = getContext().obtainStyledAttributes(
            attrs, R.styleable.MXCoverView, defStyle, 0);
        coverMode = arr.getInt(R.styleable.MXCoverView_mx_cover_mode, 100);
        arr.recycle();
        TypedArray arr1 = context.obtainStyledAttributes(attrs, LAYOUT_HEIGHT_ATTR);
        // peekValue returns null when layout_height is absent, which leads to a height of 0.
        TypedValue heightValue = arr1.peekValue(arr1.getIndex(0));
        // Both steps truncate: 38 dp at density 2.625 is 99.75 px, stored as 99 px, and 99 / 2.625
        // = 37.7 becomes 37 dp.
        coverHeightDp = heightValue != null && heightValue.type == TypedValue.TYPE_DIMENSION
            ? (int) pxToDp(arr1.getDimensionPixelOffset(arr1.getIndex(0), 0)) : 0;
        arr1.recycle();

        // 若没有activity，则不进行图片绑定
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activity = (Activity) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Turns off the system's force-dark pass for this view so that the dark-mode colors
            // chosen in the bind methods are what is drawn.
            this.setForceDarkAllowed(false);
        }
    }

    /**
     * Uses the application context's display density, not the density of this view's context.
     */
    private static float pxToDp(float px) {
        Resources resources = ApplicationDelegate.getContext().getResources();
        return px / resources.getDisplayMetrics().density;
    }

    /**
     * Every setter writes into one Child instance, and build returns that same instance, so
     * setters called after build still change it.
     */
    public static class ChildBuilder {
        private final Child child = new Child();

        public Child build() {
            return child;
        }

        public ChildBuilder setBackground(Drawable background) {
            child.background = background;
            return this;
        }

        public ChildBuilder setImageDrawable(Drawable drawable) {
            child.imageDrawable = drawable;
            return this;
        }

        public ChildBuilder setImageFile(File file) {
            child.imageFile = file;
            return this;
        }

        public ChildBuilder setImageResource(int imageResId) {
            child.imageResId = imageResId;
            return this;
        }

        public ChildBuilder setImageUri(Uri uri) {
            child.imageUri = uri;
            return this;
        }

        public ChildBuilder setText(String text) {
            child.text = text;
            return this;
        }
    }

    public static class Child {
        /**
         * Package-private, unlike the other fields, so bindSingleChild reads it directly for the
         * name background.
         */
        Drawable background;
        private Uri imageUri;
        private File imageFile;
        private int imageResId = 0;
        private Drawable imageDrawable;
        private String text;

        /**
         * Private, so instances come only from ChildBuilder.
         */
        private Child() {}

        private boolean hasText() {
            return !TextUtils.isEmpty(text);
        }

        /**
         * True when any of the four image sources is set; loadAvatar and loadPlaceholderAvatar
         * pick among them in a fixed order.
         */
        private boolean hasImage() {
            return imageFile != null || imageResId != 0 || imageDrawable != null || imageUri != null;
        }

        /**
         * Image source order is file, then resource id, then drawable, then URI; only the URI load
         * has a placeholder and an error image. An inbox avatar always gets the 6 dp radius,
         * whatever the height.
         */
        void loadAvatar(Activity activity, ImageView avatarView, int coverHeightDp, boolean inboxAvatar) {
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            Drawable background = this.background;
            if (background != null) {
                avatarView.setBackground(background);
            }
            // Corner radius tiers match bindCardCover's card radius: 12, 8 or 4 dp by height.
            RoundedCorners roundedCorners = null;
            if (inboxAvatar) {
                roundedCorners = new RoundedCorners(UIDevice.dip2px(activity, VIEW_RADIUS_6));
            } else if (coverHeightDp >= VIEW_HEIGHT_84) {
                roundedCorners = new RoundedCorners(UIDevice.dip2px(activity, VIEW_RADIUS_12));
            } else if (coverHeightDp <= VIEW_HEIGHT_68 && coverHeightDp >= VIEW_HEIGHT_48) {
                roundedCorners = new RoundedCorners(UIDevice.dip2px(activity, VIEW_RADIUS_8));
            } else {
                roundedCorners = new RoundedCorners(UIDevice.dip2px(activity, VIEW_RADIUS_4));
            }

            if (imageFile != null) {
                MXImageLoader.load(activity, imageFile, RequestOptions.bitmapTransform(roundedCorners), avatarView);
            } else if (imageResId != 0) {
                MXImageLoader.load(activity, imageResId, RequestOptions.bitmapTransform(roundedCorners), avatarView);
            } else if (imageDrawable != null) {
                Glide.with(activity)
                    .load(imageDrawable)
                    .apply(RequestOptions.bitmapTransform(roundedCorners))
                    .into(avatarView);
            } else if (imageUri != null) {
                Glide.with(activity)
                    .load(imageUri)
                    .apply(RequestOptions.bitmapTransform(roundedCorners)
                        .placeholder(R.drawable.user_default_avatar2)
                        .error(R.drawable.user_default_avatar2))
                    .into(avatarView);
            }
        }

        /**
         * Uses the same source order as loadAvatar but without corner rounding; its URI
         * placeholder and error image is a different drawable from the one loadAvatar uses.
         */
        void loadPlaceholderAvatar(Activity activity, ImageView avatarView) {
            if (activity == null || activity.isDestroyed()) {
                return;
            }
            Drawable background = this.background;
            if (background != null) {
                avatarView.setBackground(background);
            }
            if (imageFile != null) {
                Glide.with(activity).load(imageFile).into(avatarView);
            } else if (imageResId != 0) {
                Glide.with(activity).load(imageResId).into(avatarView);
            } else if (imageDrawable != null) {
                Glide.with(activity).load(imageDrawable).into(avatarView);
            } else if (imageUri != null) {
                Glide.with(activity)
                    .load(imageUri)
                    .placeholder(R.drawable.user_default_avatar)
                    .error(R.drawable.user_default_avatar)
                    .into(avatarView);
            }
        }
    }
}
