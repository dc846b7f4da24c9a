/*
 * Feeds a RecyclerView with the mandatory-read attachments of one transaction step. setData copies
 * the given list into the adapter's own list. Each row binds the first file of the attachment's
 * reference for its name and thumbnail. Read state comes from whether the reference id is in the
 * app-wide read list kept by ApplicationDelegate. A click wraps the attachment in a
 * MandatoryReadAttachmentVO and opens it through Navigator, passing the unread flag and the
 * fromOverview setting.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.model.vo.MandatoryReadAttachmentVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter for the transaction attachments view
 */
public class TransactionAttachmentsAdapter extends RecyclerView.Adapter<TransactionAttachmentsAdapter.AttachmentViewHolder2> {

    private static final String TAG = "TransactionAttachmentsAdapter";
    private final BinderTransaction transaction;
    /**
     * Owned by the adapter and never replaced; setData clears it and refills it instead of keeping
     * the caller's list.
     */
    private List<BinderTransaction.MandatoryReadAttachment> attachments = new ArrayList<>();
    private Context context;
    /**
     * Passed unchanged to Navigator when an attachment is opened.
     */
    private Boolean fromOverview = false;

    public TransactionAttachmentsAdapter(Context context, BinderTransaction transaction) {
        super.setHasStableIds(false);
        this.context = context;
        this.transaction = transaction;
    }

    public List<BinderTransaction.MandatoryReadAttachment> getData() {
        return attachments;
    }

    protected int getDataCount() {
        if (attachments != null) {
            return attachments.size();
        }

        return 0;
    }

    /**
     * return the required entity data by the index
     *
     * @param index
     * @return required entity data
     */
    public BinderTransaction.MandatoryReadAttachment getItem(int index) {
        // An index out of range gives null instead of throwing.
        if (index >= 0 && index < attachments.size()) {
            return attachments.get(index);
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return getDataCount();
    }

    /**
     * Sets new data
     *
     * @param data
     */
    public void setData(List<BinderTransaction.MandatoryReadAttachment> data) {
        Log.i(TAG, "setData: data={}", data);
        // A null list is ignored and the current rows stay; an empty list clears all rows.
        if (data != null) {
            attachments.clear();
            attachments.addAll(data);
            notifyDataSetChanged();
        }
    }

    public void setFromOverView(Boolean fromOverView) {
        this.fromOverview = fromOverView;
    }

    @Override
    public void onBindViewHolder(AttachmentViewHolder2 holder, int position) {
        holder.onBindViewHolder(position);
    }

    @Override
    public AttachmentViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, since RecyclerView attaches
        // rows itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mx_item_transaction_review_attachments, parent, false);
        return new AttachmentViewHolder2(v);
    }

    class AttachmentViewHolder2 extends BaseViewHolder {
        private final ImageView thumbnailView;
        private final TextView nameView;
        private BrandingTextView resendView;
        /**
         * Last file or page bound to this row; onItemClick opens this entity.
         */
        private EntityBase entity;
        private ViewGroup reviewGroup;
        private ImageView reviewIcon;

        public AttachmentViewHolder2(View itemView) {
            super(itemView);
            thumbnailView = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            resendView = (BrandingTextView) itemView.findViewById(R.id.tv_resend);
            reviewGroup = itemView.findViewById(R.id.group_review);
            reviewIcon = itemView.findViewById(R.id.iv_review);
        }


        /**
         * Only the first file of the reference is shown; a null reference or an empty file list
         * binds nothing.
         */
        private void loadFirstFile(BinderReference binderReference) {
            if (binderReference != null) {
                List<EntityBase> files = binderReference.getFiles();
                if (files != null && !files.isEmpty()) {
                    EntityBase entity = files.get(0);
                    bindEntity(entity);

                }
            }
        }

