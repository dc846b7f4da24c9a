/*
 * Shows one service request's files, each with its name and upload time. setBinderFiles,
 * addBinderFiles and deleteBinderFiles change the adapter's own list and always refresh every row.
 * A tap opens the file's page view through Navigator with the context given to the constructor.
 */
package com.belrazo.mepsdk.sr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The attachments of one service request: name and upload time; a tap opens the file.
 */
public class SRListAttachmentAdapter extends RecyclerView.Adapter<SRListAttachmentAdapter.AttachmentViewHolder> {
    /**
     * The constructor's context, used to start the page view when a row is tapped.
     */
    private final Context context;
    private final List<BinderFile> files = new ArrayList<>();

    public SRListAttachmentAdapter(Context context) {
        this.context = context;
    }

    public void setBinderFiles(List<BinderFile> binderFiles) {
        // Clearing before the null check means null empties the list.
        files.clear();
        if (binderFiles != null) {
            files.addAll(binderFiles);
        }
        notifyDataSetChanged();
    }

    public void addBinderFiles(List<BinderFile> binderFiles) {
        if (binderFiles != null) {
            for (BinderFile file : binderFiles) {
                // Uses BinderFile equality, so a file that is already listed is ignored and new
                // files go to the end.
                if (!files.contains(file)) {
                    files.add(file);
                }
            }
        }
        // Notifies even when nothing was added, for example when the argument is null.
        notifyDataSetChanged();
    }

    public void deleteBinderFiles(List<BinderFile> binderFiles) {
        if (binderFiles != null) {
            // A null argument changes nothing but still refreshes all rows.
            files.removeAll(binderFiles);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public AttachmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sr_list_item_attachment, parent, false);
        return new AttachmentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AttachmentViewHolder holder, int position) {
        final BinderFile file = files.get(position);
        holder.nameView.setText(file.getName());
        holder.timeView.setText(DateFormatUtil.formatDateTime(file.getCreatedTime()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A BinderObject is built from the file's object id and passed along with the file
                // itself.
                Navigator.navigateToPageView(context, new BinderObject(file.getObjectId()), file);
            }
        });
    }

    static class AttachmentViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView timeView;

        AttachmentViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.attachment_name);
            timeView = v.findViewById(R.id.attachment_time);
        }
    }
}
