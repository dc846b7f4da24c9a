package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.branding.widget.BrandingStateImageView;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DateFormatNewUtil;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.ExtUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UserAvatarUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.widget.BaseViewHolder;
import com.belrazo.binder.ui.widget.ExpandableTextView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.binder.ui.widget.NameAndTimeTextView;
import com.belrazo.mepsdk.R;

public class BaseFlowDetailsViewHolder<T extends EntityBase> extends BaseViewHolder implements View.OnClickListener {

    /**
     * Used for strings and colors. performTodoTitleEditTextFocusChange casts it to Activity, so it
     * must be an Activity whenever title editing is wired.
     */
    protected final Context mContext;
    /**
     * When true, setClickListener disables the checkbox and attaches no listeners; the inverse is
     * also passed to the superclass.
     */
    protected final boolean mIsEmbedded;
    /**
     * Must be true, together with the enable_todo_option flag, for updateFlowViews to bind
     * anything.
     */
    protected final boolean mIsFlowTodoEnable;
    /**
     * Receives every user action. Each call site null-checks it, so a null listener silently drops
     * actions.
     */
    protected OnItemClickListener mActionListener;
    /**
     * Current user, read once at construction.
     */
    protected Me me;

    /**
     * Used only to switch the window to adjust-pan when an editor gains focus; when null that step
     * is skipped.
     */
    protected Activity mActivity;
    protected T mBaseObject;
    /**
     * Source of almost every bound value; while null, updateFlowViews and updateChecklistViews do
     * nothing.
     */
    protected BinderFlow mFlow;

    protected LinearLayout mFlowTodoDetailLayout;

    protected CheckBox mChkTaskCompleted;
    protected AutoMentionedTextView mTaskNameEd;

    protected ViewGroup mBinderNameLayout;
    protected TextView mBinderNameTv;

    protected RelativeLayout mDesLayout;
    /**
     * The read-only description view; it swaps with mDesEd, which onClick shows for editing and
     * which focus loss hides again when the text is unchanged.
     */
    protected ExpandableTextView mDesTv;
    protected EditText mDesEd;

    //Flow attribute
    protected NameAndTimeTextView mNameAndTimeTextView;

    protected View mPriorityLayout;
    protected TextView mPriorityTv;

    protected View mDueDateLayout;
    protected TextView mDueDateTv;

    protected View mAssigneeLayout;
    protected TextView mAssignedToTv;

    protected MXAvatarImageView mAssigneeAvatar;

    protected View mRemindLayout;
    protected TextView mRemindMeTv;

    protected ViewGroup mChecklistLayout;
    protected TextView mChecklistNameTv;

    protected TextView mChecklistCountTv;

    protected ViewGroup mAttachmentLayout;
    protected TextView mAttachmentCountTv;

    /**
     * Branding icons whose enabled state shows whether the matching value is set, e.g. mDueDateIv
     * is enabled only for a positive due date.
     */
    protected BrandingStateImageView mDesIv, mChecklistIconIv, mAssigneeIv, mPriorityIv, mDueDateIv, mRemindIv;

    protected ImageView mExtIndicator;

    /**
     * Defaults to true; canEdit returns it, and it takes effect only on the next bind or on
     * updateViewsAfterRoleChange.
     */
    protected boolean mCanWrite = true;
    /**
     * Set by expand/shrink of mDesTv so the same tap that toggles "read more" does not also open
     * the editor; onClick consumes and clears it.
     */
    protected boolean mIsReadMoreBtnClicked = false;
    protected boolean mIsShownBinderName = false;
    private MentionedPeopleAdapter mMentionedPeopleAdapter;

    /**
     * When false, the posted empty-title alert is skipped once; both the posted runnable and the
     * focus handler set it back to true.
     */
    protected boolean mNeedAlert = true;
    /**
     * True while the title or description editor holds focus, updated on every focus change of
     * either.
     */
    protected boolean mIsEditorMode = false;


    public BaseFlowDetailsViewHolder(Context context, View itemView, OnItemClickListener actionListener) {
        this(context, itemView, actionListener, false);
    }

