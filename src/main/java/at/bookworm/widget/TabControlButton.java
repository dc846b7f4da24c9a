/*
 * Tab-style checkable button that shows its text in the organization's branding color when checked
 * and in a fixed white or grey otherwise. The constructor picks both colors once, choosing white
 * only on Android 10 or later in dark mode. init sets the line color and the initial text color
 * with the same test, and setChecked switches between the two stored colors and redraws.
 */
package at.bookworm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.mepsdk.R;

public class TabControlButton extends TimelineItem {
    private int uncheckedTextColor;
    private int checkedTextColor;

    public TabControlButton(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.tabControlButtonStyle);
        checkedTextColor = OrgBranding.getInstance().getBrandingColor();
        // The version check guards setForceDarkAllowed, which exists only from API level 29;
        // turning force-dark off keeps the system from re-tinting the chosen white.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q
                && AndroidUtils.isDarkMode(getContext())) {
            uncheckedTextColor = getResources().getColor(R.color.mxWhite);
            setForceDarkAllowed(false);
        } else {
            uncheckedTextColor = getResources().getColor(R.color.mxGrey90);
        }
    }

    @Override
    public void init(AttributeSet attrs, int defStyle) {
        super.init(attrs, defStyle);
        setLineColor(OrgBranding.getInstance().getBrandingColor());
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q
                && AndroidUtils.isDarkMode(getContext())) {
            setTextColor(getResources().getColor(R.color.mxWhite));
        } else {
            setTextColor(getResources().getColor(R.color.mxGrey90));
        }
        // A transparent button drawable hides the default check mark, leaving only the text and
        // the line.
        this.setButtonDrawable(android.R.color.transparent);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (checked) {
            setTextColor(checkedTextColor);
        } else {
            setTextColor(uncheckedTextColor);
        }
        invalidate();
    }
}
