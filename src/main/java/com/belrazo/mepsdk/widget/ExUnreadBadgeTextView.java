package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.belrazo.mepsdk.R;

public class ExUnreadBadgeTextView extends AppCompatTextView {
    public ExUnreadBadgeTextView(Context context) {
        super(context);
        init();
    }

    public void init() {
        Drawable bg = getResources().getDrawable(R.drawable.ex_item_unread_bg);
        setBackgroundDrawable(bg);
    }

    public void setUnreadCount(int unreadCount) {
        if (unreadCount > 0) {
            this.setTextColor(getResources().getColor(R.color.white));
            setActivated(true);
        } else {
            setActivated(false);
            this.setTextColor(getResources().getColor(R.color.mxCommon3_60));
        }
        setText(String.valueOf(unreadCount));
    }

    public ExUnreadBadgeTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ExUnreadBadgeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
