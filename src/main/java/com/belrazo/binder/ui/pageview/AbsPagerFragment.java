/*
 * Builds a page viewer from its start arguments. onCreate turns the bundle into the binder, the
 * opened page and a CorePagerVO, and onCreateView hands that state to the pager before wiring the
 * adapter and listeners. The fragment is the page control for every page fragment, so annotation
 * views call back here for the selection menu, the signature and image pickers, date picking and
 * errors. Activity results go on to the current page fragment, and sign fields dragged from the
 * field bar are sized and placed on that page on drop. Subclasses supply the layout, edit mode
 * handling and the permissions, which default to none.
 */
package com.belrazo.binder.ui.pageview;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ClipDescription;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.DateSelectCallback;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.pageview.sign.SignatureActivity;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.pager.CorePagerAdapter;
import com.belrazo.binder.ui.pager.CorePagerVO;
import com.belrazo.binder.ui.pager.CorePagerView;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.BinderTransactionVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Base of the page viewer: the pager over the binder's files and pages (built from the start
 * arguments), the page control the annotation views call back into, edit mode, and placing sign
 * fields dragged from the field bar onto the page.
 */
public abstract class AbsPagerFragment extends MXFragment implements IPageControl, View.OnClickListener,
        View.OnDragListener, ViewPager.OnPageChangeListener, BinderPager.OnPageContainerListener,
        CorePagerView.OnCorePagerListener, AlertDialogFragment.OnDismissListener {
    private static final String TAG = "AbsPagerFragment";
    /**
     * Request codes for the image picker and the signature editor; onActivityResult tells the two
     * results apart by them.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 201;
    private static final int REQUEST_CODE_EDIT_SIGNATURE = 202;

    protected BinderObject mBinder;
    protected EntityBase mOpenedPage;
    protected CorePagerVO mPagerVO;
    protected BinderPager mPager;
    protected CorePagerAdapter mPagerAdapter;
    /**
     * Height of the sign field bar when a field drag starts; the dragged shadow is held that far
     * above the finger.
     */
    protected int mOffsetHeight;

    /**
     * Set only through onEditMode.
     */
    private boolean editMode;
    /**
     * The selection menu now showing, or null when there is none. It is held so it can be
     * dismissed on a page change, when the view is destroyed, or before another menu is shown.
     */
    private PopupWindow contextMenu;

    protected abstract int getLayoutResId();

    /**
     * Called after the pager's list of files and pages changed.
     */
    protected void onDataSetChanged() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments are read as an empty bundle, so every optional key below is simply
        // absent.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mBinder = new BinderObject(args.getString("binderId"));
        mOpenedPage = readEntity(args);

        mPagerVO = new CorePagerVO();
        mPagerVO.setBinder(mBinder);
        mPagerVO.setOpenedPage(mOpenedPage);
        mPagerVO.setJustShowThisFile(args.getBoolean("extra_just_show_this_file", false));
        // The folder may come under either key, and "folder" wins when it is present.
        BinderFolderVO folderVO = Parcels.unwrap(args.getParcelable(args.containsKey("folder") ? "folder" : "BinderFolderVO"));
        // Each optional value that unwraps to null is left unset on the pager state.
        if (folderVO != null) {
            mPagerVO.setOpenedFolder(folderVO.toBinderFolder());
        }
        BinderFlowVO flowVO = Parcels.unwrap(args.getParcelable("flow"));
        if (flowVO != null) {
            mPagerVO.setFlow(flowVO.toBinderFlow());
        }
        BinderTransactionVO transactionVO = Parcels.unwrap(args.getParcelable("transaction"));
        if (transactionVO != null) {
            mPagerVO.setTransaction(transactionVO.toBinderTransaction());
        }
        BinderTodoVO todoVO = Parcels.unwrap(args.getParcelable("todo"));
        if (todoVO != null) {
            mPagerVO.setTodo(todoVO.toBinderTodo());
        }
    }

    /**
     * The file or page to open: the sign extras name it as a file or a page, the others as
     * "entity". Null opens the binder at its first page.
     */
    private static EntityBase readEntity(Bundle args) {
        // The keys are tried in this order and the first one present wins, so a file extra wins
        // over a page extra.
        Parcelable parcel = args.getParcelable(PagerActivity.ARG_ENTITY_FILE);
        if (parcel == null) {
            parcel = args.getParcelable(PagerActivity.ARG_ENTITY_PAGE);
        }
        if (parcel == null) {
            parcel = args.getParcelable("entity");
        }
        if (parcel == null) {
            return null;
        }
        EntityVO vo = Parcels.unwrap(parcel);
        if (vo instanceof BinderFileVO) {
            BinderFileVO fileVO = (BinderFileVO) vo;
            // A sign file is rebuilt as a signature file and any other file as a plain binder
            // file; an entity of any other type opens nothing.
            return fileVO.isSignFile() ? fileVO.toSignatureFile() : fileVO.toBinderFile();
        } else if (vo instanceof BinderPageVO) {
            return ((BinderPageVO) vo).toBinderPage();
        }
        return null;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(getLayoutResId());
        mRootView = getContentView();
        // The layout must contain a BinderPager with the id pager.
        mPager = (BinderPager) mRootView.findViewById(R.id.pager);
        mPagerAdapter = new CorePagerAdapter(getChildFragmentManager());
        mPagerAdapter.setPageControl(this);
        // Forwarding the adapter's data changes lets subclasses react through onDataSetChanged.
        mPagerAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                onDataSetChanged();
            }
        });
        // The tag is read when the pager attaches, so it is set before the adapter.
        mPager.setTag(mPagerVO);
        mPager.setAdapter(mPagerAdapter);
        mPager.setOnCorePagerListener(this);
        mPager.setOnPageContainerListener(this);
        mPager.addOnPageChangeListener(this);
        mPager.setOnDragListener(this);
    }

    @Override
    public void onDestroyView() {
        // The popup is dismissed before the view goes, so it does not outlive the pager it is
        // anchored to.
        hideSelectContextMenu();
        if (mPager != null) {
            // The page change listener is removed so the pager no longer calls into a fragment
            // without a view.
            mPager.removeOnPageChangeListener(this);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored. So is any result while no page
        // fragment is current, since both actions apply to that page.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        PageFragment primary = getPrimaryFragment();
        if (primary == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_PICK_IMAGE) {
            Uri uri = data.getData();
            // The content URI is turned into a file path, and a URI that yields no path adds no
            // image.
            String path = uri == null ? null : FileUriParser.getPath(getContext(), uri);
            Log.i(TAG, "onActivityResult: picked image, path={}", path);
            if (path != null) {
                primary.addImage(path);
            }
        } else if (requestCode == REQUEST_CODE_EDIT_SIGNATURE) {
            String path = data.getStringExtra("KEY_SIGN_FILE_PATH");
            Log.i(TAG, "onActivityResult: signature saved, path={}", path);
            // The path is passed on even when the extra is missing and the path is null.
            primary.onSignatureSaved(path);
        }
    }

    public PageFragment getPrimaryFragment() {
        if (mPagerAdapter == null) {
            return null;
        }
        // The adapter's primary item is the page fragment currently shown.
        return (PageFragment) mPagerAdapter.getPrimaryItem();
    }

    /**
     * -1 while there is no pager view.
     */
    protected int getCurrentItem() {
        return mPager == null ? -1 : mPager.getCurrentItem();
    }

    protected void setCurrentItem(int item) {
        if (mPager != null) {
            mPager.setCurrentItem(item);
        }
    }

    public EntityBase getCurrentPage() {
        int position = getCurrentItem();
        // Null only while there is no adapter; otherwise the adapter resolves the current
        // position.
        return mPagerAdapter == null ? null : mPagerAdapter.getPage(position);
    }

    public EntityBase getOpenedPage() {
        return mOpenedPage;
    }

    /**
     * The page's index in the pager, -1 when it is not there.
     */
    protected int getPagePosition(EntityBase page) {
        return mPagerAdapter == null ? -1 : mPagerAdapter.getPagePosition(page);
    }

    public boolean isEditingMode() {
        return editMode;
    }

    /**
     * Entering or leaving annotation, assigning or signing; while on, back does not leave.
     */
    protected void onEditMode(boolean edit) {
        editMode = edit;
    }

    protected boolean hasWritePermission() {
        return mBinder != null && mBinder.canWrite();
    }

    /**
     * Whether notes (type 20 pages) may be edited here.
     */
    protected boolean canCreateNote() {
        // Needs both the binder's write permission and the core ACL manager's note permission.
        return hasWritePermission() && MEPCoreManager.getInstance().getACLManager().canCreateNote();
    }

    public boolean canAddPage() {
        // This method and the other capability checks here return false, and the recording bar
        // height returns 0; a subclass that supports an action must override the matching method.
        return false;
    }

    public boolean canCreateToDo() {
        return false;
    }

    public boolean canDeletePage() {
        return false;
    }

    public boolean canRotatePage() {
        return false;
    }

    public boolean canForwardPage() {
        return false;
    }

    public int getRecordingBarHeight() {
        return 0;
    }

    /**
     * A sign field was dropped (its element type) or the drag ended without one (0).
     */
    public void notifyFieldStateChange(int fieldType) {
        // Only logged here, so a subclass overrides it to act on field changes.
        Log.d(TAG, "notifyFieldStateChange: fieldType={}", fieldType);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDismiss(AlertDialogFragment dialog) {
    }

    /* ViewPager.OnPageChangeListener */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Any selection menu belongs to the page left behind, so it is closed.
        hideSelectContextMenu();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /* BinderPager.OnPageContainerListener */
    @Override
    public void onSingleTapConfirmed(MotionEvent event) {
    }

    @Override
    public void onLongTapConfirmed(MotionEvent event) {
    }

    /* CorePagerView.OnCorePagerListener */

    /**
     * The pager reports the page shown after a load; handled like a swipe to it.
     */
    @Override
    public void notifyPageSelected(int position) {
        onPageSelected(position);
    }

    /**
     * Pages keep the binder's order.
     */
    @Override
    public void sortFiles(List<EntityBase> files) {
    }

    /* View.OnDragListener: sign fields dragged from the field bar */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // Returning true only for plain-text clips registers the pager for the rest of
                // this drag; other drags never reach the drop case.
                return event.getClipDescription() != null
                        && event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
            case DragEvent.ACTION_DROP:
                // Fields are placed only on drops onto the pager itself. Returning false makes the
                // drag's result false, which the end case then reports.
                if (v != mPager || event.getClipDescription() == null) {
                    return false;
                }
                int fieldType = fieldTypeOf(event.getClipDescription().getLabel());
                PageFragment primary = getPrimaryFragment();
                // An unknown label (type 0) or no current page refuses the drop.
                if (fieldType == 0 || primary == null) {
                    return false;
                }
                // The default height is multiplied by the annotation scale. Example: a 40 px
                // default at scale 1.5 gives a height of 60, and a signature field (60) is 5
                // heights wide, so 300.
                float height = ApplicationDelegate.getDimen(R.dimen.e_sign_field_default_height)
                        * AnnotationDataMgr.getInstance().getScale();
                float width = height * fieldWidthFactor(fieldType);
                // The field is centred on the drop point horizontally, and its top sits
                // mOffsetHeight above it. Example: a field 300 wide dropped at (500, 700) with
                // mOffsetHeight 80 gets left 350 and top 620.
                primary.addSignField(fieldType, event.getX() - width / 2, event.getY() - mOffsetHeight, width, height);
                notifyFieldStateChange(fieldType);
                return true;
            case DragEvent.ACTION_DRAG_ENDED:
                // A drag on the pager that ended without a successful drop reports 0; a successful
                // drop has already reported its own type.
                if (v == mPager && !event.getResult()) {
                    notifyFieldStateChange(0);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The element type of the field a field button drags: its clip label names it.
     */
    private static int fieldTypeOf(CharSequence label) {
        if (label == null) {
            return 0;
        }
        // Labels must match exactly; any other label, like a null one, gives 0 and so refuses the
        // drop.
        switch (label.toString()) {
            case "signature":
                return 60;
            case "ab":
                return 70;
            case "date":
                return 80;
            case "text":
                return 90;
            case "checkbox":
                return 100;
            default:
                return 0;
        }
    }

    /**
     * Field width in field heights, as the drag shadow draws it.
     */
    private static int fieldWidthFactor(int fieldType) {
        // Signature (60) and date (80) fields are five heights wide, ab (70) and text (90) fields
        // four, and anything else, such as the checkbox (100), is square.
        switch (fieldType) {
            case 60:
            case 80:
                return 5;
            case 70:
            case 90:
                return 4;
            default:
                return 1;
        }
    }

    /* IPageControl */

    /**
     * A small menu over the selected element: Delete, and Done to finish editing it.
     */
    @Override
    public void showSelectContextMenu(RectF rectF, ShapeDrawStyle drawStyle, boolean showBubbleSign, int lineThickness) {
        // Only one menu exists at a time, so any earlier one is closed first, even when this call
        // then returns without showing a new one.
        hideSelectContextMenu();
        if (getContext() == null || mPager == null || rectF == null) {
            return;
        }
        // The menu is built in code each time as a dark strip holding Delete and Done, and both
        // buttons close the menu before acting.
        LinearLayout menu = new LinearLayout(getContext());
        menu.setOrientation(LinearLayout.HORIZONTAL);
        menu.setBackgroundColor(Color.DKGRAY);
        Button delete = new Button(getContext());
        delete.setText(R.string.Delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelectContextMenu();
                deleteSelectedElement();
            }
        });
        Button done = new Button(getContext());
        done.setText(R.string.Done);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSelectContextMenu();
                PageFragment primary = getPrimaryFragment();
                if (primary != null) {
                    primary.doneSelectedElement();
                }
            }
        });
        menu.addView(delete);
        menu.addView(done);
        contextMenu = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int[] location = new int[2];
        mPager.getLocationInWindow(location);
        // The menu is measured before showing so its size is known for positioning.
        menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // rectF is taken in the pager's coordinates and moved into the window by adding the
        // pager's location. The menu is centred over the rectangle, sits just above its top, and
        // is clamped to the window's top left. Example: a pager at (0, 200), a rect with centre x
        // 300 and top 150, and a 240 by 100 menu give x 180 and y 250.
        int x = location[0] + (int) rectF.centerX() - menu.getMeasuredWidth() / 2;
        int y = location[1] + (int) rectF.top - menu.getMeasuredHeight();
        contextMenu.showAtLocation(mPager, Gravity.NO_GRAVITY, Math.max(0, x), Math.max(0, y));
    }

    @Override
    public void hideSelectContextMenu() {
        if (contextMenu != null) {
            contextMenu.dismiss();
            // Cleared so that repeated calls do nothing.
            contextMenu = null;
        }
    }

    @Override
    public void showNetworkError() {
        // A detached fragment has no context, and then nothing is shown.
        if (getContext() != null) {
            Toast.makeText(getContext(), R.string.There_is_a_problem_connecting_to_the_network_Please_check_your_network_connectivity_and_try_again,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void showStrokeSettingButton(Integer strokeColor, float strokeWidth) {
    }

    @Override
    public void notifyPageSetInvalid() {
        if (mPager != null) {
            mPager.notifyDataSetInvalid();
        }
    }

    @Override
    public void showTextStyleSelectView(TextTagData tagData, float x, float y) {
    }

    @Override
    public void hideTextStyleSelectView() {
    }

    @Override
    public void showBubbleText(String groupImgUrl, float x, float y, Integer strokeColor, float strokeWidth,
                               Integer fillColor, float fontSize, Typeface typeface) {
    }

    @Override
    public void editInitials() {
        editSignature(true);
    }

    @Override
    public void editSignature() {
        editSignature(false);
    }

    private void editSignature(boolean initials) {
        // Initials and signatures share one editor, told apart by the KEY_IS_INITIAL_EDIT flag.
        // The saved path comes back through onActivityResult under REQUEST_CODE_EDIT_SIGNATURE.
        Bundle bundle = new Bundle();
        bundle.putBoolean("KEY_IS_INITIAL_EDIT", initials);
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_CODE_EDIT_SIGNATURE,
                SignatureActivity.class, SignatureFragment.class.getName(), bundle);
    }

    /**
     * Picks a day, today first; the date is given as formatDate writes it.
     */
    @Override
    public void selectDate(final DateSelectCallback dateSelectCallback, String dateFormat) {
        if (getContext() == null) {
            return;
        }
        Calendar today = Calendar.getInstance();
        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // The picker's month is zero-based like Calendar's, so it is set unchanged. The
                // time of day stays the current one, but the date-only format leaves it out.
                picked.set(year, month, dayOfMonth);
                dateSelectCallback.onDateSelected(formatDate(picked.getTime()));
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public String formatDate(Date selectedDate) {
        // Uses the medium date style of the default locale, with no time.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(selectedDate);
    }

    @Override
    public void createAudioBubble(BubbleTagData bubbleTagData) {
        // Audio bubbles are not handled in this base, so the request is only logged.
        Log.w(TAG, "createAudioBubble: no voice recorder here");
    }

    @Override
    public void editAudioBubble(BubbleTagData bubbleTagData) {
        Log.w(TAG, "editAudioBubble: no voice recorder here");
    }

    @Override
    public void showBubblePlayIndicator(boolean showPlayIndicator, RectF pos) {
    }

    @Override
    public RectF adjustRectF(RectF rectF) {
        // Returned unchanged, since this base applies no adjustment.
        return rectF;
    }

    /**
     * Opens the gallery; the picked image is added to the page being edited.
     */
    @Override
    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // The result comes back as REQUEST_CODE_PICK_IMAGE in onActivityResult.
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    /**
     * Pages opened as a flow's attachment show the flow's activities.
     */
    @Override
    public boolean isAttachmentViewMode() {
        // True exactly when a "flow" argument unwrapped to a flow in onCreate.
        return mPagerVO != null && mPagerVO.getFlow() != null;
    }

    @Override
    public void onLaserPointerMoved(String userId, long pageIndex, long zIndex) {
    }

    @Override
    public void onLaserPointerCleared(String userId) {
    }

    @Override
    public boolean isMeetInProgress() {
        // Delegates to LiveMeetManager's static state.
        return LiveMeetManager.isMeetInProgress();
    }
}
