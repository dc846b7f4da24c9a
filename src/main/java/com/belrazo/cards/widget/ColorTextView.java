/*
 * Label view that builds its own rounded background in the constructor. It reads the branding
 * colour from CardsFactory at that moment, so a later colour change affects only labels created
 * afterwards.
 */
package com.belrazo.cards.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.R;

/**
 * A label on a rounded patch of the branding colour, in white text. BaseCardView fades it rather
 * than greying its text when a card is disabled, because the text colour is part of the patch.
 */
public class ColorTextView extends TextView {

    public ColorTextView(Context context) {
        this(context, null);
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A branding colour of 0 counts as unset, as on the button cards.
        int color = CardsFactory.getsBrandingColor() != 0
                ? CardsFactory.getsBrandingColor() : getResources().getColor(R.color.card_branding_color);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        // The radius is 10 density-independent pixels: at a density of 3.0 it is 30 pixels.
        background.setCornerRadius(getResources().getDisplayMetrics().density * 10);
        setBackground(background);
        // Set in code after super, so it overrides a textColor given in XML attributes.
        setTextColor(Color.WHITE);
    }
}
