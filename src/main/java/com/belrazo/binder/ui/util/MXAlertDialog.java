/*
 * Shows alert, confirm, menu and custom-view dialogs from any Context by starting this activity in
 * a new task and hosting a DialogFragment inside it. The static show methods put the dialog type
 * (0 alert, 1 confirm, 2 menu, 3 customized), texts and label resource ids into the Intent extras.
 * Listeners and views cannot travel in an Intent, so they are kept in static collections and only
 * their hashCode is passed along. onCreate or onNewIntent turns the extras into a fragment tagged
 * with that hash. When a button is pressed, the fragment looks the listener up by hash, calls it,
 * finishes the host and drops the listener and view entries.
 */
package com.belrazo.binder.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

@SuppressWarnings("deprecation")
public class MXAlertDialog extends AppCompatActivity {

	private static final String logTag = "MXAlertDialog";

	/**
	 * Theme passed to every AlertDialog.Builder in the fragment.
	 */
	private static int dialogTheme = R.style.MXAlertDialog;

	/**
	 * Set in onCreate and cleared in that host's onDestroy and in dismissAlertByListener. It holds
	 * whichever host instance was created last.
	 */
	private static MXAlertDialog activeInstance = null;

	/**
	 * One entry is added per show call that has a listener. It is removed when that dialog closes,
	 * and the whole list is cleared when the last host activity is destroyed other than for a
	 * recreation.
	 */
	private static Vector<OnAlertDialogListener> listeners = new Vector<OnAlertDialogListener>();


	/**
	 * Custom views keyed by their hashCode. Entries are added by showCustomizedDialog and the
	 * view-taking showMenuDialog, and removed in closeDialog. A second view with an equal hash
	 * replaces the first entry.
	 */
	private static HashMap <Integer, View> customViews = new HashMap<Integer, View>();

	public interface OnAlertDialogListener {
		void onCancelled();
	}

	public interface OnCustomizedDialogListener extends OnConfirmDialogListener {

	}

	public interface OnMenuDialogListener extends OnAlertDialogListener {
		void onItemClicked(int itemLabelRes);
	}

	public interface OnConfirmDialogListener extends OnAlertDialogListener {
		void onConfirmed();
	}

	/**
	 * Linear scan that returns the first registered listener whose hashCode equals the given
	 * value, or null once it has been removed (by closeDialog, dismissAlertByListener or the clear
	 * in onDestroy). The button handlers skip their callback when it returns null.
	 */
	private static OnAlertDialogListener findListenerByHash(int hashCode) {
		for (OnAlertDialogListener listerner : listeners) {
			if (listerner.hashCode() == hashCode) {
				return listerner;
			}
		}
		return null;
	}

