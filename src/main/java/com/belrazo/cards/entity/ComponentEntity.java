/*
 * Gson-filled data holder for one card component. Every field is optional, and a field missing
 * from the JSON stays null. Field names are the JSON keys, which is why names such as img_url and
 * amount_color contain underscores; renaming a field changes which key is read.
 */
package com.belrazo.cards.entity;

import com.belrazo.cards.Util.CardsDef;

import java.util.List;

/**
 * One component of a card, as read from the card JSON. The id picks the card class, view limits
 * it to the "feed" or "detail" mode, and each card reads only the fields it shows.
 */
public class ComponentEntity {
    private String id;
    private String view;
    /**
     * type, amount_color and img_shape are enums, not strings; Util.CardsDef lists the accepted
     * values.
     */
    private CardsDef.MediaType type;
    private String title;
    private String subtitle;
    private String text;
    private String label;
    private String line1;
    private String line2;
    private String line3;
    private String amount;
    private String currency;
    private CardsDef.Color amount_color;
    private String img_url;
    private CardsDef.ImageShape img_shape;
    /**
     * url is separate from img_url; the graph chart image is loaded from url.
     */
    private String url;
    private String file_id;
    private List<ButtonEntity> buttons;
    private List<ButtonEntity> quick_replies;

    public String getId() {
        return id;
    }

    public String getView() {
        return view;
    }

    public CardsDef.MediaType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getText() {
        return text;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The only setter. A card holds this same object, not a copy, and binds while it is being
     * constructed, so a label set afterwards shows only on a newly built card.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public String getLine1() {
        return line1;
    }

    public String getLine2() {
        return line2;
    }

    public String getLine3() {
        return line3;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public CardsDef.Color getAmount_color() {
        return amount_color;
    }

    public String getImg_url() {
        return img_url;
    }

    public CardsDef.ImageShape getImg_shape() {
        return img_shape;
    }

    public String getUrl() {
        return url;
    }

    public String getFile_id() {
        return file_id;
    }

    public List<ButtonEntity> getButtons() {
        return buttons;
    }

    public List<ButtonEntity> getQuick_replies() {
        return quick_replies;
    }
}
