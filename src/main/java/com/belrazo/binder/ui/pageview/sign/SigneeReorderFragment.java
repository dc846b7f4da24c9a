/*
 * Dialog that lets the user drag signees into a new order and hands the result back through
 * ReorderListener. setData must be called before the view is created, otherwise onViewCreated
 * dismisses the dialog at once. Each drop rebuilds the working list and refills the adapter from
 * it, keeping both in the same order. Confirm passes that list to the listener, and Cancel only
 * dismisses.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.mobeta.android.dslv.DragSortListView;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.drawable.CircleCrop;
import com.belrazo.binder.ui.drawable.CirclePlaceholder;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SigneeReorderFragment extends DialogFragment implements View.OnClickListener {

    private static final String TAG = SigneeReorderFragment.class.getSimpleName();
    private DragSortListView listView;
    private List<BinderSignee> signees;
    private ArrayAdapter<BinderSignee> adapter;
    private ReorderListener listener;

    public interface ReorderListener {
        void onReorderDone(List<BinderSignee> newOrderSignees);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_confirm) {
            // With no listener set, Confirm does nothing, not even dismiss.
            if (listener != null) {
                // This is a copy of the list passed to setData, so cancel leaves the caller's
                // order untouched.
                listener.onReorderDone(signees);
                dismiss();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature has to be requested before content is set, so it is done here as the
        // dialog is built.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_reorder_signee, container);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (signees == null) {
            dismiss();
            return;
        }

        listView = (DragSortListView) view.findViewById(R.id.list_signee);
        listView.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                Log.i(TAG, "drop() called with: from = {}, to = {}", from, to);
                // Dropping onto the same slot changes nothing, so the rebuild is skipped.
                if (from == to) {
                    return;
                }
                // Moves the item at from to position to by re-adding from a snapshot: for
                // [A,B,C,D], from=0,to=2 skips A and appends it after C, giving [B,C,A,D];
                // from=3,to=1 inserts D before B, giving [A,D,B,C].
                ArrayList<BinderSignee> reordered = new ArrayList<>(signees);
                signees.clear();
                for (int i = 0; i < reordered.size(); i++) {
                    if (i != from) {
                        if (i == to && from > to) {
                            signees.add(reordered.get(from));
                        }
                        signees.add(reordered.get(i));

                        if (i == to && from < to) {
                            signees.add(reordered.get(from));
                        }
                    }
                }
                // The adapter holds its own item list, so it is cleared and refilled from signees
                // to show the new order and renumber the rows.
                adapter.clear();
                adapter.addAll(signees);
                adapter.notifyDataSetChanged();
            }
        });

        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);

        adapter = new SigneeReorderAdapter(getContext());

        adapter.addAll(signees);

        listView.setAdapter(adapter);
    }

    public void setData(List<BinderSignee> data) {
        // Null data throws NullPointerException from the ArrayList copy constructor.
        this.signees = new ArrayList<>(data);
    }

    public void setReorderListener(ReorderListener listener) {
        this.listener = listener;
    }

    /**
     * Rows reuse convertView and are numbered from 1, so numbers follow the order after each
     * drop's notify.
     */
    private static class SigneeReorderAdapter extends ArrayAdapter<BinderSignee> {

        public SigneeReorderAdapter(@NonNull Context context) {
            super(context, R.layout.layout_signee_reorder_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BinderSignee signee = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_signee_reorder_item, parent, false);
            }
            TextView posView = (TextView) convertView.findViewById(R.id.tv_pos);
            posView.setText(String.valueOf(position + 1));

            ImageView iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            TextView textView = (TextView) convertView.findViewById(R.id.tv_name);

            // Shows a circular initials placeholder while loading and on error, and crops the
            // avatar to a circle with a grey border.
            MXImageLoader.load(UserAvatarUtil.getCachedAvatar2x(signee.getActor()),
                    new CirclePlaceholder(ContactInfo.getInitials(signee.getActor())),
                    new CirclePlaceholder(ContactInfo.getInitials(signee.getActor())),
                    iconView,
                    false,
                    new CircleCrop(2, ApplicationDelegate.getColor(R.color.mxGrey20)),
                    ImageView.ScaleType.CENTER_INSIDE);

            textView.setText(UserNameUtil.getActorFullName(signee.getActor()));
            return convertView;
        }
    }
}