	/**
	 * Finishes whichever host activeInstance currently holds and removes the first occurrence of
	 * the listener, so the listener gets no further callback.
	 */
	public static void dismissAlertByListener(final OnAlertDialogListener listener) {
		Log.i(logTag, "dismissAlertByListener: gAlertActivity={}", activeInstance);
		if (activeInstance != null) {
			activeInstance.finish();
			activeInstance = null;
		}

		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	/**
	 * Vector.remove(Object) removes the first element equal to the listener found by hash, so a
	 * listener registered twice keeps its other entry.
	 */
	private static void removeListenerByHash(int hashcode) {
		if (null != findListenerByHash(hashcode)) {
			listeners.remove(findListenerByHash(hashcode));
		}
	}

	private static void removeViewByHash(int hashcode) {
		if (null != customViews) {
			customViews.remove(hashcode);
		}
	}

	/**
	 * Type 0 with no title. A positiveMessage of 0 is turned into the platform OK label by
	 * createAlertDialog.
	 */
	public static void showAlert(Context context, String message, int positiveMessage, OnAlertDialogListener listener) {
		showDialog (context, 0, null, message, positiveMessage, listener);
	}
	public static void showConfirmDialog(Context context, String title, String message, int positiveMessage, OnConfirmDialogListener listener) {
		// Passes -1 as the negative label, which means no label is stored and the dialog falls
		// back to Cancel.
		showConfirmDialog(context, title, message, positiveMessage, -1, listener);
	}

	public static void showConfirmDialog(Context context, String title, String message, int positiveMessage, int negativeMessage, OnConfirmDialogListener listener) {

		Intent intent = new Intent(context, MXAlertDialog.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		// The negative key is written only for a real label, so the fragment's getInt default of
		// -1 marks its absence.
		bundle.putInt("@alert_dialog_type@", 1);
		bundle.putString("@alert_dialog_param_title@", title);
		bundle.putString("@alert_dialog_param_message@", message);
		bundle.putInt("@alert_dialog_param_positive_msg@", positiveMessage);
		if (negativeMessage != -1) {
			bundle.putInt("@alert_dialog_param_negative_msg@", negativeMessage);
		}
		intent.putExtras(bundle);
		if (listener != null) {
			listeners.add(listener);
			intent.putExtra("@mxalertactivity_callback_hashid@", listener.hashCode());
		}
		context.startActivity(intent);
	}

	public static void showCustomizedDialog(Context context, String title, View view, int positiveMessage, OnCustomizedDialogListener listener) {
		Intent intent = new Intent(context, MXAlertDialog.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		// The view must not be null because its hashCode is taken. Only that hash goes into the
		// extras, and the fragment fetches the view from customViews.
		bundle.putInt("@alert_dialog_type@", 3);
		if (title != null)
			bundle.putString("@alert_dialog_param_title@", title);
		bundle.putInt("@alert_dialog_param_positive_msg@", positiveMessage);
		customViews.put(view.hashCode(), view);
		bundle.putInt("@mxalertactivity_customize_view_hashid@", view.hashCode());
		intent.putExtras(bundle);
		if (listener != null) {
			listeners.add(listener);
			intent.putExtra("@mxalertactivity_callback_hashid@", listener.hashCode());
		}
		context.startActivity(intent);
	}

	public static void showAlert(Context context, String title, String message, int positiveMessage, OnAlertDialogListener listener) {
		// Type 0 with a title; a null title or message is simply left out of the extras.
		showDialog (context, 0, title, message, positiveMessage, listener);
	}

	public static void showAlert(Context context, String message, OnAlertDialogListener listener) {
		// A positive label of 0 makes the single button read OK, as createAlertDialog replaces 0
		// with android.R.string.ok.
		showDialog (context, 0, null, message, 0, listener);
	}

	public static void showMenuDialog(Context context, String title, ArrayList<Integer> itemLabelResourceIds, OnMenuDialogListener listener) {
		Intent intent = new Intent(context, MXAlertDialog.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		// No view hash is stored here, so the fragment reads 0 and shows the plain title unless
		// customViews happens to hold an entry under 0.
		bundle.putInt("@alert_dialog_type@", 2);
		bundle.putString("@alert_dialog_param_title@", title);
		bundle.putIntegerArrayList("@alert_dialog_param_items@", itemLabelResourceIds);
		intent.putExtras(bundle);
		if (listener != null) {
			listeners.add(listener);
			intent.putExtra("@mxalertactivity_callback_hashid@", listener.hashCode());
		}
		context.startActivity(intent);
	}

	public static void showMenuDialog(Context context, View view, ArrayList<Integer> itemLabelResourceIds, OnMenuDialogListener listener) {
		Intent intent = new Intent(context, MXAlertDialog.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putInt("@alert_dialog_type@", 2);
		bundle.putIntegerArrayList("@alert_dialog_param_items@", itemLabelResourceIds);
		// The view becomes the menu's custom title instead of a text title.
		customViews.put(view.hashCode(), view);
		bundle.putInt("@mxalertactivity_customize_view_hashid@", view.hashCode());
		intent.putExtras(bundle);
		if (listener != null) {
			listeners.add(listener);
			intent.putExtra("@mxalertactivity_callback_hashid@", listener.hashCode());
		}
		context.startActivity(intent);
	}

	/**
	 * Shared builder for type 0. With a null context it only logs and returns, before any listener
	 * is registered, so nothing is left behind in listeners.
	 */
	private static void showDialog(Context context, int type, final String title, String message, int positiveMessage, OnAlertDialogListener listener) {
		if (context == null) {
			Log.w(logTag, "showDialog: no context!");
			return;
		}

		Log.d(logTag, "showDialog type="+type+" title="+title+" message="+message);
		Intent intent = new Intent(context, MXAlertDialog.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		bundle.putInt("@alert_dialog_type@", type);
		if (title != null)
			bundle.putString("@alert_dialog_param_title@", title);

		if (message != null)
			bundle.putString("@alert_dialog_param_message@", message);
		bundle.putInt("@alert_dialog_param_positive_msg@", positiveMessage);
		intent.putExtras(bundle);
		if (listener != null) {
			listeners.add(listener);
			intent.putExtra("@mxalertactivity_callback_hashid@", listener.hashCode());
		}
		context.startActivity(intent);
	}

	public static class MXAlertDialogFragment extends DialogFragment {
		/**
		 * Hash of the listener for this dialog; 0 when none was given. It is set by
		 * showFragmentDialog before show and restored in onCreate after a recreation.
		 */
		private int callbackHashcode = 0;
		/**
		 * Kept so closeDialog can remove the matching customViews entries.
		 */
		private View menuView, customView;

		/**
		 * Set by the alert, menu and customized builders, but not by the confirm builder;
		 * onDestroy uses it to detach views.
		 */
		private AlertDialog currentDialog;

		/**
		 * A recreated fragment is a new instance whose setCallbackHashcode value is gone, while
		 * its arguments survive; the hash is therefore saved here and read back in onCreate.
		 */
		@Override
		public void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);
			outState.putInt("@mxalertactivity_callback_hashid@", callbackHashcode);
		}

		@Override
		public void onStart() {
			super.onStart();
			applyBrandingColor();
		}

		private void applyBrandingColor() {
			final int color = OrgBranding.getInstance().getBrandingColor();
			if (getDialog() instanceof AlertDialog) {
				AlertDialog dialog = (AlertDialog) getDialog();
				Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
				Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
				Button neutral = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
				if (null != negative) {
					negative.setTextColor(color);
				}
				if (null != positive) {
					positive.setTextColor(color);
				}
				if (null != neutral) {
					neutral.setTextColor(color);
				}

				// the message view is not exposed, so reach it through reflection
				try {
					// Reads the private mAlert of AlertDialog and then that object's mMessageView.
					// If either field is missing, the exception is printed and only the buttons
					// carry the branding colour.
					Field field = AlertDialog.class.getDeclaredField("mAlert");
					field.setAccessible(true);
					Object alert = field.get(getDialog());
					field = alert.getClass().getDeclaredField("mMessageView");
					field.setAccessible(true);
					((TextView) field.get(alert)).setTextColor(ApplicationDelegate.getColor(R.color.dialog_msg_color));
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onDestroy() {
			// Detaches the custom view and custom title from the dialog so the shared view objects
			// in customViews are no longer held by it.
			if (currentDialog != null) {
				currentDialog.setView(null);
				currentDialog.setCustomTitle(null);
			}
			super.onDestroy();
		}

		@Override
		public void onCreate(Bundle savedInstance) {
			super.onCreate(savedInstance);
			Log.d(logTag, "showNormalDialog savedInstance="+savedInstance);
			if (savedInstance != null) {
				callbackHashcode = savedInstance.getInt("@mxalertactivity_callback_hashid@");
			}
			// Without arguments no dialog type is known, so the host activity is finished.
			if (null == getArguments()) {
				getActivity().finish();
			}
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Dialog dialog = null;
			// A missing type reads as 0, an alert. A value outside 0 to 3 matches no case and
			// leaves dialog null.
			int type = getArguments().getInt("@alert_dialog_type@");
			Log.d(logTag, "onCreateDialog args="+getArguments());
			switch (type) {
			case 0:
				dialog = createAlertDialog(getArguments());
				break;
			case 1:
				dialog = createConfirmDialog(getArguments());
				break;
			case 2:
				dialog = createMenuDialog(getArguments());
				break;
			case 3:
				dialog = createCustomizedDialog(getArguments());
				break;
			}

			if (dialog != null) {
				// Consumes the release of an uncanceled back key. Together with the two
				// non-cancelable settings, the user can close the dialog only through its buttons,
				// each of which calls the listener before closeDialog.
				dialog.setOnKeyListener(new Dialog.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
							return true;
						}
						return false;
					}
				});

				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
			}

			return dialog;
		}

		private Dialog createCustomizedDialog(Bundle args) {
			final String title = args.getString("@alert_dialog_param_title@");
			// Same bundle as args; both names refer to the fragment arguments.
			Bundle ext = getArguments();
			int customizedViewHashId = ext.getInt("@mxalertactivity_customize_view_hashid@");
			customView = customViews.get(customizedViewHashId);

			int positiveMessage = args.getInt("@alert_dialog_param_positive_msg@");

			AlertDialog customizedDialog = new AlertDialog.Builder(getActivity(), dialogTheme)
				.setPositiveButton(ApplicationDelegate.getString(positiveMessage), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// The cast requires the listener to be an OnConfirmDialogListener, which
						// OnCustomizedDialogListener is.
						if (findListenerByHash(callbackHashcode) != null) {
							((OnConfirmDialogListener)findListenerByHash(callbackHashcode)).onConfirmed();
						}
						closeDialog();
					}
				}).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (findListenerByHash(callbackHashcode) != null) {
							findListenerByHash(callbackHashcode).onCancelled();
						}
						closeDialog();
					}
				}).create();

			if (!TextUtils.isEmpty(title)) {
				customizedDialog.setTitle(title);
			}
			if (customView != null) {
				// A view can have only one parent, so a view reused after a recreation is first
				// detached. removeAllViews clears every child of the old parent, not just this
				// view.
				ViewParent vp = customView.getParent();
				if (vp instanceof ViewGroup) {
					((ViewGroup)vp).removeAllViews();
				}
				customizedDialog.setView(customView);
			}

			currentDialog = customizedDialog;
			return currentDialog;
		}

