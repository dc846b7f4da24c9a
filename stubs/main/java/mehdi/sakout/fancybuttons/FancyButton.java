/*
 * Stand-in for FancyButtons' FancyButton (com.github.medyo:fancybuttons, jcenter only): a clickable button that
 * shows an icon, centred, on its background colour.
 */
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class FancyButton extends LinearLayout {

    private final ImageView icon;

    public FancyButton(Context context) {
        this(context, null);
    }

    public FancyButton(Context context, AttributeSet attrs) {
        // The XML attributes reach LinearLayout only: unlike FancyButtons, this stub reads none of
        // the library's own attributes, such as text or icon.
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        icon = new ImageView(context);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIconResource(int drawableRes) {
        icon.setImageResource(drawableRes);
    }

    public void setIconResource(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
