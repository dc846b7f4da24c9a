/*
 * Draws alphabetical section labels on top of the visible contact rows after the list draws
 * itself. Each row's letter is the uppercased first character of its catalog text. A label is
 * drawn over the first row of each new letter, and when the top two rows share a letter the label
 * is pinned at the list's top edge instead. Label views are inflated, measured and laid out once
 * per letter, then reused from a cache.
 */
package com.belrazo.mepsdk.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.mepsdk.R;

import java.util.HashMap;

/**
 * Responsible for:
 * - Contacts list View customization
 */

public class ContactsListView extends ListView {
    /**
     * Read when the view is constructed, so labels keep the colour from that moment.
     */
    private int brandingColor;

    /**
     * Keyed by uppercase letter; a cached label keeps the size and colour from its first creation.
     */
    private HashMap<Character, View> labelCache;

    private void initialize() {
        labelCache = new HashMap<Character, View>();
        brandingColor = OrgBranding.getInstance().getBrandingColor();
    }

    public ContactsListView(Context context) {
        super(context);
        initialize();
    }

    public ContactsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ContactsListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    public ContactsListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initialize();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Labels are drawn after the children so they sit above the rows.
        super.dispatchDraw(canvas);
        drawSectionLabels(canvas);
    }

    private void drawSectionLabels(Canvas canvas) {
        View firstChild = getChildAt(0);

        // With no visible rows, or a first row without a catalog view, nothing is drawn.
        if (firstChild == null) {
            return;
        }

        TextView view = firstChild.findViewById(R.id.catalog);
        if (view == null) {
            return;
        }

        int heightMode = MeasureSpec.EXACTLY;
        char currentLetter = view.getText().toString().toUpperCase().charAt(0);
        View secondChild = getChildAt(1);
        View secondLabel;
        char secondLetter;
        if (secondChild != null) {
            secondLabel = secondChild.findViewById(R.id.catalog);
            secondLetter = ((TextView)secondLabel).getText().toString().toUpperCase().charAt(0);
        } else {
            // With a single visible row, the second row is treated as the first; the letters then
            // match and the label is pinned to the top.
            secondLetter = currentLetter;
            secondChild = firstChild;
        }

        // Example: top rows "alice" and "Bob" give 'A' and 'B', so A is drawn over the first row
        // and B over the second. With "Alice" and "Amy", A is drawn once at the list's top edge.
        if (secondLetter != currentLetter) {
            int childHeightSpec = MeasureSpec.makeMeasureSpec(secondChild.getHeight(), heightMode);
            View currentLetterLabelView = getLabelView(currentLetter, childHeightSpec);
            View firstChildView = getChildAt(0);
            drawLabelAt(currentLetterLabelView, firstChildView, canvas);
            // From here currentLetter tracks the last labelled letter, so later rows get a label
            // only on a change.
            currentLetter = secondLetter;
            View secondLetterLabelView = getLabelView(secondLetter, MeasureSpec.makeMeasureSpec(secondChild.getHeight(), heightMode));
            drawLabelAt(secondLetterLabelView, secondChild, canvas);
        } else {
            int childHeightSpec = MeasureSpec.makeMeasureSpec(secondChild.getHeight(), heightMode);
            View currentLetterLabelView = getLabelView(currentLetter, childHeightSpec);
            drawLabel(currentLetterLabelView, canvas);
        }

        // Rows from the third onward are checked in order, and a label is drawn wherever the
        // letter differs from the previous labelled one.
        int index = 2;
        View child = getChildAt(index);
        while (child != null) {
            View labelView =  child.findViewById(R.id.catalog);
            char letter = ((TextView)labelView).getText().toString().toUpperCase().charAt(0);
            if (letter != currentLetter) {
                int childHeightSpec = MeasureSpec.makeMeasureSpec(child.getHeight(), heightMode);
                View newLabelView = getLabelView(letter, childHeightSpec);
                drawLabelAt(newLabelView, child, canvas);
                currentLetter = letter;
            }
            index++;
            child = getChildAt(index);
        }

    }

    /**
     * Converts the row's drawing rect into this list's coordinates and draws the label with its
     * top-left corner there. save and restore keep that translation from affecting later drawing.
     */
    private void drawLabelAt(View view, View child, Canvas canvas) {
        canvas.save();
        Rect bounds = new Rect();
        child.getDrawingRect(bounds);
        offsetDescendantRectToMyCoords(child, bounds);
        canvas.translate(bounds.left, bounds.top);
        view.draw(canvas);
        canvas.restore();
    }

    /**
     * Draws at the list's origin, which pins the label to the top edge.
     */
    private void drawLabel(View view, Canvas canvas) {
        canvas.save();
        canvas.translate(0, 0);
        view.draw(canvas);
        canvas.restore();
    }

    private View getLabelView(char letter, int spec) {
        View view;
        if (labelCache.containsKey(letter)) {
            view = labelCache.get(letter);
        } else {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.mep_people_list_label, this, false);
            ConstraintLayout label = view.findViewById(R.id.labelLayout);
            // The same exact spec is used for labelLayout's width and height.
            label.measure(spec, spec);
            label.layout(0, 0, label.getMeasuredWidth(), label.getMeasuredHeight());
            TextView textView = view.findViewById(R.id.labelText);
            textView.setText(String.valueOf(letter));
            textView.setTextColor(brandingColor);
            labelCache.put(letter, view);
        }
        return view;
    }
}
