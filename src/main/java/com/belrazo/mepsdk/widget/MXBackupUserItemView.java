package com.belrazo.mepsdk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MEPUIUtil;

public class MXBackupUserItemView extends ConstraintLayout {
    private MXCoverView avatarView;
    private TextView titleView;
    private TextView subtitleView;
    private TextView addButton;
    private ImageView removeButton;

    public MXBackupUserItemView(@NonNull Context context) {
        super(context);
        initView(context, null, 0);
    }

    public MXBackupUserItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public MXBackupUserItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        final View view = LayoutInflater.from(context).inflate(
                R.layout.widget_backup_user_item_layout, this);

        avatarView = (MXCoverView) view.findViewById(R.id.coverview_backup_user_info_avatar);
        titleView = (TextView) view.findViewById(R.id.tv_backup_user_info_title);
        subtitleView = (TextView) view.findViewById(R.id.tv_backup_user_info_subtitle);
        addButton = (TextView) view.findViewById(R.id.btn_backup_user_info_add);
        removeButton = (ImageView)view.findViewById(R.id.iv_backup_user_info_remove);

        // Load styled attributes.
        TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.MXBackupUserItemView, defStyleAttr, 0);
        final int titleColor = styled.getColor(R.styleable.MXBackupUserItemView_mx_title_color, 0);
        final int subTitleColor = styled.getColor(R.styleable.MXBackupUserItemView_mx_subtitle_color, 0);
        styled.recycle();

        if (titleColor != 0) {
            titleView.setTextColor(titleColor);
        }

        if (subTitleColor != 0) {
            subtitleView.setTextColor(subTitleColor);
        }
    }

    public void setAddButtonOnClickListener(View.OnClickListener l) {
        addButton.setVisibility(VISIBLE);
        addButton.setOnClickListener(l);
    }
    public void setRemoveButtonOnClickListener(View.OnClickListener l) {
        removeButton.setVisibility(VISIBLE);
        removeButton.setOnClickListener(l);
    }

    public void setSubtitleTextColor(int color) {
        subtitleView.setTextColor(color);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void showBackupUserInfo(UserObject info, boolean showPresence) {
        MXCoverViewHelper.loadAvatar(avatarView, info, showPresence);
        titleView.setText(UserNameUtil.getDisplayName(info));
        subtitleView.setText(MEPUIUtil.getSubtitle(info));
    }
}
