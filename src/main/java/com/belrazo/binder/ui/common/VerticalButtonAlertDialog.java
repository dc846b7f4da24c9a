/*
 * Builds an alert dialog whose title, message and up to three buttons come from the custom layout
 * dialog_with_vertical_button rather than the stock alert layout. The Builder keeps its own copy
 * of each text, listener and the cancelable flag as they are set. create() reads only those copies
 * to fill the inflated views, since it never calls the parent builder's create. Each button gets
 * the color from OrgBranding and a click handler that calls the stored listener, if any, then
 * dismisses the dialog.
 */
package com.belrazo.binder.ui.common;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.mepsdk.R;

/**
 * Alert Dialog with Vertical Button
 *
 */
public class VerticalButtonAlertDialog extends AlertDialog {

	/**
	 * Constructors are protected, so outside this package and subclasses the Builder's create() is
	 * the way to get an instance.
	 */
	protected VerticalButtonAlertDialog(Context context) {
		super(context);
	}

	protected VerticalButtonAlertDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public static class Builder extends AlertDialog.Builder {

		private CharSequence titleText;
		private CharSequence messageText;
		private CharSequence negativeText;
		private OnClickListener negativeListener;
		private CharSequence positiveText;
		private DialogInterface.OnClickListener positiveListener;
		private CharSequence neutralText;
		private DialogInterface.OnClickListener neutralListener;
		/**
		 * Defaults to true; create() always applies this value to the dialog, so it must mirror
		 * the last setCancelable call.
		 */
		private boolean cancelable = true;

		public Builder(Context context) {
			super(context);
		}

		public Builder(Context context, int themeResId) {
			super(context, themeResId);
		}

		/**
		 * Passes the flag to the parent builder and also keeps it, because create() builds its own
		 * dialog and applies only the stored value.
		 */
		@Override
		public AlertDialog.Builder setCancelable(boolean cancelable) {
			super.setCancelable(cancelable);
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * Unlike the other setters, the title is not passed to the parent builder; only create()
		 * uses it.
		 */
		@Override
		public AlertDialog.Builder setTitle(CharSequence title) {
			this.titleText = title;
			return this;
		}

		@Override
		public AlertDialog.Builder setTitle(int titleId) {
			// Resolves the resource to text now with the builder's context, so create() only deals
			// with CharSequence values.
			this.titleText = getContext().getText(titleId);
			return this;
		}

		@Override
		public AlertDialog.Builder setMessage(CharSequence message) {
			super.setMessage(message);
			this.messageText = message;
			return this;
		}

		@Override
		public AlertDialog.Builder setMessage(int messageId) {
			super.setMessage(messageId);
			this.messageText = getContext().getText(messageId);
			return this;
		}

		@Override
		public AlertDialog.Builder setNegativeButton(CharSequence text, OnClickListener listener) {
			super.setNegativeButton(text, listener);
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		@Override
		public AlertDialog.Builder setNegativeButton(int textId, OnClickListener listener) {
			super.setNegativeButton(textId, listener);
			this.negativeText = getContext().getText(textId);
			this.negativeListener = listener;
			return this;
		}

		@Override
		public AlertDialog.Builder setNeutralButton(CharSequence text, OnClickListener listener) {
			super.setNeutralButton(text, listener);
			this.neutralText = text;
			this.neutralListener = listener;
			return this;
		}

		@Override
		public AlertDialog.Builder setNeutralButton(int textId, OnClickListener listener) {
			super.setNeutralButton(textId, listener);
			this.neutralText = getContext().getText(textId);
			this.neutralListener = listener;
			return this;
		}

		@Override
		public AlertDialog.Builder setPositiveButton(CharSequence text, OnClickListener listener) {
			super.setPositiveButton(text, listener);
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		@Override
		public AlertDialog.Builder setPositiveButton(int textId, OnClickListener listener) {
			super.setPositiveButton(textId, listener);
			this.positiveText = getContext().getText(textId);
			this.positiveListener = listener;
			return this;
		}

		/**
		 * Goes through this class's create(), so show() also yields the vertical-button dialog
		 * instead of the parent builder's layout.
		 */
		@Override
		public AlertDialog show() {
			AlertDialog dialog = create();
			dialog.show();
			return dialog;
		}

		/**
		 * Creates a {@link AlertDialog} with the arguments supplied to this builder. It does not
		 * {@link Dialog#show()} the dialog. This allows the user to do any extra processing before
		 * displaying the dialog. Use {@link #show()} if you don't have any other processing to do
		 * and want this to be created and displayed.
		 */
		@Override
		public AlertDialog create() {
			final AlertDialog dialog = new VerticalButtonAlertDialog(getContext());
			View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_with_vertical_button, null);
			dialog.setView(root);
			dialog.setCancelable(cancelable);

			// Title
			final TextView title = (TextView) root.findViewById(R.id.tv_title);
			// Null or empty text leaves the view as the layout defines it, so setTitle with empty
			// text puts no title text on screen.
			if (!TextUtils.isEmpty(titleText)) {
				title.setText(titleText);
				title.setVisibility(View.VISIBLE);
			}

			// Message
			final TextView message = (TextView) root.findViewById(R.id.tv_message);
			if (!TextUtils.isEmpty(messageText)) {
				message.setText(messageText);
				message.setVisibility(View.VISIBLE);
			}

			// Read once per create(), so a later branding color change does not recolor an already
			// built dialog's buttons.
			int brandingColor = OrgBranding.getInstance().getBrandingColor();

			// Buttons
			final TextView positiveButton = (TextView) root.findViewById(R.id.btn_positive);
			final TextView negativeButton = (TextView) root.findViewById(R.id.btn_negative);
			final TextView neutralButton = (TextView) root.findViewById(R.id.btn_neutral);

			if (!TextUtils.isEmpty(positiveText)) {
				positiveButton.setText(positiveText);
				positiveButton.setVisibility(View.VISIBLE);
			}
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before dismiss(), so it still sees the dialog showing; the
					// dialog is dismissed even when no listener was set. The which argument is
					// BUTTON_POSITIVE, as with the stock alert dialog.
					if (positiveListener != null) {
						positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
					dialog.dismiss();
				}
			});
			positiveButton.setTextColor(brandingColor);

			// The negative and neutral buttons follow the same rule: shown only with non-empty
			// text, given the branding color, and dismissing after their listener gets
			// BUTTON_NEGATIVE or BUTTON_NEUTRAL.
			if (!TextUtils.isEmpty(negativeText)) {
				negativeButton.setText(negativeText);
				negativeButton.setVisibility(View.VISIBLE);
			}
			negativeButton.setTextColor(brandingColor);
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (negativeListener != null) {
						negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
					dialog.dismiss();
				}
			});

			if (!TextUtils.isEmpty(neutralText)) {
				neutralButton.setText(neutralText);
				neutralButton.setVisibility(View.VISIBLE);
			}
			neutralButton.setTextColor(brandingColor);
			neutralButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (neutralListener != null) {
						neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
					}
					dialog.dismiss();
				}
			});
			return dialog;
		}

	}

}
