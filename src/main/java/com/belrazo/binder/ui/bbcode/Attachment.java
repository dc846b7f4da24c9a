package com.belrazo.binder.ui.bbcode;

/**
 * A file attached in a rich text, handed to OnViewClickListener.onAttClick when it is tapped.
 */
public class Attachment {
}
