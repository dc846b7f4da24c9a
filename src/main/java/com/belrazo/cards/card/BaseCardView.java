/*
 * Common base for cards. The constructor stores the entity, mode and enabled flag, inflates the
 * subclass's feed or detail layout into this view, lets the subclass fill it through bindData, and
 * greys everything out when disabled. The layout getters and bindData run inside the superclass
 * constructor, so at that point subclasses can rely only on the three fields set here, not on
 * fields of their own.
 */
package com.belrazo.cards.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;
import com.belrazo.cards.widget.ColorTextView;

/**
 * 卡片基类
 */

public abstract class BaseCardView extends RelativeLayout {
    public ComponentEntity entity;
    public boolean enabled;
    public String viewMode;

    public BaseCardView(Context context, ComponentEntity entity, String viewMode, boolean enabled) {
        super(context);
        this.entity = entity;
        this.viewMode = viewMode;
        this.enabled = enabled;
        initView(context);
    }

    abstract int getFeedLayoutId();

    abstract int getDetailLayoutId();

    private void initView(Context context) {
        // A null entity leaves the card empty: no layout is inflated and bindData is not called.
        if (entity == null) {
            return;
        }

        // Only the exact string "feed" picks the feed layout; any other value, including null,
        // gives the detail layout.
        int layoutId = TextUtils.equals(viewMode,"feed") ? getFeedLayoutId() : getDetailLayoutId();
        LayoutInflater.from(context).inflate(layoutId, this, true);
        bindData();

        if (!enabled) {
            setViewUnable(this);
        }

    }

    /**
     * Walks the view tree recursively. Plain TextViews get the disabled text colour, ImageViews
     * and ColorTextViews are faded to 25% alpha instead, and any other leaf view is left as it is.
     */
    private void setViewUnable(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                setViewUnable(viewGroup.getChildAt(i));
            }
        } else if (!(view instanceof ColorTextView) && view instanceof TextView) {
            TextView tv = (TextView) view;
            tv.setTextColor(getResources().getColor(R.color.card_text_disable_color));
        } else if (view instanceof ImageView || view instanceof ColorTextView) {
            view.setAlpha(0.25f);
        }

    }

    abstract void bindData();

}
