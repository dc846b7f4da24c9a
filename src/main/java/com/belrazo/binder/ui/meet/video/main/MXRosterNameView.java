/*
 * Row showing a participant's name next to a presenter indicator. Every constructor inflates the
 * row from a layout into this LinearLayout. The caller derives a size class of 0, 1 or 2 from the
 * video resolution, and that class sets the name color.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.branding.widget.MeetImageView;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

/**
 * This view displays the name text and a role indicator of a roster.
 * Refer to partial_roster_name_view.xml.
 *
 */
public class MXRosterNameView extends LinearLayout {
    private TextView nameText;
    private MeetImageView roleIndicator;

    public MXRosterNameView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Inflates the children directly into this view, so the two lookups below must run after
        // it.
        LayoutInflater.from(getContext()).inflate(R.layout.partial_roster_name_view, this);
        roleIndicator = (MeetImageView) super.findViewById(R.id.iv_role_indicator);
        nameText = (TextView) super.findViewById(R.id.tv_name);
    }

    public void setName(String name, boolean isPresenter) {
        nameText.setText(name);
        // Uses GONE rather than INVISIBLE, so the indicator takes no space for non-presenters.
        roleIndicator.setVisibility(isPresenter ? View.VISIBLE : View.GONE);
    }

    public MXRosterNameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MXRosterNameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public MXRosterNameView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Updates the name color as per the video resolution
     *
     * @param videoSize 2 (large), 1 (medium), 0 (others)
     */
    public void updateNameColorForVideoSize(int videoSize) {
        Log.d("MXRosterNameView", "updateNameColorForVideoSize: videoSize={}", videoSize);
        // Green for 2, white for 1, and red for any other value, including negatives.
        if (videoSize == 2) {
            nameText.setTextColor(Color.GREEN);
        } else if (videoSize == 1) {
            nameText.setTextColor(Color.WHITE);
        } else {
            nameText.setTextColor(Color.RED);
        }
    }
}
