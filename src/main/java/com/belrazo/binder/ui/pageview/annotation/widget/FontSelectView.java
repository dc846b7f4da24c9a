/*
 * Lists the font names from the fontsList string array as checkable rows. Each row is drawn in the
 * typeface of that name and is checked when it equals fontName. A row tap hands that name to the
 * FontListener. The fontName field is never changed here, so the check mark stays where it was
 * when the view was built.
 */
package com.belrazo.binder.ui.pageview.annotation.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belrazo.mepsdk.R;

public class FontSelectView extends LinearLayout {

    private String fontName;

    private FontListener listener;

    private ListView listView;

    public FontSelectView(Context context, String fontName) {
        super(context);
        this.fontName = fontName;
        setupList();
    }

    public void setListener(FontListener listener) {
        this.listener = listener;
    }

    private void setupList() {
        listView = new ListView(getContext());

        String[] fonts = getResources().getStringArray(R.array.fontsList);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_checked, fonts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                String font = this.getItem(position);

                View view = super.getView(position, convertView, parent);

                CheckedTextView tv = (CheckedTextView) view.findViewById(android.R.id.text1);
                // Typeface.create looks up the family by the row's own text.
                tv.setTypeface(Typeface.create(font, Typeface.NORMAL));

                // The check is set both ways because rows are recycled through convertView;
                // otherwise a reused row could keep a previous row's check.
                if (font.equals(fontName)) {
                    tv.setChecked(true);
                } else {
                    tv.setChecked(false);
                }

                return view;
            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener == null) {
                    return;
                }

                // This local name shadows the field, which stays unchanged. With no listener set,
                // the tap was already ignored above.
                String fontName = adapter.getItem(position);
                listener.onFont(fontName);
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(listView, lp);
    }

    public interface FontListener {
        void onFont(String fontName);
    }
}
