/*
 * Builds a vertical LinearLayout of card views from JSON component data, for either a feed or a
 * detail presentation. The entry points parse a CardsEntity or a bare array of ComponentEntity,
 * and all of them funnel into getLayout. getLayout filters components by their view field, caps
 * feed output at two cards plus a "View more" row, and maps each component id to a card class. A
 * static branding color is stored here for the card classes to read, with zero meaning none set.
 * Card classes whose constructors take it receive the caller's CardsFactoryActionListener.
 */
package com.belrazo.cards;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.card.CardHF1;
import com.belrazo.cards.card.ThreeButtonCard;
import com.belrazo.cards.card.BrandedButtonCard;
import com.belrazo.cards.card.SingleButtonCard;
import com.belrazo.cards.card.TwoButtonCard;
import com.belrazo.cards.card.ButtonImageCard;
import com.belrazo.cards.card.TwoImageButtonCard;
import com.belrazo.cards.card.ButtonListCard;
import com.belrazo.cards.card.QuickRepliesView;
import com.belrazo.cards.card.TitleCardView;
import com.belrazo.cards.card.TitleLinesCardView;
import com.belrazo.cards.card.CardBC1;
import com.belrazo.cards.card.CardBD1;
import com.belrazo.cards.card.CardBE1;
import com.belrazo.cards.card.CardBE4;
import com.belrazo.cards.card.CardBF1;
import com.belrazo.cards.card.AmountCardView;
import com.belrazo.cards.card.AmountCompactCardView;
import com.belrazo.cards.card.CardBI1;
import com.belrazo.cards.card.ImageTextCardView;
import com.belrazo.cards.card.CardHB1;
import com.belrazo.cards.card.ImageSubtitleCardView;
import com.belrazo.cards.card.CardHD1;
import com.belrazo.cards.card.CircleImageCardView;
import com.belrazo.cards.entity.CardsEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CardsFactory {
    /**
     * One value shared by every card in the process; the button cards treat zero as unset and use
     * a color resource instead.
     */
    private static int sBrandingColor;

    public static View createDetailView(Context context, String strJson, boolean readOnly, CardsFactoryActionListener listener) {
        return createView(context, strJson, "detail", readOnly, listener);
    }

    public static View createFeedView(Context context, String strJson, boolean readOnly, CardsFactoryActionListener listener) {
        return createView(context, strJson, "feed", readOnly, listener);
    }

    public static View createItemView(Context context, String strComponents, boolean readOnly, CardsFactoryActionListener listener) {
        // Expects a JSON array; each element is mapped to a ComponentEntity and the result is
        // always laid out as a feed, so feed filtering and the two-card cap apply.
        JsonArray jsonArray = new JsonParser().parse(strComponents).getAsJsonArray();
        Gson gson = new Gson();
        ArrayList<ComponentEntity> list = new ArrayList<>();
        for (JsonElement jsonElement : jsonArray) {
            ComponentEntity componentEntity = gson.fromJson(jsonElement, ComponentEntity.class);
            list.add(componentEntity);
        }
        return getLayout(context, "feed", readOnly, listener, list);
    }

    public static View createItemView(Context context, ArrayList<ComponentEntity> list, boolean readOnly, CardsFactoryActionListener listener) {
        // Always uses the feed presentation, with its filtering and two-card cap.
        return getLayout(context, "feed", readOnly, listener, list);
    }

    private static View createView(Context context, String strJson, String viewType, boolean readOnly, CardsFactoryActionListener listener) {
        Gson gson = new Gson();
        // The JSON object is mapped to CardsEntity and only its data list is laid out.
        CardsEntity cardsEntity = gson.fromJson(strJson, CardsEntity.class);
        List<ComponentEntity> data = cardsEntity.getData();
        return getLayout(context, viewType, readOnly, listener, data);
    }

    private static LinearLayout getLayout(Context context, String viewType, boolean readOnly, CardsFactoryActionListener listener, List<ComponentEntity> data) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        // Set when feed components were cut off, which adds the View more row at the end.
        boolean hasMore = false;
        List<ComponentEntity> filteredComps = new ArrayList<ComponentEntity>();
        // A component with an empty view goes into both presentations, while "feed" or "detail"
        // goes only into the matching one; any other view value, and any null entry, is dropped.
        for (ComponentEntity component : data) {
            if (component == null) {
                continue;
            }
            String view = component.getView();
            if (TextUtils.isEmpty(view)
                    || (TextUtils.equals(view, "feed") && TextUtils.equals(viewType, "feed"))
                    || (TextUtils.equals(view, "detail") && TextUtils.equals(viewType, "detail"))) {
                filteredComps.add(component);
            }
        }
        // Feed output keeps only the first two matching components, e.g. five matches give two
        // cards and a View more row, while exactly two give no row; the cap is applied before ids
        // are mapped, so an unknown id among those two leaves fewer than two cards.
        if (TextUtils.equals(viewType, "feed") && filteredComps.size() > 2) {
            hasMore = true;
            filteredComps = filteredComps.subList(0, 2);
        }

        // Vertical gap placed above every card except the first, and above the View more row.
        int interval = context.getResources().getDimensionPixelSize(R.dimen.cards_margin_small);
        // Counts cards actually added, so the first card created gets no top margin even when
        // earlier components produced no card.
        int index = 0;
        for (ComponentEntity component : filteredComps) {
            if (component == null) {
                continue;
            }
            View card = null;
            String componentId = component.getId();
            // Ids not listed leave card null and are skipped. Constructors differ: the M ids get
            // the listener but not viewType or readOnly, the H and B ids and AQ1 get viewType and
            // readOnly without the listener, and the A button ids get all of them.
            switch (componentId) {
                case "MA1":
                    card = new com.belrazo.cards.card.CardMA1(context, component, listener);
                    break;
                case "MB1":
                    card = new com.belrazo.cards.card.CardMB1(context, component, listener);
                    break;
                case "MC1":
                    card = new com.belrazo.cards.card.CardMC1(context, component, listener);
                    break;
                case "MD1":
                    card = new com.belrazo.cards.card.CardMD1(context, component, listener);
                    break;

                case "HF1":
                    card = new CardHF1(context, component, viewType, readOnly);
                    break;
                case "HE1":
                    card = new CircleImageCardView(context, component, viewType, readOnly);
                    break;
                case "HC1":
                    card = new ImageSubtitleCardView(context, component, viewType, readOnly);
                    break;
                case "HD1":
                    card = new CardHD1(context, component, viewType, readOnly);
                    break;
                case "HB1":
                    card = new CardHB1(context, component, viewType, readOnly);
                    break;
                case "HA1":
                    card = new ImageTextCardView(context, component, viewType, readOnly);
                    break;

                // buttons
                case "AA1":
                    card = new ThreeButtonCard(context, component, viewType, readOnly, listener);
                    break;
                case "AF1":
                    card = new TwoButtonCard(context, component, viewType, readOnly, listener);
                    break;
                case "AE1":
                    card = new SingleButtonCard(context, component, viewType, readOnly, listener);
                    break;
                case "AD1":
                    card = new BrandedButtonCard(context, component, viewType, readOnly, listener);
                    break;
                case "AH1":
                    card = new TwoImageButtonCard(context, component, viewType, readOnly, listener);
                    break;
                case "AG1":
                    card = new ButtonImageCard(context, component, viewType, readOnly, listener);
                    break;
                case "AI1":
                    card = new ButtonListCard(context, component, viewType, readOnly, listener);
                    break;

                case "BI1":
                    card = new CardBI1(context, component, viewType, readOnly);
                    break;
                case "BH1":
                    card = new AmountCompactCardView(context, component, viewType, readOnly);
                    break;
                case "BG1":
                    card = new AmountCardView(context, component, viewType, readOnly);
                    break;
                case "BB1":
                    card = new TitleLinesCardView(context, component, viewType, readOnly);
                    break;
                case "BA1":
                    card = new TitleCardView(context, component, viewType, readOnly);
                    break;
                case "BE1":
                    card = new CardBE1(context, component, viewType, readOnly);
                    break;
                case "BE4":
                    card = new CardBE4(context, component, viewType, readOnly);
                    break;
                case "BF1":
                    card = new CardBF1(context, component, viewType, readOnly);
                    break;
                case "BC1":
                    card = new CardBC1(context, component, viewType, readOnly);
                    break;
                case "BD1":
                    card = new CardBD1(context, component, viewType, readOnly);
                    break;

                case "AQ1":
                    card = new QuickRepliesView(context, component, viewType, readOnly);
                    break;
            }
            if (card != null) {
                // Full width, with height taken from the card's own content.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                if (index == 0) {
                    layoutParams.setMargins(0, 0, 0, 0);
                } else {
                    layoutParams.setMargins(0, interval, 0, 0);
                }
                card.setLayoutParams(layoutParams);
                linearLayout.addView(card);
                index++;
            }
        }

        if (hasMore) {
            // Inflated without a parent, so its layout parameters come only from the ones set
            // below.
            View moreView = LayoutInflater.from(context).inflate(R.layout.layout_ak_1, null, false);
            // If inflation gives nothing, the cards already added are returned without the row.
            if (moreView == null) {
                return linearLayout;
            }

            TextView textView = moreView.findViewById(R.id.text_view);
            textView.setText(context.getString(R.string.View_more));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, interval, 0, 0);
            moreView.setLayoutParams(layoutParams);
            linearLayout.addView(moreView);
        }

        return linearLayout;
    }

    /**
     * Zero means no branding color has been set.
     */
    public static int getsBrandingColor() {
        return sBrandingColor;
    }

    public static void setBrandingColor(int sBrandingColor) {
        CardsFactory.sBrandingColor = sBrandingColor;
    }

    /**
     * Callbacks that this class only passes on to the card constructors.
     */
    public interface CardsFactoryActionListener {
        void onActionPerform(CardsDef.ButtonType type, String value);

        void setFileImageView(ImageView imageView, String url);

        void onQuickReplyClick(String title, String reply);

        void onVideoPlayButtonClick(View v, String url);
    }
}