    public BaseFlowDetailsViewHolder(Context context, View itemView, OnItemClickListener actionListener, boolean isEmbedded) {
        this(context, itemView, actionListener, isEmbedded, false);
    }

    /**
     * Finds the shared header views, fetches the current user, and then runs initViews.
     * initTodoViews is overridable and runs here during construction, before any subclass field
     * initializers.
     */
    public BaseFlowDetailsViewHolder(Context context, View itemView, OnItemClickListener actionListener, boolean isEmbedded, boolean isFlowTodoEnable) {
        super(itemView, !isEmbedded);
        this.mContext = context;
        this.mIsEmbedded = isEmbedded;
        this.mIsFlowTodoEnable = isFlowTodoEnable;
        this.mActionListener = actionListener;

        mNameAndTimeTextView = (NameAndTimeTextView) itemView.findViewById(R.id.tv_name_and_time);

        mBinderNameLayout = (ViewGroup) itemView.findViewById(R.id.layout_binder_name);
        mBinderNameTv = (TextView) itemView.findViewById(R.id.tv_binder_name);
        mExtIndicator = (ImageView) itemView.findViewById(R.id.external_indicator);
        // The binder name view is optional in the layout; when present, its taps reach onClick and
        // then onBinderClick.
        if (mBinderNameTv != null) {
            mBinderNameTv.setOnClickListener(this);
        }
        me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        initViews(itemView);
    }

    protected boolean isEmbedded() {
        return mIsEmbedded;
    }

    public T getBaseObject() {
        return mBaseObject;
    }

    public void setBaseObject(T o) {
        this.mBaseObject = o;
    }