        @Override
        public void onBindViewHolder(int index) {
            BinderTransaction.MandatoryReadAttachment readAttachment = getItem(index);
            loadFirstFile(readAttachment.mBinderReference);
            // Rows whose reference id is in the read list get the read background and the review
            // icon, and the resend label is hidden; other rows get the opposite.
            if (ApplicationDelegate.getInstance().getReadAttachmentList().contains(readAttachment.mBinderReference.getId())) {
                reviewGroup.setBackground(ApplicationDelegate.getContext().getResources().getDrawable(R.drawable.transaction_attachment_review_send_2));
                resendView.setVisibility(View.GONE);
                reviewIcon.setVisibility(View.VISIBLE);
            } else {
                reviewGroup.setBackground(ApplicationDelegate.getContext().getResources().getDrawable(R.drawable.transaction_attachment_review_send));
                resendView.setVisibility(View.VISIBLE);
                reviewIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onItemClick(View view, int position) {
            Log.i(TAG, "onItemClick: mFileOrPage={}, mBaseObject={}", entity, transaction);

            BinderTransaction.MandatoryReadAttachment readAttachment = getItem(position);
            // The unread flag becomes openAttachmentPage's isHeaderShow argument.
            boolean isUnRead = !ApplicationDelegate.getInstance().getReadAttachmentList().contains(readAttachment.mBinderReference.getId());

            if (entity != null && transaction != null) {
                // A fresh BinderObject that carries only the transaction's object id is enough for
                // navigation.
                BinderObject binderObject = new BinderObject();
                binderObject.setObjectId(transaction.getObjectId());

                openAttachmentPage(ApplicationDelegate.getContext(), binderObject, entity, readAttachment, isUnRead);
            }
        }

        /**
         * A file supplies its first page and its name; a page supplies itself and its own name.
         */
        private void bindEntity(EntityBase entity) {
            this.entity = entity;
            if (entity != null) {
                BinderPage page = null;
                String fileNameWithoutExt = null;
                if (entity instanceof BinderFile) {
                    BinderFile file = (BinderFile) entity;
                    page = file.getFirstPage();
                    fileNameWithoutExt = file.getName();
                } else if (entity instanceof BinderPage) {
                    page = (BinderPage) entity;
                    fileNameWithoutExt = page.getName();
                }

                // When the entity has no name, a default name is taken from the page.
                if (TextUtils.isEmpty(fileNameWithoutExt)) {
                    fileNameWithoutExt = BinderPageUtil.getDefaultFileName(page);
                }

                if (!TextUtils.isEmpty(fileNameWithoutExt)) {
                    nameView.setText(fileNameWithoutExt);
                } else {
                    nameView.setText("");
                }

                // With a page, its thumbnail is loaded; without one, an icon is chosen from the
                // file extension, for example the generic icon set for that type.
                if (page != null) {
                    MXImageLoader.loadPageThumbnailForSmallIcon(page, thumbnailView, R.drawable.ic_file_generic);
                } else {
                    // "Unknown" file.
                    BinderFile file = (BinderFile) entity;
                    final String ext = CoreFileUtil.getFileExtension(file);
                    final int resId = BinderFileUtil.getFileTypeIcon(ext);
                    thumbnailView.setImageResource(resId);
                }
            }
        }
    }

    /**
     * Returns without navigating unless the entity is a page or a file, and unless the object,
     * transaction and attachment are all present. The attachment is copied into a VO before it is
     * handed to Navigator.
     */
    private void openAttachmentPage(Context context, BinderObject binderObject, EntityBase entity, BinderTransaction.MandatoryReadAttachment readAttachment, boolean isHeaderShow) {
        if (binderObject != null && transaction != null && readAttachment != null) {
            if (!(entity instanceof BinderPage) && !(entity instanceof BinderFile)) {
                return;
            }

            MandatoryReadAttachmentVO readAttachmentVO = new MandatoryReadAttachmentVO();
            readAttachmentVO.copy(readAttachment);
            Navigator.navigateToAttachmentsPageView(context, binderObject, transaction, entity, readAttachmentVO, true, true, isHeaderShow, fromOverview);
        }
    }
}
