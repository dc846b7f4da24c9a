/*
 * Groups the enums the card entities use for their typed fields. Constant names are the JSON
 * strings, so renaming a constant changes what the JSON must contain.
 */
package com.belrazo.cards;

/**
 * Shared definitions of the cards: the enum values a component's JSON may carry. Gson maps each
 * JSON string to the constant of the same name; an unknown value reads as null.
 */
public class Util {

    /**
     * Private, so the class serves only as a namespace.
     */
    private Util() {
    }

    public static class CardsDef {

        /**
         * The colour of a card's amount.
         */
        public enum Color {
            black,
            brand
        }

        /**
         * What a media card shows.
         */
        public enum MediaType {
            img_url,
            video_url,
            file,
            graph
        }

        /**
         * How a card's image is cut.
         */
        public enum ImageShape {
            /**
             * Only round is tested by CardHF1; square gets the same crop as a null shape.
             */
            round,
            square
        }

        /**
         * What a button does when tapped; passed to the host with the button's value.
         */
        public enum ButtonType {
            postback,
            url
        }
    }
}