    protected void initTodoViews(View itemView) {
        mChkTaskCompleted = (CheckBox) itemView.findViewById(R.id.chk_task_completed);
        if (null != mChkTaskCompleted) {
            // Starts non-clickable; setCompleted makes it clickable once a flow is bound.
            mChkTaskCompleted.setClickable(false);
        }

        mDesLayout = (RelativeLayout) this.itemView.findViewById(R.id.layout_description);
        mDesIv = (BrandingStateImageView) itemView.findViewById(R.id.iv_des_icon);
        mDesEd = (EditText) this.itemView.findViewById(R.id.ed_todo_des);
        mDesTv = (ExpandableTextView) this.itemView.findViewById(R.id.tv_todo_des);
        if (null != mDesTv) {
            mDesTv.setLongClickable(false);
            // Both expand and shrink set the flag, since either is triggered by a tap that onClick
            // would otherwise treat as "start editing".
            mDesTv.setExpandListener(new ExpandableTextView.OnExpandListener() {
                @Override
                public void onExpand(ExpandableTextView view) {
                    mIsReadMoreBtnClicked = true;
                }

                @Override
                public void onShrink(ExpandableTextView view) {
                    mIsReadMoreBtnClicked = true;
                }
            });
        }

        if(null != mDesLayout){
            mDesLayout.setVisibility(View.VISIBLE);
        }
        if (null != mDesTv) {
            mDesTv.setVisibility(View.VISIBLE);
            mDesTv.setOnClickListener(this);

        }
        if (null != mDesEd) {
            mDesEd.setVisibility(View.GONE);
            mDesEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (!b) {
                        String des = mDesEd != null ? mDesEd.getText().toString() : "";
                        String baseDescription = null;
                        if (null != mBaseObject && mBaseObject instanceof BinderTodo) {
                            baseDescription = ((BinderTodo) mBaseObject).getNote();
                        } else if (null != mFlow) {
                            baseDescription = mFlow.getNote();
                        }

                        // TextUtils.equals treats null and "" as different, so a null note with an
                        // empty editor still reports onUpdateTodoDes(""). When the note is "abc"
                        // and the editor holds "abc", the views swap back to read mode instead; a
                        // changed text leaves the editor visible.
                        if (!TextUtils.equals(des, baseDescription)) {
                            if (null != mActionListener) {
                                mActionListener.onUpdateTodoDes(des);
                            }
                        } else {
                            if (null != mDesTv) {
                                mDesTv.setVisibility(View.VISIBLE);
                            }
                            if (null != mDesEd) {
                                mDesEd.setVisibility(View.GONE);
                            }

                        }
                    }

                    // Tracks focus for mIsEditorMode on both gain and loss, independent of the
                    // commit logic above.
                    if (b) {
                        mIsEditorMode = true;
                    } else {
                        mIsEditorMode = false;
                    }

                    // Adjust-pan on focus so the keyboard pans the window to keep the editor in
                    // view instead of resizing the layout.
                    if (b && null != mActivity) {
                        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                    }
                }
            });
        }

        mTaskNameEd = (AutoMentionedTextView) itemView.findViewById(R.id.tv_todo_title);
        if (null != mTaskNameEd) {
            mTaskNameEd.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Consumes only ACTION_DOWN when the subclass reports no edit control, so the
                    // title cannot take focus or open the keyboard; the listener shows the refusal
                    // dialog instead.
                    if (event.getAction() == MotionEvent.ACTION_DOWN && hasNoTodoEditableControl()) {
                        if(null != mActionListener){
                            mActionListener.showUnableToEditTodoDialog();
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }

        mPriorityLayout = itemView.findViewById(R.id.layout_priority);
        mPriorityIv = (BrandingStateImageView) itemView.findViewById(R.id.iv_priority_icon);
        mPriorityTv = (TextView) itemView.findViewById(R.id.tv_priority);

        mDueDateLayout = itemView.findViewById(R.id.layout_due_date);
        mDueDateIv = (BrandingStateImageView) itemView.findViewById(R.id.iv_due_date_icon);
        mDueDateTv = (TextView) itemView.findViewById(R.id.tv_due_date);

        mAssigneeLayout = itemView.findViewById(R.id.layout_assign);
        mAssigneeIv = (BrandingStateImageView) itemView.findViewById(R.id.iv_assignee_icon);
        mAssigneeAvatar = (MXAvatarImageView)itemView.findViewById(R.id.iv_assign_avatar);
        mAssignedToTv = (TextView) itemView.findViewById(R.id.tv_assign_name);

        mRemindLayout = itemView.findViewById(R.id.layout_remind_me);
        mRemindIv = (BrandingStateImageView) itemView.findViewById(R.id.iv_remind_icon);
        mRemindMeTv = (TextView) itemView.findViewById(R.id.tv_remind);

        mChecklistLayout = (ViewGroup) itemView.findViewById(R.id.layout_add_checklist);
        mChecklistIconIv = (BrandingStateImageView) itemView.findViewById(R.id.iv_checklist_icon);
        mChecklistNameTv = (TextView) itemView.findViewById(R.id.tv_checklist_name);
        mChecklistCountTv = (TextView) itemView.findViewById(R.id.tv_checklist_count);

        mAttachmentLayout = (ViewGroup) itemView.findViewById(R.id.layout_attachment);
        mAttachmentCountTv = (TextView) itemView.findViewById(R.id.tv_attachment_count);
    }

    private void initViews(View itemView) {
        initTodoViews(itemView);
        mFlowTodoDetailLayout = (LinearLayout) itemView.findViewById(R.id.layout_flow_todo);
        if (null != mFlowTodoDetailLayout) {
            mFlowTodoDetailLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes long presses on the panel, so no further long-click
                    // handling runs for it.
                    return true;
                }
            });
            mFlowTodoDetailLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(View itemView, int position) {

    }

    @Override
    public void onBindViewHolder(int position) {
        // Todo
        if (Branding.getInstance().hasTodo()) {
            updateFlowViews();
        }

        if (mIsShownBinderName) {
            if (mBinderNameLayout != null) {
                mBinderNameLayout.setVisibility(View.VISIBLE);

            }
            if (mBinderNameTv != null) {
                // A fresh BinderObject holding only the object id is enough for the display title
                // and the external-indicator check. With neither a BinderTodo nor a flow, the id
                // stays unset.
                BinderObject binder = new BinderObject();
                if (null != mBaseObject && mBaseObject instanceof BinderTodo) {
                    binder.setObjectId(((BinderTodo) mBaseObject).getBinderId());
                } else if (null != mFlow) {
                    binder.setObjectId(mFlow.getBinderId());
                }
                mBinderNameTv.setText(BinderUtil.getDisplayTitle(binder));
                if (mExtIndicator != null) {
                    mExtIndicator.setVisibility(ExtUtils.canShowExtIndicator(binder) ? View.VISIBLE : View.GONE);
                }
            }
        } else {
            if (mBinderNameLayout != null) {
                mBinderNameLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills every row from mFlow in a fixed order; setClickListener runs last so listeners match
     * the current mCanWrite.
     */
    private void updateFlowViews() {
        if (Flaggr.getInstance().isEnabled(R.bool.enable_todo_option) && mIsFlowTodoEnable) {
            if (null != mFlow) {
                setCompleted(mFlow.isCompleted());
                setTodoSwitch(mFlow.hasTodoFlag());
                // setPriority runs after setCompleted and sets the priority layout's enabled state
                // to canEdit(), replacing the !completed value setCompleted gave it.
                setPriority(mFlow.isMarked());
                setDueDate(mFlow.getDueDate());
                setAssignedTo(mFlow.getAssignee());
                setRemindMe(mFlow.getReminderTime());
                setTaskName(mFlow.getName());
                updateChecklistViews();
                // The attachment count is the size of the flow's reference list.
                setAttachment(mFlow.getReferences().size());
                setDescription(mFlow.getNote());
                setClickListener();
            }
        }
    }

    /**
     * Shows the creator's full actor name and the creation time formatted by DateFormatNewUtil in
     * the name-and-time view, if present.
     */
    protected void setCreatorAndTime(UserObject creator, long createdTime) {
        String displayName = UserNameUtil.getActorFullName(creator);
        if (null != mNameAndTimeTextView) {
            mNameAndTimeTextView.setValues(displayName, DateFormatNewUtil.formatTime(createdTime));
        }
    }

    public void setShownBinderName(boolean shown) {
        mIsShownBinderName = shown;
    }

    public void setFlow(BinderFlow flow) {
        this.mFlow = flow;
    }

    /**
     * Shows and checks the checkbox and makes it clickable, then toggles strike-through on the
     * title.
     */
    public void setCompleted(boolean completed) {
        //1. todo
        if (null != mChkTaskCompleted) {
            mChkTaskCompleted.setVisibility(View.VISIBLE);
            mChkTaskCompleted.setChecked(completed);
            mChkTaskCompleted.setClickable(true);
        }

        if (null != mTaskNameEd) {
            if (completed) {
                // OR adds and AND-NOT removes only the strike-through bit, so other paint flags on
                // the title are kept.
                mTaskNameEd.setPaintFlags(mTaskNameEd.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                mTaskNameEd.setPaintFlags(mTaskNameEd.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
        }

        //2.Flow
        if (null != mPriorityLayout) {
            mPriorityLayout.setEnabled(!completed);
        }
    }

    /**
     * The mention listener reads the field rather than the parameter, so a later call with another
     * adapter is picked up by the existing listener.
     */
    public void setMentionedPeopleAdapter(MentionedPeopleAdapter adapter) {
        this.mMentionedPeopleAdapter = adapter;
        if (null != mTaskNameEd) {
            mTaskNameEd.setAdapter(adapter);
            mTaskNameEd.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
                @Override
                public void onPerformFiltering(CharSequence constraint) {
                    // Passes the typed text after the mention trigger to the adapter as its filter
                    // string.
                    if (null != mMentionedPeopleAdapter)
                        mMentionedPeopleAdapter.setFilterString(constraint.toString());
                }

                @Override
                public void onPopupShowing() {
                    if (null != mMentionedPeopleAdapter) {
                        MentionedPeopleUtil.updatePresences(mMentionedPeopleAdapter);
                    }
                }
            });
        }
    }

    public void setClickListener() {
        // todo
        if (null == mChkTaskCompleted) {
            return;
        }
        // The checkbox stays usable only outside embedded mode and with write permission.
        mChkTaskCompleted.setEnabled(!mIsEmbedded && mCanWrite);

        if (!mIsEmbedded) {
            // Attachment and checklist rows stay tappable even without edit rights, since they
            // open views rather than change fields.
            mAttachmentLayout.setOnClickListener(this);
            if (mCanWrite)
                mChkTaskCompleted.setOnClickListener(this);
            else
                mChkTaskCompleted.setOnClickListener(null);

            // flow
            mChecklistLayout.setOnClickListener(this);
            // Only editors get the due date, priority, assignee and reminder taps and an enabled
            // title and description; otherwise those listeners are removed and the editors
            // disabled.
            if (canEdit()) {
                mDueDateLayout.setOnClickListener(this);
                mPriorityLayout.setOnClickListener(this);
                mAssigneeLayout.setOnClickListener(this);
                mRemindLayout.setOnClickListener(this);
                mTaskNameEd.setEnabled(true);
                mDesEd.setEnabled(true);
                mDesTv.setEnabled(true);
                mTaskNameEd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus && null != mActivity) {
                            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                        }
                        performTodoTitleEditTextFocusChange(v, hasFocus);
                    }
                });
            } else {
                mDueDateLayout.setOnClickListener(null);
                mPriorityLayout.setOnClickListener(null);
                mAssigneeLayout.setOnClickListener(null);
                mRemindLayout.setOnClickListener(null);
                mTaskNameEd.setEnabled(false);
                mTaskNameEd.setOnFocusChangeListener(null);
                mDesEd.setEnabled(false);
                mDesTv.setEnabled(false);
            }
        }
    }

    /**
     * Commits the title when the editor loses focus, unless the activity is finishing. A title
     * that trims to empty, such as "   ", raises an alert instead of being saved.
     */
    protected void performTodoTitleEditTextFocusChange(View view, boolean hasFocus) {
        if (!hasFocus && !((Activity) mContext).isFinishing()) {
            String name = mTaskNameEd.getText().toString();
            if (TextUtils.isEmpty(name.trim())) {
                // Posting to this thread's looper shows the alert after the current focus dispatch
                // finishes, not during it.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mNeedAlert) {
                            MXAlertDialog.showAlert(view.getContext(), ApplicationDelegate.getString(R.string.To_Do_title_is_required), R.string.OK,
                                    new MXAlertDialog.OnAlertDialogListener() {
                                        @Override
                                        public void onCancelled() {
                                            // Dismissing the alert puts focus back on the title
                                            // and reopens the keyboard, so the user must enter a
                                            // title.
                                            mTaskNameEd.requestFocus();
                                            AndroidUtils.showSoftKeyboard(view.getContext(), view);
                                        }
                                    });
                        }
                        mNeedAlert = true;
                    }
                });
            } else {
                if (!mFlow.hasTodoFlag()) {
                    if (null != mActionListener) {
                        mActionListener.onMakeTodo(name);
                    }
                } else {
                    if (!TextUtils.equals(name, getTaskName())) {
                        if (null != mActionListener) {
                            mActionListener.onUpdateTodoName(name);
                        }
                    }
                }
            }
        }

        if (hasFocus) {
            mIsEditorMode = true;
        } else {
            mIsEditorMode = false;
        }
        mNeedAlert = true;

    }

    /**
     * The stored title that edits are compared against; subclasses may take it from another
     * source.
     */
    protected String getTaskName() {
        return mFlow.getName();
    }

    public void setTaskName(String name) {
        if (null != mTaskNameEd) {
            // Null or empty names both clear the title field.
            mTaskNameEd.setText(TextUtils.isEmpty(name) ? "" : name);
        }
    }

    @Override
    public void onClick(View v) {
        int itemId = v.getId();
        if (itemId == R.id.tv_binder_name) {
            if (null != mActionListener) {
                mActionListener.onBinderClick(v);
            }
        } else {
            // Todo actions only apply while the flow has its todo flag set
            if (null == mFlow || mFlow.hasTodoFlag()) {
                if (itemId == R.id.chk_task_completed) {
                    // Android's CompoundButton toggles before onClick, so isChecked() is already
                    // the new state. Newly checked without complete rights reverts to unchecked.
                    if (mChkTaskCompleted.isChecked() && hasNoTodoCompletableControl()) {
                        if (null != mActionListener) {
                            mActionListener.showUnableToCompleteTodoDialog();
                        }
                        mChkTaskCompleted.setChecked(false);
                    } else if (!mChkTaskCompleted.isChecked() && hasNoTodoEditableControl() && hasNoTodoCompletableControl()) {
                        mChkTaskCompleted.setChecked(true);
                        if(null != mActionListener){
                            mActionListener.showUnableToEditTodoDialog();
                        }
                    } else {
                        if (null != mActionListener) {
                            mActionListener.onCompleteTodo(mChkTaskCompleted.isChecked());
                        }
                    }
                    return;
                } else if (itemId == R.id.layout_priority) {
                    if (null != mActionListener) {
                        mActionListener.onSetPriority();
                    }
                    return;
                } else if (itemId == R.id.layout_assign) {
                    if (hasNoTodoEditableControl()) {
                        if (null != mActionListener) {
                            mActionListener.showUnableToEditTodoDialog();
                        }
                    } else {
                        if (null != mActionListener) {
                            mActionListener.onSetAssignee();
                        }
                    }
                    return;
                } else if (itemId == R.id.layout_remind_me) {
                    if (null != mActionListener) {
                        mActionListener.onSetReminderDate();
                    }
                    return;
                } else if (itemId == R.id.layout_due_date) {
                    if (hasNoTodoEditableControl()) {
                        if (null != mActionListener) {
                            mActionListener.showUnableToEditTodoDialog();
                        }
                    } else {
                        if (null != mActionListener) {
                            mActionListener.onSetDueDate();
                        }
                    }
                    return;
                } else if (itemId == R.id.layout_add_checklist) {
                    if (null != mActionListener) {
                        mActionListener.onChecklistClick();
                    }
                    return;
                } else if (itemId == R.id.layout_attachment) {
                    if (null != mActionListener) {
                        mActionListener.onAttachmentItemClick();
                    }
                    return;
                } else if (itemId == R.id.tv_todo_des) {
                    if (hasNoTodoEditableControl()) {
                        if (null != mActionListener) {
                            mActionListener.showUnableToEditTodoDialog();
                        }
                    } else {
                        // A tap that followed an expand/shrink of the read-more text only clears
                        // the flag and returns.
                        if (mIsReadMoreBtnClicked) {
                            mIsReadMoreBtnClicked = false;
                            return;
                        }
                        if (null != mDesTv) {
                            // Swaps to the editor, focuses it, puts the cursor at the end and
                            // opens the keyboard. The editor's blur handler later commits or
                            // reverts.
                            mDesTv.setVisibility(View.GONE);
                        }
                        if (null != mDesEd) {
                            mDesEd.setVisibility(View.VISIBLE);
                            mDesEd.requestFocus();
                            mDesEd.setSelection(mDesEd.getText().length());
                            AndroidUtils.showSoftKeyboard(mDesEd.getContext(), mDesEd);
                        }
                    }
                }
            }
        }

    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Defaults to false, allowing completion; subclasses override it to return true and block the
     * checkbox.
     */
    protected boolean hasNoTodoCompletableControl() {
        return false;
    }

    /**
     * Defaults to false, allowing edits; subclasses override it to return true and block title,
     * description, assignee and due-date changes.
     */
    protected boolean hasNoTodoEditableControl() {
        return false;
    }

    // flow
    protected long getDueDate() {
        if (mFlow != null) {
            return mFlow.getDueDate();
        } else {
            return 0;
        }
    }

    protected void setTodoSwitch(boolean mIsOn) {
        if (mIsOn) {
            if (null != mFlowTodoDetailLayout) {
                mFlowTodoDetailLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != mFlowTodoDetailLayout) {
                mFlowTodoDetailLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A marked flow enables the priority icon and shows the "Important" label; otherwise the label
     * is cleared.
     */
    protected void setPriority(boolean isMark) {
        if (isMark) {
            mPriorityIv.setEnabled(true);
            mPriorityTv.setText(mContext.getResources().getString(R.string.Important));
        } else {
            mPriorityIv.setEnabled(false);
            mPriorityTv.setText("");
        }
        mPriorityLayout.setEnabled(canEdit());
    }

    protected void setDueDate(long dueDate) {
        // Only a positive timestamp counts as a due date. One falling today or already passed is
        // drawn in the danger color, e.g. yesterday's date turns red while next week's keeps the
        // normal text color.
        if (dueDate > 0) {
            mDueDateIv.setEnabled(true);
            mDueDateTv.setText(mContext.getString(R.string.due_x, AndroidUtils.formatDueDate(dueDate)));
            if (DateUtils.isToday(dueDate) || DateFormatUtil.isPassed(dueDate)) {
                mDueDateTv.setTextColor(mContext.getResources().getColor(R.color.mxColorDanger));
            } else {
                mDueDateTv.setTextColor(mContext.getResources().getColor(R.color.flow_text_color_1));
            }
        } else {
            mDueDateIv.setEnabled(false);
            mDueDateTv.setText("");
        }
        mDueDateLayout.setEnabled(canEdit());
    }

    /**
     * Teams show a fixed team avatar and the team name; users show their avatar and an "Assigned
     * to" label. The generic icon is made invisible rather than gone, so the row keeps its
     * spacing.
     */
    protected void setAssignedTo(BinderMember assignedTo) {
        if (assignedTo != null) {
            mAssigneeIv.setEnabled(true);
            mAssigneeIv.setVisibility(View.INVISIBLE);
            mAssigneeAvatar.setVisibility(View.VISIBLE);
            final BinderMember member = assignedTo;
            if(assignedTo.isTeam()) {
                mAssigneeAvatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                mAssignedToTv.setText(assignedTo.getTeamName());
            } else {
                // A cached avatar path is used directly. Otherwise the avatar is downloaded, and
                // both success and error fall back to the member's initials, error passing an
                // empty picture path.
                String path = UserAvatarUtil.getCachedAvatar(member);
                if (!TextUtils.isEmpty(path)) {
                    mAssigneeAvatar.setAvatarPicture(path, ContactInfo.getInitials(member));
                } else {
                    UserAvatarUtil.downloadAvatar(member, new EntityBase.OnDownloadListener() {
                        @Override
                        public void onProgressUpdate(String s, long l, long l1) {
                        }

                        @Override
                        public void onError(String s, int i, String s1) {
                            mAssigneeAvatar.setAvatarPicture("", ContactInfo.getInitials(member));
                        }

                        @Override
                        public void onComplete(String s, String s1) {
                            mAssigneeAvatar.setAvatarPicture(s1, ContactInfo.getInitials(member));
                        }
                    });
                }

                mAssignedToTv.setText(ApplicationDelegate.getString(R.string.Assigned_to_, UserNameUtil.getMemberFullName(member)));
            }
        } else {
            // Without an assignee, the avatar is cleared and hidden and the generic icon is shown
            // again.
            mAssigneeIv.setEnabled(false);
            mAssigneeIv.setVisibility(View.VISIBLE);
            mAssignedToTv.setText("");
            mAssigneeAvatar.setAvatarPictureResource(0);
            mAssigneeAvatar.setVisibility(View.GONE);
        }
        mAssigneeLayout.setEnabled(canEdit());
    }

    public void setRemindMe(long remindDate) {
        // Unlike the due date, any non-zero reminder time is shown, including negative values.
        if (remindDate != 0) {
            mRemindIv.setEnabled(true);
            mRemindMeTv.setText(mContext.getString(R.string.remind_me_on, AndroidUtils.formatRemindDate(remindDate)));
        } else {
            mRemindIv.setEnabled(false);
            mRemindMeTv.setText("");
        }
        mRemindLayout.setEnabled(canEdit());
    }

    /**
     * The checklist row is always visible. It shows the latest checklist's name and a
     * completed/total count built from the flow's task totals, e.g. 2 of 5 tasks done.
     */
    private void updateChecklistViews() {
        if (null == mFlow) {
            return;
        }
        BinderChecklist latestCheckList = mFlow.getLastChecklist();
        mChecklistLayout.setVisibility(View.VISIBLE);
        if (latestCheckList == null) {
            mChecklistIconIv.setEnabled(false);
            if (null != mChecklistNameTv) {
                mChecklistNameTv.setText("");
            }
            if (null != mChecklistCountTv) {
                mChecklistCountTv.setText("");
            }
        } else {
            mChecklistIconIv.setEnabled(true);
            if (null != mChecklistNameTv) {
                mChecklistNameTv.setText(mFlow.getLastChecklist().getName());
            }
            if (null != mChecklistCountTv) {
                mChecklistCountTv.setText(ApplicationDelegate.getString(R.string.check_list_counts_format, mFlow.getTotalCompletedTaskCount(), mFlow.getTotalTaskCount()));
            }
        }
        // With an existing checklist the row stays enabled so it can be opened; without one it is
        // enabled only for editors, who may add one.
        mChecklistLayout.setEnabled(latestCheckList == null ? canEdit() : true);
    }

    public void setAttachment(int count) {
        // A count of zero or less hides the row, but the count text is still written so it stays
        // in step with the value.
        if (count > 0) {
            if (null != mAttachmentLayout) {
                mAttachmentLayout.setVisibility(View.VISIBLE);
            }
            if (null != mAttachmentCountTv) {
                mAttachmentCountTv.setText(String.valueOf(count));
            }
        } else {
            if (null != mAttachmentLayout) {
                mAttachmentLayout.setVisibility(View.GONE);
            }
            if (null != mAttachmentCountTv) {
                mAttachmentCountTv.setText(String.valueOf(count));
            }
        }
    }

    /**
     * Fills both the read view and the editor with the same text, null becoming "". The icon is
     * enabled only when a description exists.
     */
    public void setDescription(String description) {
        if (null != mDesTv) {
            mDesTv.setText(TextUtils.isEmpty(description) ? "" : description);
            mDesTv.setEnabled(canEdit());
        }

        if (null != mDesEd) {
            mDesEd.setText(TextUtils.isEmpty(description) ? "" : description);
            mDesEd.setEnabled(canEdit());
        }

        if (null != mDesIv) {
            mDesIv.setEnabled(!TextUtils.isEmpty(description));
        }
    }

    /**
     * Only stores the flag; it takes effect at the next bind, unlike updateViewsAfterRoleChange.
     */
    public void setCanWrite(boolean canWrite) {
        this.mCanWrite = canWrite;
    }

    /**
     * Applies a new write permission at once by re-enabling the editors and re-wiring the
     * listeners, without rebinding the data.
     */
    public void updateViewsAfterRoleChange(boolean canWrite) {
        this.mCanWrite = canWrite;
        if (null != mTaskNameEd) {
            mTaskNameEd.setEnabled(this.canEdit());
        }

        if (null != mDesEd) {
            mDesEd.setEnabled(this.canEdit());
        }

        setClickListener();
    }

    /**
     * Subclasses can override this to add rules beyond the stored write flag.
     */
    protected boolean canEdit() {
        return mCanWrite;
    }



    /**
     * Callbacks for every action in the card; in the shown code they are only ever called through
     * null-checked mActionListener.
     */
    public interface OnItemClickListener {
        public void onAttachmentItemClick();

        public void onTransactionAttachmentItemClick(EntityBase binderAttachment);

        public void onDeleteAttachment(EntityBase carouselObject);

        /**
         * Receives the full editor text, which may be empty, when it differs from the stored note.
         */
        public void onUpdateTodoDes(String description);

        public void onUpdateTodoName(String name);

        public void onMakeTodo(String name);

        public void onCloseTodo();

        public void showAcknowledgeDialog();

        /**
         * Receives the checkbox's new checked state after the permission checks pass.
         */
        public void onCompleteTodo(boolean isCompleted);

        public void onSetPriority();

        public void onSetAssignee();

        public void onSetDueDate();

        public void onSetReminderDate();

        public void onChecklistClick();

        public void onBinderClick(View v);

        void showUnableToCompleteTodoDialog();

        /**
         * Asked for when a user without edit rights touches the title or taps a guarded row.
         */
        void showUnableToEditTodoDialog();
    }

}
