package com.belrazo.binder.ui.todo.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

public class TodoAttachmentAdapter extends BaseAdapter {

    /**
     * Attachment rows in display order; list row n shows element n-1 because of the header.
     */
    private List<BinderReference> references = new ArrayList<BinderReference>();
    /**
     * Receives add-file and item clicks and is asked isCompleted while rows are bound; set only by
     * the constructor.
     */
    private OnActionsListener actionsListener;
    /**
     * When true the header row and its add-file text are disabled; setReadOnly does not call
     * notifyDataSetChanged, so the change shows when rows are next bound.
     */
    private boolean readOnly;

    /**
     * Attached to the header row only; forwards the clicked view and does nothing without a
     * listener.
     */
    private final View.OnClickListener addFileClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (actionsListener != null) {
                actionsListener.onAddFileClick(v);
            }
        }
    };

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The holder's position is set at bind time, so it reflects the row the recycled view
            // currently shows.
            FileViewHolder holder = (FileViewHolder) v.getTag();
            BinderReference ref = (BinderReference) getItem(holder.position);
            if (ref != null) { // Should not be null.
                // Only the first entry of a reference's files decides what opens; later entries
                // are ignored, and an empty or missing list makes the click do nothing.
                if (ref.getFiles() != null && !ref.getFiles().isEmpty()) {
                    EntityBase file = ref.getFiles().get(0);
                    if (file != null && actionsListener != null) {
                        // An entry that is neither a file nor a page is ignored.
                        if (file instanceof BinderFile) {
                            actionsListener.onItemClicked((BinderFile) file);
                        } else if (file instanceof BinderPage) {
                            actionsListener.onItemClicked((BinderPage) file);
                        }
                    }
                }
            }

        }
    };

    private final View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed, so no long-click action is taken.
            return false;
        }
    };

    public TodoAttachmentAdapter(OnActionsListener listener) {
        this.actionsListener = listener;
    }

    /**
     * A reference already in the list, as judged by equals, is skipped without a refresh.
     */
    public void add(BinderReference ref) {
        if (!references.contains(ref)) {
            references.add(ref);
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces rather than appends: the list is cleared first, and null leaves only the header
     * showing.
     */
    public void addAll(List<BinderReference> refs) {
        references.clear();
        if (refs != null) {
            references.addAll(refs);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra row for the header, so an empty list still gives a count of 1.
        return references.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (references == null) {
            return null;
        }
        // Shift past the header: position 1 maps to index 0, while position 0 maps to -1 and
        // returns null, as does any index past the end.
        position -= 1;
        if (0 <= position && position < references.size())
            return references.get(position);
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Header is type 1 and attachments type 0; these values match the cases in createView and
        // bindView and the count of 2 below.
        if (position == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With two view types, ListView hands back only a recycled view of the same type, so the
        // existing holder tag can be reused as is.
        if (convertView == null) {
            convertView = createView(parent.getContext(), position, parent);
        }

        bindView(convertView, parent.getContext(), position);
        return convertView;
    }

    public void remove(BinderReference ref) {
        // Refreshes even when ref was not in the list.
        references.remove(ref);
        notifyDataSetChanged();
    }

    public void setReadOnly(boolean b) {
        this.readOnly = b;
    }

    private void bindView(View v, Context ctx, final int pos) {
        final int viewType = getItemViewType(pos);
        switch (viewType) {
        case 0: {
            FileViewHolder viewHolder = (FileViewHolder) v.getTag();
            // Recycled views must point at the item they now show.
            viewHolder.position = pos;

            // pos is at least 1 in this case, so this is a real reference, not the header's null.
            BinderReference ref = (BinderReference) getItem(pos);
            if (ref.getFiles() != null && ref.getFiles().size() > 0) {
                String name = null;
                EntityBase file = ref.getFiles().get(0);
                BinderPage page = null;
                if (file != null) {
                    // Name source: a file gives its own name and its first page; a page gives its
                    // own name and itself.
                    if (file instanceof BinderFile) {
                        BinderFile f = (BinderFile) file;
                        page = f.getFirstPage();
                        name = f.getName();
                    } else if (file instanceof BinderPage) {
                        page = (BinderPage) file;
                        name = page.getName();
                    }
                    // Draw Icon for Binder File.
                    if (file instanceof BinderFile) {
                        BinderFile f = (BinderFile) file;
                        int resId = CoreFileUtil.getFileTypeIcon(f, false);
                        viewHolder.fileThumbImageView.setImageResource(resId);
                    }
                    // Draw Icon for Binder Page.
                    else if (file instanceof BinderPage) {
                        BinderPage p = (BinderPage) file;
                        BinderFile f = p.getFile();
                        if (f != null) {
                            int resId = CoreFileUtil.getFileTypeIcon(f, false);
                            viewHolder.fileThumbImageView.setImageResource(resId);
                        } else {
                            viewHolder.fileThumbImageView.setImageResource(R.drawable.file_unknownfile);
                        }
                    }

                    // Fallback: an empty name is replaced by a default derived from the page; for
                    // example, an unnamed file uses its first page.
                    if (TextUtils.isEmpty(name)) {
                        name = BinderPageUtil.getDefaultFileName(page);
                    }
                } else {
                    viewHolder.fileThumbImageView.setImageResource(R.drawable.file_unknownfile);
                }

                if (!TextUtils.isEmpty(name)) {
                    viewHolder.fileNameTextView.setText(name);
                } else {
                    // Setting empty text stops a recycled row from keeping the previous
                    // attachment's name.
                    viewHolder.fileNameTextView.setText("");
                }
                viewHolder.fileNameTextView.setEnabled(!actionsListener.isCompleted());
            }
            break;
        }
        case 1: {
            v.setEnabled(!readOnly);

            TextView addFileTextView = ((HeaderViewHolder) v.getTag()).addFileTextView;
            if (addFileTextView != null && actionsListener != null) {
                if (readOnly) {
                    addFileTextView.setEnabled(false);
                } else {
                    addFileTextView.setEnabled(!actionsListener.isCompleted());
                }
            }
            break;
        }
        }
    }

    private View createView(Context ctx, int pos, ViewGroup parent) {
        int viewType = getItemViewType(pos);
        switch (viewType) {
        case 0: {
            View v = LayoutInflater.from(ctx).inflate(R.layout.task_attachment_file, null);
            FileViewHolder holder = new FileViewHolder(v, itemClickListener, itemLongClickListener);
            // Set here and set again by bindView on every bind.
            holder.position = pos;
            v.setTag(holder);
            return v;
        }
        case 1: {
            View v = LayoutInflater.from(ctx).inflate(R.layout.task_attachment_file_header, null);
            // The header holder wires the add-file listener to the whole row.
            v.setTag(new HeaderViewHolder(v, addFileClickListener));
            return v;
        }
        default: {
            return null;
        }
        }
    }

    /**
     * Implemented by the host screen; isCompleted is queried during binding to grey out rows.
     */
    public static interface OnActionsListener {
        void onAddFileClick(View v);

        void onItemClicked(BinderFile file);

        void onItemClicked(BinderPage page);

        boolean isCompleted();
    }

    private static class HeaderViewHolder {
        public ImageView thumbImageView;
        public TextView addFileTextView;

        public HeaderViewHolder(View row, View.OnClickListener listener) {
            this.addFileTextView = (TextView) row.findViewById(R.id.add_file_text_view);
            row.setOnClickListener(listener);

            this.thumbImageView = (ImageView) row.findViewById(R.id.iv_file_thumbnail);
        }
    }

    private static class BaseFileViewHolder {
        public ImageView fileThumbImageView;
        public TextView fileNameTextView;
        /**
         * Adapter position of the row this view shows, read back by the click listener.
         */
        public int position;
    }

    public class FileViewHolder extends BaseFileViewHolder {

        /**
         * Attaches both listeners to the whole row, so a tap anywhere on it reaches
         * itemClickListener.
         */
        public FileViewHolder(View row, View.OnClickListener itemClickListener, View.OnLongClickListener itemLongClickListener) {
            this.fileThumbImageView = (ImageView) row.findViewById(R.id.iv_file_thumbnail);
            this.fileNameTextView = (TextView) row.findViewById(R.id.tv_file_name);
            row.setOnClickListener(itemClickListener);
            row.setOnLongClickListener(itemLongClickListener);
        }
    }
}