		private Dialog createMenuDialog(Bundle args) {
			final ArrayList<Integer> items = args.getIntegerArrayList("@alert_dialog_param_items@");
			final String title = args.getString("@alert_dialog_param_title@");
			Bundle ext = getArguments();
			int menuUIHashId = ext.getInt("@mxalertactivity_customize_view_hashid@");
			menuView = customViews.get(menuUIHashId);
			// Each item is a string resource id, resolved to its label here.
			String[] strings = new String[items.size()];
			for (int i = 0; i < items.size(); i++) {
				strings[i] = getString(items.get(i));
			}
			currentDialog = new AlertDialog.Builder(getActivity(), dialogTheme)
					.setItems(strings, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Rotation is locked while the menu shows (see the end of this method)
							// and unlocked on either click.
							AndroidUtils.lockScreenRotation(false, getActivity());
							if (findListenerByHash(callbackHashcode) != null) {
								((OnMenuDialogListener)findListenerByHash(callbackHashcode)).onItemClicked(items.get(arg1));
							}
							closeDialog();
						}
					}).setNegativeButton(getText(R.string.Cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							AndroidUtils.lockScreenRotation(false, getActivity());
							if (findListenerByHash(callbackHashcode) != null) {
								findListenerByHash(callbackHashcode).onCancelled();
							}
							closeDialog();
						}
					}).create();

			if (menuView != null) {
				ViewParent vp = menuView.getParent();
				if (vp instanceof ViewGroup) {
					((ViewGroup)vp).removeAllViews();
				}
				currentDialog.setCustomTitle(menuView);
			} else {
				currentDialog.setTitle(title);
			}
			// Locks rotation so the menu is not recreated while open; both click handlers unlock
			// it.
			AndroidUtils.lockScreenRotation(true, getActivity());
			return currentDialog;
		}

		private Dialog createConfirmDialog(Bundle args) {
			final String title = args.getString("@alert_dialog_param_title@");
			final String message = args.getString("@alert_dialog_param_message@");
			int positiveMessage = args.getInt("@alert_dialog_param_positive_msg@");
			// -1 means showConfirmDialog stored no negative label, so Cancel is used.
			int negativeMessage = args.getInt("@alert_dialog_param_negative_msg@", -1);
			if (negativeMessage == -1) {
				negativeMessage = R.string.Cancel;
			}

			AlertDialog confirmDialog = new AlertDialog.Builder(getActivity(), dialogTheme).setMessage(message)
				.setPositiveButton(ApplicationDelegate.getString(positiveMessage), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (findListenerByHash(callbackHashcode) != null) {
							((OnConfirmDialogListener)findListenerByHash(callbackHashcode)).onConfirmed();
						}
						closeDialog();
					}
				}).setNegativeButton(ApplicationDelegate.getString(negativeMessage), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						if (findListenerByHash(callbackHashcode) != null) {
							findListenerByHash(callbackHashcode).onCancelled();
						}
						closeDialog();
					}
				}).create();

			if (!TextUtils.isEmpty(title)) {
				confirmDialog.setTitle(title);
			}
			return confirmDialog;
		}

		private Dialog createAlertDialog(Bundle args) {
			Log.d(logTag, "createAlertDialog args="+args);
			final String message = args.getString("@alert_dialog_param_message@");
			final String title = args.getString("@alert_dialog_param_title@");
			// 0 comes from showAlert without a label, for example showAlert(context, message,
			// listener), and gives the platform OK text.
			int positiveMessage = args.getInt("@alert_dialog_param_positive_msg@");
            if (positiveMessage == 0) positiveMessage = android.R.string.ok;

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), dialogTheme).setMessage(message)
					.setPositiveButton(ApplicationDelegate.getString(positiveMessage), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// The single button reports onCancelled, since alert listeners only
							// have that method.
							if (findListenerByHash(callbackHashcode) != null) {
								findListenerByHash(callbackHashcode).onCancelled();
							}
							closeDialog();
						}
					});
			if (!TextUtils.isEmpty(title)) {
				builder.setTitle(title);
			}
			currentDialog = builder.create();
			return currentDialog;
		}

		public void setCallbackHashcode(int hashcode) {
			callbackHashcode = hashcode;
		}

		/**
		 * Called after the listener callback, so the listener is still found by hash during the
		 * callback. Finishes the host with no transition, then drops the listener entry and any
		 * stored views.
		 */
		public void closeDialog() {
			getActivity().finish();
			getActivity().overridePendingTransition(0, 0);
			removeListenerByHash(callbackHashcode);
			if (menuView != null) {
				removeViewByHash(menuView.hashCode());
			}
			if (customView != null) {
				removeViewByHash(customView.hashCode());
			}
		}
	}

	public MXAlertDialog() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Records this host for dismissAlertByListener and onDestroy.
		activeInstance = this;
		Log.d(logTag, "onCreate");
		Intent intent =  super.getIntent();
		// After a recreation the FragmentManager restores the fragment itself, so a dialog is
		// shown only on first creation. A request without a listener carries hash 0, which becomes
		// the tag "0".
		if (intent != null && savedInstanceState == null) {
			showFragmentDialog(intent.getIntExtra("@mxalertactivity_callback_hashid@", 0), intent.getExtras());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(logTag, "onNewIntent");
		super.onNewIntent(intent);
		// Handles a further show request reaching the running instance. Fragments tagged with any
		// other registered listener's hash, or with "0", are removed. A new dialog is shown unless
		// one tagged with this hash already exists.
		int hashcode = intent.getIntExtra("@mxalertactivity_callback_hashid@", 0);
		boolean find = false;
		for( OnAlertDialogListener listener: listeners ) {
			if( listener.hashCode() != hashcode ) {
				FragmentUtil.removeFragmentByTag(getSupportFragmentManager(), String.valueOf(listener.hashCode()));
			} else {
				if( FragmentUtil.findFragmentByTag(getSupportFragmentManager(), String.valueOf(hashcode)) != null ) {
					find = true;
				} else {
					find = false;
				}
			}
		}
		// A dialog shown without a listener is tagged "0", which no listener's hash above removes.
		FragmentUtil.removeFragmentByTag(getSupportFragmentManager(), "0");
		// Example: a request with hash H arrives while the dialog tagged G is showing. G is
		// removed, no fragment tagged H exists, so find stays false and a dialog for H is shown.
		if( !find ) {
			showFragmentDialog(hashcode, intent.getExtras());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registered as the top activity only while resumed and cleared again in onPause.
		ApplicationDelegate.setTopActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		ApplicationDelegate.setTopActivity(null);
	}

	@Override
	public void onDestroy() {
		Log.d(logTag, "onDestroy");
		super.onDestroy();

		// A host created since (a dialog shown from a listener) and this host's own recreation (a
		// rotation) still need the listeners; otherwise this also drops listeners registered for
		// requests that have not been shown yet.
		if (activeInstance == this || activeInstance == null) {
			activeInstance = null;
			if (!isChangingConfigurations()) {
				listeners.clear();
			}
		}
	}

	/**
	 * The tag is the listener hash as text, which onNewIntent uses to find and remove fragments.
	 * args are the whole Intent extras, including the type and all texts.
	 */
	private void showFragmentDialog(int callbackHashcode, Bundle args) {
		Log.d(logTag, "showNormalDialog args="+args);
		FragmentManager fm = getSupportFragmentManager();
		MXAlertDialogFragment df = new MXAlertDialogFragment();
		df.setCallbackHashcode(callbackHashcode);
		df.setArguments(args);
		df.show( fm, String.valueOf(callbackHashcode));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
