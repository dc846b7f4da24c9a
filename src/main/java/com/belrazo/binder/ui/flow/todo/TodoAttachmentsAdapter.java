package com.belrazo.binder.ui.flow.todo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TodoAttachmentsAdapter extends RecyclerView.Adapter<TodoAttachmentsAdapter.AttachmentViewHolder2> {
    private static final String TAG = "TodoAttachmentsAdapter";

    /**
     * Created empty in the constructor and never reassigned in this class, so the null checks on
     * it do not trigger here. getData hands out this same list, and changes made through it skip
     * notifyDataSetChanged.
     */
    private List<EntityBase> data;

    /**
     * May be null. Clicks then open nothing, because both onItemClick and openAttachment require
     * it.
     */
    private final AbsTodo todo;

    public TodoAttachmentsAdapter(AbsTodo todo) {
        data = new ArrayList<>();
        // Without stable ids, and with getItemId not overridden, rows are matched by position on
        // each full refresh.
        super.setHasStableIds(false);
        this.todo = todo;
    }

    /**
     * A null or empty list is ignored and causes no refresh.
     */
    public void addAttachments(List<EntityBase> attachments) {
        if (data != null && attachments != null && !attachments.isEmpty()) {
            data.addAll(attachments);
            super.notifyDataSetChanged();
        }
    }

    public List<EntityBase> getData() {
        return data;
    }

    protected int getDataCount() {
        return (data != null) ? data.size() : 0;
    }

    /**
     * Returns null instead of throwing for a position outside the list. Binding null shows the
     * unknown-file icon with blank texts.
     */
    public EntityBase getItem(int position) {
        if (position < 0 || position >= data.size())
            return null;
        return data.get(position);
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    /**
     * Matching uses List.remove, that is, the entity's equals. The list is refreshed only when an
     * element was actually removed.
     */
    public void removeAttachment(EntityBase attachment) {
        Log.i(TAG, "removeAttachment");
        if (data.remove(attachment)) {
            Log.i(TAG, "removeAttachment: success");
            super.notifyDataSetChanged();
        }
    }

    /**
     * Null is ignored and the current rows stay. Otherwise the elements are copied into the
     * adapter's own list, so later changes to the caller's list do not show up.
     */
    public void setData(List<EntityBase> data) {
        Log.i(TAG, "setData: data={}", data);
        if (data != null) {
            this.data.clear();
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(AttachmentViewHolder2 holder, int position) {
        holder.onBindViewHolder(position);
    }

    @Override
    public AttachmentViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mx_item_todo_attachments, parent, false);
        return new AttachmentViewHolder2(rowView);
    }

    class AttachmentViewHolder2 extends BaseViewHolder {
        private final ImageView thumbnailView;
        private final TextView infoView;
        private final TextView dateTimeView;
        private EntityBase entity;

        public AttachmentViewHolder2(View rowView) {
            super(rowView);

            this.thumbnailView = rowView.findViewById(R.id.iv_thumbnail);
            this.infoView = rowView.findViewById(R.id.tv_info);
            this.dateTimeView = rowView.findViewById(R.id.tv_date_time);
        }

        /**
         * A reference with no files binds null, giving the placeholder row. A null reference binds
         * nothing, so the row keeps its previous content and entity.
         */
        void bindReference(BinderReference reference) {
            if (reference != null) {
                List<EntityBase> files = reference.getFiles();
                if (files != null && !files.isEmpty()) {
                    bindEntity(files.get(0));
                } else {
                    bindEntity(null);
                }
            }
        }

        /**
         * BinderReference and FlowReference are unwrapped to their first file. Anything else,
         * including BinderFile, BinderPage and null from an out-of-range position, goes straight
         * to bindEntity.
         */
        @Override
        public void onBindViewHolder(int position) {
            EntityBase item = TodoAttachmentsAdapter.this.getItem(position);
            if (item instanceof BinderReference) {
                bindReference((BinderReference) item);
            } else if (item instanceof FlowReference) {
                bindFlowReference((FlowReference) item);
            } else {
                bindEntity(item);
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            Log.i(TodoAttachmentsAdapter.TAG, "onItemClick: mFileOrPage={}, mBaseObject={}", entity, todo);
            if (entity != null && todo != null) {
                BinderObject object = new BinderObject();
                object.setObjectId(todo.getBinderId());
                openAttachment(ApplicationDelegate.getContext(), object, entity);
            }
        }

        void bindFlowReference(FlowReference reference) {
            if (reference != null) {
                List<EntityBase> files = reference.getFiles();
                if (files != null && !files.isEmpty()) {
                    bindEntity(files.get(0));
                } else {
                    bindEntity(null);
                }
            }
        }

        /**
         * A file supplies its own name, update time and first page. A page supplies its own name
         * and time. Other non-null types leave name null, dateTime 0 and the thumbnail unchanged.
         */
        private void bindEntity(EntityBase entity) {
            this.entity = entity;
            String name = null;
            long dateTime = 0;
            BinderPage page = null;
            if (entity != null) {
                if (entity instanceof BinderFile) {
                    BinderFile file = (BinderFile) entity;
                    page = file.getFirstPage();

                    name = file.getName();
                    dateTime = file.getUpdatedTime();
                } else if (entity instanceof BinderPage) {
                    page = (BinderPage) entity;
                    dateTime = page.getUpdatedTime();
                    name = page.getName();
                }

                if (entity instanceof BinderFile) {
                    int resId = CoreFileUtil.getFileTypeIcon((BinderFile) entity, false);
                    thumbnailView.setImageResource(resId);
                } else if (entity instanceof BinderPage) {
                    BinderFile file = ((BinderPage) entity).getFile();
                    if (file != null) {
                        int resId = CoreFileUtil.getFileTypeIcon(file, false);
                        thumbnailView.setImageResource(resId);
                    } else {
                        thumbnailView.setImageResource(R.drawable.file_unknownfile);
                    }
                }

                // A blank name falls back to BinderPageUtil.getPageName on the page found above;
                // page is null for types that are neither file nor page.
                if (TextUtils.isEmpty(name)) {
                    name = BinderPageUtil.getPageName(page);
                }
            } else {
                thumbnailView.setImageResource(R.drawable.file_unknownfile);
            }

            // Both text views are always set, even to "", so a recycled row never keeps a previous
            // item's name or date.
            if (!TextUtils.isEmpty(name)) {
                infoView.setText(name);
            } else {
                infoView.setText("");
            }

            // Only a positive time is shown. For example, a file with updatedTime 0 gets an empty
            // date line, while a nonzero time is formatted by DateFormatUtil and put into the
            // Modified string resource.
            if (dateTime > 0) {
                StringBuffer sb = new StringBuffer()
                        .append(ApplicationDelegate.getString(R.string.Modified,
                                DateFormatUtil.formatTime(dateTime)));
                dateTimeView.setText(sb.toString());
            } else {
                dateTimeView.setText("");
            }
        }

        private void openAttachment(final Context context, BinderObject object,
                                    EntityBase entity) {
            if (object == null || todo == null) {
                return;
            }

            if (!(entity instanceof BinderPage) && !(entity instanceof BinderFile)) {
                return;
            }

            if (todo instanceof BinderFlow) {
                Navigator.navigateToAttachmentsPageView(context, object, (BinderFlow) todo, entity);
            } else if (todo instanceof BinderTodo) {
                Navigator.navigateToAttachmentsPageView(context, object, (BinderTodo) todo, entity);
            }
        }
    }
}
