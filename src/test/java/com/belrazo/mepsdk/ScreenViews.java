/*
 * Reads a screen's visible texts and drives it as a user would: taps, list choices, long-press
 * menus, a press held down, typing into the message bar. Everything goes through two depth-first
 * searches of the view tree, collect for the texts and find for a view by its text or its type.
 * Calls that start work afterwards run the main looper with SignedInSdk.idle, so the screen has
 * changed by the time they return.
 */
package com.belrazo.mepsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What a screen shows and a user's click on it, for the job tests. */
public final class ScreenViews {

    private ScreenViews() {
    }

    /** The visible texts of the activity's window, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts of the visible text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** The texts of each row of the list, each scrolled to in turn as the user scrolls through it. */
    public static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Recycled rows exist only once laid out, so each position is scrolled to and the looper
        // run before its holder is read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            SignedInSdk.idle(100);
            // The texts of all rows are appended in order, as one list with no break between rows.
            out.addAll(texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        return out;
    }

    /** Clicks the visible text, as a user's tap on it reaches its clickable row or button. */
    public static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on screen: " + texts(activity));
        }
        // The search finds the text view itself, so the tap goes to its nearest clickable ancestor
        // instead, the view whose listener a real tap would reach.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Picks the row showing this text in the list under the view (a dialog's items), as a tap on it does. */
    public static void choose(View view, String text) {
        // Only the first list in the tree is searched, and the match is by exact text.
        ListView list = find(view, ListView.class);
        View row = list == null ? null : find(list, text);
        if (row == null) {
            throw new AssertionError("no \"" + text + "\" in a list: " + texts(view));
        }
        // getPositionForView also accepts a view inside a row, so the matched text view gives its
        // row's position.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Long-presses the view and picks the item of the menu it opens (none: null; the menu stays open); the menu's items. */
    public static List<String> menu(View pressed, String item) {
        pressed.performLongClick();
        // Waits on the looper for the menu dialog, taken to be the last dialog shown and an
        // AlertDialog.
        SignedInSdk.idle(300);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()));
            // Every title is still collected after a match; a null item matches none, so nothing
            // is clicked and the menu stays open.
            if (titles.get(i).equals(item)) {
                items.performItemClick(null, i, items.getAdapter().getItemId(i));
            }
        }
        SignedInSdk.idle(500);
        return titles;
    }

    /** Long-presses the visible text on the screen and picks the item of the menu it opens, as menu(View, String) does. */
    public static List<String> menu(Activity screen, String text, String item) {
        View pressed = find(screen.getWindow().getDecorView(), text);
        if (pressed == null) {
            throw new AssertionError("no \"" + text + "\" on screen: " + texts(screen));
        }
        return menu(pressed, item);
    }

    /**
     * The pixels across the icon's middle, '.' transparent and '#' not: a word cut out of its shape (transparent
     * letters between opaque parts) reads under a one-colour tint.
     */
    public static String acrossIcon(Drawable icon) {
        Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
        String row = "";
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // Samples the middle row, height / 2: a bitmap 24 pixels high is read along row 12.
            row += Color.alpha(bitmap.getPixel(x, bitmap.getHeight() / 2)) == 0 ? "." : "#";
        }
        return row;
    }

    /** The view with this id in the row (the nearest parent holding one) of the visible text under the view. */
    public static View inRow(View view, String text, int id) {
        View row = find(view, text);
        // Walks up from the text view until an ancestor holds the id; the text view itself counts
        // if it does.
        while (row.findViewById(id) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(id);
    }

    /** Holds the view pressed for a second and lets go, as a user holds a voice button to record. */
    public static void hold(View view) {
        long down = SystemClock.uptimeMillis();
        // Both events carry the same down time, so the up event ends the same gesture that this
        // down event began.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
        SignedInSdk.idle(1000);
        // Its event time is read after the wait, so the press spans the idled time.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        SignedInSdk.idle(1000);
    }

    /** Types the text into the screen's message bar (a chat's, a thread's) and sends it. */
    public static void send(Activity screen, String text) {
        ((TextView) screen.findViewById(R.id.et_input)).setText(text);
        screen.findViewById(R.id.btn_send).performClick();
        SignedInSdk.idle(500);
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE, INVISIBLE or GONE, is skipped together with everything under
        // it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; parents are read before their children, which keeps layout
        // order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The visible text view that shows this text, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals needs the whole text to match, so a partial text finds nothing; the first
        // match depth-first wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view of this type under the view, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Unlike the text search, this one looks under hidden views too.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
