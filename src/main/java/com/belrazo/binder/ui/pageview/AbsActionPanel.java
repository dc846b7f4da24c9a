/*
 * Drives the page view's floating control panel. Once inflation finishes it binds the toolbar,
 * annotation-tool, palette, undo/redo, stroke-size and record-alert views, then switches their
 * visibility between four states: a main state, an annotation tool list, an annotation tray and a
 * stroke-size mode. Taps arrive through onClick and are forwarded to the OnActionPanelListener,
 * while the recording indicator is toggled through ActionPanelCallback. Per-tool colors and sizes
 * live in fields that fall back to configured defaults while zero, and size changes are broadcast
 * to the color buttons through an Observable. A Handler posts delayed idle messages that toggle
 * the panel, and the presenter's ToolEntry list, narrowed by a bit mask, decides which tool
 * buttons appear.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;
import com.belrazo.binder.ui.util.AnimationHelper;
import com.belrazo.binder.ui.widget.ColorButton;
import com.belrazo.mepsdk.R;

import java.util.Iterator;
import java.util.List;
import java.util.Observable;

/**
 * Abstract action panel of the page view: annotation tools, color and stroke selection,
 * undo/redo and the recording alert.
 */
public abstract class AbsActionPanel extends RelativeLayout implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener, ActionPanelView {

    /**
     * Idle delay in milliseconds before MSG_ON_IDLE is handled; onFinishInflate queues it with
     * sendEmptyMessageDelayed, so the panel toggles about two seconds after inflation unless
     * something removes the message first.
     */
    public static final int MAX_DURATION = 2000;

    /**
     * Message code that mIdleHandler routes to onIdleTimeout; removeMessages with this code
     * cancels a pending auto-toggle.
     */
    public static final int MSG_ON_IDLE = 1;
    /**
     * Seven fill colors, taken in order by the color 1 to color 7 buttons; the last entry is also
     * the initial fill of the selected-color button.
     */
    private static final int paletteColors[] = { -14671840, -13421722, -65536, -16750882, -26368, -16724992, -256 };
    protected OnActionPanelListener mOnActionPanelEventListener;
    protected ImageView mBtnPageAnnotation;
    protected CheckBox mBtnLaserPoint;
    /**
     * Tells every registered ColorButton about stroke-size changes; observers are added in
     * onFinishInflate and all removed again on detach.
     */
    private ColorChangeNotifier toolObservable = new ColorChangeNotifier();
    /**
     * Maps tool button view ids to the drawing style each one stands for; setShapeDrawTool
     * searches it in reverse, from style to id. The laser pointer entry is added only when that
     * checkbox exists, every other entry always.
     */
    public SparseArray<ShapeDrawStyle> mAnnotationBtnIdShapeDrawStyleMap = new SparseArray<>();
    protected View mMainToolbar;
    protected View mSecondaryPanel1;
    private View primaryPanel;
    /**
     * Cleared when the user closes the record alert and set again by onRecStopped, so a dismissed
     * alert stays hidden for the rest of that recording.
     */
    private boolean recordAlertEnabled = true;
    private View secondary2Panel;
    private LinearLayout textFontMenu;
    private View secondaryPanel3;
    protected ActionPanelCallback mCallback;
    /**
     * Static, so the chosen pen, highlight and arrow colors are shared by every instance of this
     * class and carry over to a new panel; zero means nothing chosen yet and the matching default
     * is used. The sizes further down are per instance.
     */
    private static int penColor;
    private static int highlightColor;
    private static int arrowColor;
    private ColorButton selectedColorButton;
    private ImageView selectedToolImage;
    private RadioButton lineRadio;
    private RadioButton ovalRadio;
    private RadioButton rectangleRadio;
    private RadioButton pictureRadio;
    private RadioButton arrowRadio;
    private RadioButton indicatorRadio;
    private RadioButton drawRadio;
    private RadioButton highlightRadio;
    private RadioButton bubbleRadio;
    private RadioButton textRadio;
    private RadioButton selectToolRadio;
    private RadioButton eraserRadio;
    private Button annotationCancelButton;
    private RadioGroup colorButtonGroup;
    private ScrollView annotationButtonsScroll;
    /**
     * Built lazily by onSelectedColorClick and set back to null when an outside touch dismisses
     * it, so the next open rebuilds it.
     */
    private PopupWindow strokeSizePopup;
    private ImageButton undoButton;
    private ImageButton redoButton;
    private View undoRedoPanel;
    private ImageButton fontButton1;
    private ImageButton fontButton2;
    private ImageButton fontButton3;
    private ImageButton fontButton4;
    private ImageButton fontButton5;
    private Button fontDoneButton;
    private int defaultPenColor;
    private int defaultHighlightColor;
    private int defaultArrowColor;
    private int defaultPenSize;
    private int defaultHighlightSize;
    private int defaultArrowSize;
    /**
     * Zero means no size chosen yet; readers fall back to the default size of the same tool
     * family.
     */
    private int penSize;
    private int highlightSize;
    private int arrowSize;
    private View recordAlertPanel;
    private TextView recordAlertText;
    private View closeRecordAlertButton;
    private Toolbar pageToolbar;
    private View thumbnailsPanel;
    private ImageButton closeThumbnailsButton;
    private boolean thumbnailsShown;
    private boolean recStarted;
    private boolean recPaused;
    private boolean moreButtonVisible = false;
    /**
     * Tool list after mask filtering; selectLastActiveTool shows only the buttons whose entry is
     * active. Becomes null once a mask of zero has been applied.
     */
    private List<ToolEntry> activeTools;
    /**
     * True only when selectLastActiveTool restored the picture tool automatically; any explicit
     * tool tap clears it.
     */
    private boolean lastActiveImage;
    /**
     * Set by the first switchToAnnotationTray of a session and cleared by stopAnnotation; while it
     * is set, toggleActionPanelState leaves the panel unchanged.
     */
    private boolean annotationStarted;
    private boolean titlePanelHidden = false;
    private boolean viewOnly;
    private RadioGroup annotationButtonGroup;
    private ColorButton color1Button;
    private ColorButton color2Button;
    private ColorButton color3Button;
    private ColorButton color4Button;
    private ColorButton color5Button;
    private ColorButton color6Button;
    private ColorButton color7Button;
    private ImageView moreImage;
    private Button annotationDoneButton;
    private ActionPanelPresenter presenter;
    /**
     * Bit mask from updateAnnotationTools: -1 keeps every tool, 0 removes them all, otherwise bit
     * id+1 must be set for the tool with that id to stay.
     */
    private int toolMask = -1;

    public AbsActionPanel(Context context) {
        super(context);
        initPresenter();
    }

    public AbsActionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPresenter();
    }

    public AbsActionPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPresenter();
    }

    /**
     * Called from every constructor, and again from onAttachedToWindow when a detach has dropped
     * the presenter.
     */
    private void initPresenter() {
        presenter = new ActionPanelPresenterImpl();
        presenter.initialize(getContext());
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the view. Besides idle messages it also carries the Runnables posted for the
     * stroke popup.
     */
    protected Handler mIdleHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_ON_IDLE: {
                    onIdleTimeout();
                    break;
                }
                default:
                    break;
            }
        }
    };

    public void enableIdleHandler(boolean enabled) {
    }

    /**
     * Toggles rather than hides: toggleActionPanelState(false) flips the current state, so a panel
     * that is already hidden would be shown. Removing the remaining idle messages keeps queued
     * duplicates from flipping it again.
     */
    private void onIdleTimeout() {
        this.toggleActionPanelState(false);
        mIdleHandler.removeMessages(MSG_ON_IDLE);
    }

    /**
     * A tap on the page shows or hides the panel, as the idle timeout does.
     */
    public void onSingleTap() {
        // Drops a pending idle toggle so the tap and the timer cannot both flip the panel.
        mIdleHandler.removeMessages(MSG_ON_IDLE);
        toggleActionPanelState(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        {
            // Each lookup is null-checked and optional, except two: the page annotation button,
            // which the layout must provide because it is used without a check, and the redo
            // button, which is only looked up when undo exists.
            primaryPanel = super.findViewById(R.id.MX_PageDetail_Primary);
            mSecondaryPanel1 = super.findViewById(R.id.MX_PageDetail_Secondary1);
            secondary2Panel = super.findViewById(R.id.MX_PageDetail_Secondary2);
            if (secondary2Panel != null)
                secondary2Panel.setVisibility(View.GONE);
            secondaryPanel3 = super.findViewById(R.id.MX_PageDetail_Secondary3);
            if (secondaryPanel3 != null)
                secondaryPanel3.setVisibility(View.GONE);
            recordAlertPanel = super.findViewById(R.id.MX_PageDetail_Secondary4);
            if (recordAlertPanel != null)
                recordAlertPanel.setVisibility(View.GONE);
            // The font menu must be bound first; initTextFontMenu returns early when the layout
            // has none.
            textFontMenu = (LinearLayout) super.findViewById(R.id.ll_text_font_menu);
            initTextFontMenu();
            closeThumbnailsButton = (ImageButton) super.findViewById(R.id.btn_close_thumbnails);
            if (closeThumbnailsButton != null) {
                closeThumbnailsButton.setOnClickListener(this);
            }
            thumbnailsPanel = super.findViewById(R.id.page_detail_thumbnails);
            if (thumbnailsPanel != null) {
                thumbnailsPanel.setVisibility(View.GONE);
            }
            // Assigns and tests in one step; the toolbar is forced visible only when a subclass
            // allows it, otherwise it keeps its inflated visibility.
            if (null != (mMainToolbar = super.findViewById(R.id.page_detail_main_toolbar))) {
                if (this.shouldShowMainToolbar())
                    mMainToolbar.setVisibility(View.VISIBLE);
            }
            mBtnPageAnnotation = (ImageView) super.findViewById(R.id.page_annotation);
            mBtnPageAnnotation.setVisibility(View.VISIBLE);
            mBtnPageAnnotation.setOnClickListener(this);
            // The laser pointer uses a checked-change listener instead of a click listener, so
            // every state change, including ones made in code, reaches onCheckedChanged.
            mBtnLaserPoint = (CheckBox) super.findViewById(R.id.page_detail_laser_point);
            if (mBtnLaserPoint != null) {
                mAnnotationBtnIdShapeDrawStyleMap.put(R.id.page_detail_laser_point, ShapeDrawStyle.LaserPointer);
                mBtnLaserPoint.setOnCheckedChangeListener(this);
            }
            annotationDoneButton = (Button) super.findViewById(R.id.page_annotation_done);
            if (annotationDoneButton != null) {
                annotationDoneButton.setOnClickListener(this);
            }

            annotationCancelButton = (Button) super.findViewById(R.id.page_annotation_cancel);
            if (annotationCancelButton != null) {
                annotationCancelButton.setOnClickListener(this);
            }
            annotationButtonGroup = (RadioGroup) super.findViewById(R.id.annotation_button_group);
            if (annotationButtonGroup != null) {
                annotationButtonGroup.setOnCheckedChangeListener(this);
            }
            // The tool list and the palette both start hidden; showAnnotationBar and setStrokeMode
            // reveal them later.
            annotationButtonsScroll = (ScrollView) super.findViewById(R.id.annotation_buttons);
            if (annotationButtonsScroll != null) {
                annotationButtonsScroll.setVisibility(View.GONE);
            }
            colorButtonGroup = (RadioGroup) super.findViewById(R.id.color_button_group);
            if (colorButtonGroup != null) {
                colorButtonGroup.setVisibility(View.GONE);
            }
            // The style map entry is stored before the null check, so each style maps to its id
            // even when a layout lacks the button.
            indicatorRadio = (RadioButton) super.findViewById(R.id.annotation_indicator);
            mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_indicator, ShapeDrawStyle.UserPointer);
            if (indicatorRadio != null) {
                indicatorRadio.setOnClickListener(this);
            }
            drawRadio = (RadioButton) super.findViewById(R.id.annotation_draw);
            mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_draw, ShapeDrawStyle.Points);
            if (drawRadio != null) {
                drawRadio.setOnClickListener(this);
            }
            highlightRadio = (RadioButton) super.findViewById(R.id.annotation_highlight);
            mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_highlight, ShapeDrawStyle.Highlight);
            if (highlightRadio != null) {
                highlightRadio.setOnClickListener(this);
            }
            bubbleRadio = (RadioButton) super.findViewById(R.id.annotation_bubble);
            mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_bubble, ShapeDrawStyle.AudioBubble);
            if (bubbleRadio != null) {
                bubbleRadio.setOnClickListener(this);
            }
            pictureRadio = (RadioButton) super.findViewById(R.id.annotation_picture);
            mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_picture, ShapeDrawStyle.Image);
            if (pictureRadio != null) {
                pictureRadio.setOnClickListener(this);
            }
            arrowRadio = (RadioButton) super.findViewById(R.id.annotation_arrow);
            mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_arrow, ShapeDrawStyle.ArrowLine);
            if (arrowRadio != null) {
                arrowRadio.setOnClickListener(this);
            }
            selectToolRadio = (RadioButton) super.findViewById(R.id.annotation_selecttool);
            mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_selecttool, ShapeDrawStyle.Select);
            if (selectToolRadio != null) {
                selectToolRadio.setOnClickListener(this);
            }
            eraserRadio = (RadioButton) super.findViewById(R.id.annotation_eraser);
            mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_eraser, ShapeDrawStyle.Eraser);
            if (eraserRadio != null) {
                eraserRadio.setOnClickListener(this);
            }
            textRadio = (RadioButton) super.findViewById(R.id.annotation_text);
            mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_text, ShapeDrawStyle.Text);
            if (textRadio != null) {
                textRadio.setOnClickListener(this);
            }
            lineRadio = (RadioButton) super.findViewById(R.id.annotation_line);
            mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_line, ShapeDrawStyle.Line);
            if (lineRadio != null) {
                lineRadio.setOnClickListener(this);
            }
            ovalRadio = (RadioButton) super.findViewById(R.id.annotation_oval);
            mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_oval, ShapeDrawStyle.Ellipse);
            if (ovalRadio != null) {
                ovalRadio.setOnClickListener(this);
            }
            rectangleRadio = (RadioButton) super.findViewById(R.id.annotation_rectangle);
            mAnnotationBtnIdShapeDrawStyleMap.put(R.id.annotation_rectangle, ShapeDrawStyle.Rect);
            if (rectangleRadio != null) {
                rectangleRadio.setOnClickListener(this);
            }
            moreImage = (ImageView) super.findViewById(R.id.annotation_more);
            if (moreImage != null) {
                moreImage.setOnClickListener(this);
                moreImage.setVisibility(moreButtonVisible ? View.VISIBLE : View.GONE);
            }
            selectedToolImage = (ImageView) super.findViewById(R.id.page_detail_selected_tool);
            if (selectedToolImage != null) {
                selectedToolImage.setVisibility(View.GONE);
                selectedToolImage.setOnClickListener(this);
            }
            // Starts with the last palette color and hidden; switchToAnnotationTray later fills it
            // with the current tool's color and size.
            selectedColorButton = (ColorButton) super.findViewById(R.id.page_detail_selected_color);
            if (selectedColorButton != null) {
                ColorButton colorButton = selectedColorButton;
                colorButton.setFilledColor(paletteColors[6]);
                selectedColorButton.setVisibility(View.GONE);
                selectedColorButton.setOnClickListener(this);
                toolObservable.addObserver(selectedColorButton);
            }
            undoRedoPanel = super.findViewById(R.id.undo_redo_panel);
            if (undoRedoPanel != null) {
                undoRedoPanel.setVisibility(View.GONE);
            }
            // Undo and redo stay disabled until setUndoEnabled or setRedoEnabled turns them on.
            undoButton = (ImageButton) super.findViewById(R.id.page_detail_undo);
            if (undoButton != null) {
                undoButton.setOnClickListener(this);
                undoButton.setEnabled(false);
                redoButton = (ImageButton) super.findViewById(R.id.page_detail_redo);
                redoButton.setOnClickListener(this);
                redoButton.setEnabled(false);
            }
            // Each palette button gets its palette color and joins the observer list so it hears
            // stroke-size changes.
            color1Button = (ColorButton) super.findViewById(R.id.page_detail_color_1);
            if (color1Button != null) {
                color1Button.setOnClickListener(this);
                ColorButton colorButton = color1Button;
                colorButton.setFilledColor(paletteColors[0]);
                toolObservable.addObserver(color1Button);
            }
            color2Button = (ColorButton) super.findViewById(R.id.page_detail_color_2);
            if (color2Button != null) {
                color2Button.setOnClickListener(this);
                ColorButton colorButton = color2Button;
                colorButton.setFilledColor(paletteColors[1]);
                toolObservable.addObserver(color2Button);
            }
            color3Button = (ColorButton) super.findViewById(R.id.page_detail_color_3);
            if (color3Button != null) {
                color3Button.setOnClickListener(this);
                ColorButton colorButton = color3Button;
                colorButton.setFilledColor(paletteColors[2]);
                toolObservable.addObserver(color3Button);
            }
            color4Button = (ColorButton) super.findViewById(R.id.page_detail_color_4);
            if (color4Button != null) {
                color4Button.setOnClickListener(this);
                ColorButton colorButton = color4Button;
                colorButton.setFilledColor(paletteColors[3]);
                toolObservable.addObserver(color4Button);
            }
            color5Button = (ColorButton) super.findViewById(R.id.page_detail_color_5);
            if (color5Button != null) {
                color5Button.setOnClickListener(this);
                ColorButton colorButton = color5Button;
                colorButton.setFilledColor(paletteColors[4]);
                toolObservable.addObserver(color5Button);
            }
            color6Button = (ColorButton) super.findViewById(R.id.page_detail_color_6);
            if (color6Button != null) {
                color6Button.setOnClickListener(this);
                ColorButton colorButton = color6Button;
                colorButton.setFilledColor(paletteColors[5]);
                toolObservable.addObserver(color6Button);
            }
            color7Button = (ColorButton) super.findViewById(R.id.page_detail_color_7);
            if (color7Button != null) {
                color7Button.setOnClickListener(this);
                ColorButton colorButton = color7Button;
                colorButton.setFilledColor(paletteColors[6]);
                toolObservable.addObserver(color7Button);
            }
            recordAlertText = (TextView) super.findViewById(R.id.txt_record_alert);
            closeRecordAlertButton = super.findViewById(R.id.btn_close_record_alert);
            if (closeRecordAlertButton != null) {
                closeRecordAlertButton.setOnClickListener(this);
            }
            pageToolbar = (Toolbar) super.findViewById(R.id.toolbar_page_detail);
            // Starts the auto-toggle timer only for panels that hide themselves and only while
            // thumbnails are not showing; after MAX_DURATION the handler calls onIdleTimeout.
            if (isAutoHidden() && !thumbnailsShown) {
                mIdleHandler.sendEmptyMessageDelayed(MSG_ON_IDLE, MAX_DURATION);
            }
            // The presenter is told last, once every view field is bound.
            if (presenter != null) {
                presenter.onViewCreate(this);
            }
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A detach nulls the presenter, so a re-attach builds and connects a new one; on the first
        // attach the presenter from the constructor is kept.
        if (presenter == null) {
            initPresenter();
            presenter.onViewCreate(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the color buttons as observers and tears down the presenter. User interaction
        // through ApplicationDelegate is then switched off, as onRecStopped also does.
        toolObservable.deleteObservers();
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
            presenter = null;
        }
        ApplicationDelegate.getInstance().setUserInteractionEnabled(false);
    }

    protected boolean isAutoHidden() {
        return true;
    }

    public void showTextFontMenu(boolean show) {
    }

    private void initTextFontMenu() {
        if (textFontMenu == null) return;
        textFontMenu.setVisibility(View.GONE);
        fontButton1 = (ImageButton) super.findViewById(R.id.btn_font_bold);
        if (fontButton1 != null) {
            fontButton1.setOnClickListener(this);
        }
        fontButton2 = (ImageButton) super.findViewById(R.id.btn_font_bold);
        if (fontButton2 != null) {
            fontButton2.setOnClickListener(this);
        }
        fontButton3 = (ImageButton) super.findViewById(R.id.btn_font_bold);
        if (fontButton3 != null) {
            fontButton3.setOnClickListener(this);
        }
        fontButton4 = (ImageButton) super.findViewById(R.id.btn_font_bold);
        if (fontButton4 != null) {
            fontButton4.setOnClickListener(this);
        }
        fontButton5 = (ImageButton) super.findViewById(R.id.btn_font_bold);
        if (fontButton5 != null) {
            fontButton5.setOnClickListener(this);
        }
        fontDoneButton = (Button) super.findViewById(R.id.btn_font_done);
        if (fontDoneButton != null) {
            fontDoneButton.setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View v) {

        // Dispatches by view id: palette, tool and control taps each go to their own handler, and
        // onClickFinished runs after every branch.
        final int id = v.getId();
        if (id == R.id.page_annotation) {
            annotationButtonPressed();
        } else if (id == R.id.page_annotation_done) {
            // The listener hears Done before stopAnnotation resets the panel.
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPageDoneClick(v);
            }
            this.stopAnnotation();
        } else if (id == R.id.page_annotation_cancel) {
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onPageCancel(v);
            }
        } else if (id == R.id.page_record) {
            this.onRecordClick(v);
        } else if (id == R.id.page_detail_selected_tool) {
            this.onSelectedToolClick(v);
        } else if (id == R.id.annotation_highlight
                || id == R.id.annotation_bubble
                || id == R.id.annotation_picture
                || id == R.id.annotation_arrow
                || id == R.id.annotation_line
                || id == R.id.annotation_oval
                || id == R.id.annotation_rectangle
                || id == R.id.annotation_selecttool
                || id == R.id.annotation_eraser
                || id == R.id.annotation_text
                || id == R.id.annotation_draw
                || id == R.id.annotation_indicator) {
            // A tool chosen by hand means the picture tool was not restored automatically, so the
            // flag is cleared before the tool is applied.
            lastActiveImage = false;
            onAnnotationToolClick(v);
        } else if (id == R.id.page_detail_selected_color) {
            onSelectedColorClick(v);
        } else if (id == R.id.page_detail_color_1) {
            onColorClick(v);
        } else if (id == R.id.page_detail_color_2) {
            onColorClick(v);
        } else if (id == R.id.page_detail_color_3) {
            onColorClick(v);
        } else if (id == R.id.page_detail_color_4) {
            onColorClick(v);
        } else if (id == R.id.page_detail_color_5) {
            onColorClick(v);
        } else if (id == R.id.page_detail_color_6) {
            onColorClick(v);
        } else if (id == R.id.page_detail_color_7) {
            onColorClick(v);
        } else if (id == R.id.page_detail_undo) {
            onUndoClick(v);
        } else if (id == R.id.page_detail_redo) {
            onRedoClick(v);
        } else if (id == R.id.annotation_more) {
            onMoreClick(v);
        } else if (id == R.id.btn_close_record_alert) {
            onRecordAlertDismissed();
        } else if (id == R.id.btn_close_thumbnails) {
            resetThumbnailListView();
        }

        onClickFinished(v);
    }

    private void onClickFinished(View view) {
        final int id = view.getId();
        if (id == R.id.btn_font_bold) {
        }
    }

    /**
     * Lists the tools whose color the user can pick; select, eraser, text, bubble and picture
     * return false, which hides the selected-color button in switchToAnnotationTray. Also returns
     * false when no button is checked.
     */
    private boolean isColorPickable() {
        if (annotationButtonGroup == null) {
            return false;
        }
        final int checkedId = annotationButtonGroup.getCheckedRadioButtonId();
        return checkedId == R.id.annotation_draw
                || checkedId == R.id.annotation_highlight
                || checkedId == R.id.annotation_arrow
                || checkedId == R.id.annotation_line
                || checkedId == R.id.annotation_oval
                || checkedId == R.id.annotation_rectangle
                || checkedId == R.id.annotation_indicator;
    }

    private void onMoreClick(View view) {
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onMoreToolsClick(view);
        }
    }

    private void onUndoClick(View v) {
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.undo(v);
        }
    }

    private void onRedoClick(View v) {
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.redo(v);
        }
    }

    protected void onMainToolbarVisibilityChanged() {

    }

    /**
     * Leaves stroke mode by hiding the palette and showing the first secondary panel, then moves
     * the tapped color to the end of the group.
     */
    private void onColorClick(View view) {
        if (colorButtonGroup != null) {
            colorButtonGroup.setVisibility(View.GONE);
        }

        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(VISIBLE);
            onMainToolbarVisibilityChanged();
        }

        if (colorButtonGroup != null) {
            moveToEnd(colorButtonGroup, view);
        }

        ColorButton colorButton = (ColorButton) view;

        // Stores the color per tool family. Draw, line, oval and rectangle all resolve to a pen
        // drawable and share penColor. Example: with the rectangle checked, getSelectedToolResId
        // gives the rect drawable, isPenResId is true, so penColor takes the color. For other
        // tools the color is only shown on the preview and reported through onColorPicked.
        int color = colorButton.getFilledColor();
        int toolResId = getSelectedToolResId();
        if (isPenResId(toolResId)) {
            setPenColor(color);
        } else if (isHighlightResId(toolResId)) {
            setHighlightColor(color);
        } else if (isArrowResId(toolResId)) {
            arrowColor = color;
        }

        if (selectedColorButton != null) {
            selectedColorButton.setVisibility(View.VISIBLE);
            selectedColorButton.setFilledColor(color);
            if (view instanceof ColorButton) {
                // Copies the tapped button's stroke size too, so the preview shows both color and
                // width.
                selectedColorButton.setStrokeSize(colorButton.getStrokeSize());
            }
            selectedColorButton.invalidate();
        }
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onColorPicked(color);
        }
    }

    /**
     * The first entry whose view id matches the child decides; a child with no matching entry
     * counts as inactive and gets hidden.
     */
    private boolean isToolActive(View child, List<ToolEntry> tools) {
        for (ToolEntry item : tools) {
            if (child.getId() == item.getViewId()) {
                return item.isActive();
            }
        }

        return false;
    }

    /**
     * Re-adding a view appends it, so the most recent choice ends up last. Example: with seven
     * children and the tapped one at index 2, last is 6, so the view moves from 2 to 6; a view
     * already at 6 is left alone. selectLastActiveTool relies on this order to restore the latest
     * tool.
     */
    private void moveToEnd(RadioGroup radioGroup, View view) {
        final int last = radioGroup.getChildCount() - 1;
        final int index = radioGroup.indexOfChild(view);
        if (view != null && index != last) {
            radioGroup.removeView(view);
            radioGroup.addView(view);
        }
    }

    public void setAnnotationMoreButtonVisibility(boolean visible) {

    }

    /**
     * One visible child is enough; with none, getSelectedToolResId reports no tool even if a
     * hidden button is still checked.
     */
    private boolean hasVisibleTool() {
        if (annotationButtonGroup == null) return false;
        final int count = annotationButtonGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = annotationButtonGroup.getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                return true;
            }
        }

        return false;
    }

    /**
     * Links each ToolEntry id from 0 to 11 to its radio button id; any other id gets -1.
     */
    private void setViewIdForTools(List<ToolEntry> tools) {
        if (null != tools) {
            for (ToolEntry toolEntry : tools) {
                switch (toolEntry.getId()) {
                    case 0:
                        toolEntry.setViewId(R.id.annotation_draw);
                        break;
                    case 1:
                        toolEntry.setViewId(R.id.annotation_text);
                        break;
                    case 2:
                        toolEntry.setViewId(R.id.annotation_rectangle);
                        break;
                    case 3:
                        toolEntry.setViewId(R.id.annotation_arrow);
                        break;
                    case 4:
                        toolEntry.setViewId(R.id.annotation_eraser);
                        break;
                    case 5:
                        toolEntry.setViewId(R.id.annotation_highlight);
                        break;
                    case 6:
                        toolEntry.setViewId(R.id.annotation_bubble);
                        break;
                    case 7:
                        toolEntry.setViewId(R.id.annotation_picture);
                        break;
                    case 8:
                        toolEntry.setViewId(R.id.annotation_oval);
                        break;
                    case 9:
                        toolEntry.setViewId(R.id.annotation_line);
                        break;
                    case 10:
                        toolEntry.setViewId(R.id.annotation_selecttool);
                        break;
                    case 11:
                        toolEntry.setViewId(R.id.annotation_indicator);
                        break;
                    default:
                        toolEntry.setViewId(-1);
                        break;
                }
            }
        }
    }

    /**
     * Order matters: the button is moved last before the listener hears the selection, and the
     * tray, which reads the checked button, is shown afterwards.
     */
    private void onAnnotationToolClick(View view) {
        moveToEnd(annotationButtonGroup, view);
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onAnnotationToolSelected(view.getId());
        }
        switchToAnnotationTray();
    }

    /**
     * Collapses into the tray only when forced or while the tool list is visible; a false return
     * lets toggleActionPanelState go on and toggle the panel.
     */
    private boolean tryShowAnnotationBar(boolean forceShow) {
        if (forceShow || isAnnotationBarShown()) {
            switchToAnnotationTray();
            return true;
        }

        return false;
    }

    /**
     * Enters stroke mode: hides the tool list and toolbars, shows the palette and opens the
     * stroke-size popup beside it.
     */
    private void onSelectedColorClick(View v) {
        ColorButton selectedColorButton = null;

        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPageSelectedColorClick(v);
        }

        setStrokeMode(true);

        // Finds the palette button whose color equals the tapped one and moves it last. The loop
        // nulls the candidate on each miss, so nothing moves without a match. The cast assumes
        // every child of the palette group is a ColorButton.
        if (v instanceof ColorButton) {
            int color = ((ColorButton) v).getFilledColor();
            int count = colorButtonGroup.getChildCount();
            int i = 0;
            for (; i < count; i++) {
                selectedColorButton = (ColorButton) colorButtonGroup.getChildAt(i);
                if (color == selectedColorButton.getFilledColor()) {
                    break;
                }
                selectedColorButton = null;
            }

            if (i >= 0 && i < colorButtonGroup.getChildCount() && selectedColorButton != null) {
                moveToEnd(colorButtonGroup, selectedColorButton);
            }
        }

        // The popup is built only when none exists, and its slider listener captures the tool that
        // was checked at build time.
        if (strokeSizePopup == null) {
            View view = View.inflate(getContext(), R.layout.page_detail_set_stroke_size, null);
            final TextView valueText = (TextView) view.findViewById(R.id.stroke_value);

            final int toolResId = getSelectedToolResId();
            SeekBar strokeSlider = (SeekBar) view.findViewById(R.id.seek_stroke_size);
            strokeSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar arg0) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar arg0) {

                }

                @Override
                public void onProgressChanged(SeekBar arg0, int progress, boolean fromUser) {
                    if (isPenResId(toolResId)) {
                        setPenSize(progress + 1);
                    } else if (isHighlightResId(toolResId)) {
                        setHighlightSize(progress + 1);
                    } else if (isArrowResId(toolResId)) {
                        setArrowSize(progress + 1);
                    }
                    valueText.setText(String.valueOf(progress + 1));
                    if (mOnActionPanelEventListener != null) {
                        mOnActionPanelEventListener.onStrokeSizeChanged(toolResId, progress + 1);
                    }
                }
            });

            // Stays null for tools without a stored size, which leaves the slider at its inflated
            // position.
            Integer size = null;

            if (isPenResId(toolResId)) {
                size = (penSize == 0 ? defaultPenSize : penSize);
            } else if (isHighlightResId(toolResId)) {
                size = (highlightSize == 0 ? defaultHighlightSize : highlightSize);
            } else if (isArrowResId(toolResId)) {
                size = (arrowSize == 0 ? defaultArrowSize : arrowSize);
            }
            // The change listener is already attached, so setProgress triggers onProgressChanged
            // when the value differs, which stores the size again and reports it. Example: pen
            // size 0 with default 6 gives progress 5 and the text 6.
            if (size != null) {
                strokeSlider.setProgress(size - 1);
                valueText.setText(String.valueOf(size));
            }
            strokeSizePopup = createPopupWindow(view, new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_OUTSIDE:
                            // Nulling the field makes the next tap rebuild the popup for the tool
                            // selected at that time; returning false lets the touch continue.
                            if (strokeSizePopup != null) {
                                strokeSizePopup.dismiss();
                                strokeSizePopup = null;
                            }
                            break;
                    }
                    return false;
                }

            });
            strokeSizePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Posted so the panel changes run after the dismissal finishes: the third
                    // secondary panel comes back and stroke mode ends.
                    mIdleHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (AbsActionPanel.this.secondaryPanel3 != null) {
                                AbsActionPanel.this.secondaryPanel3.setVisibility(View.VISIBLE);
                            }
                            setStrokeMode(false);
                            if (mOnActionPanelEventListener != null) {
                                mOnActionPanelEventListener.onStrokeSizeWindowClosed();
                            }
                        }
                    });
                }
            });
        }

        // Deferred with post, so the popup is placed after the current event and after the
        // visibility changes made above.
        mIdleHandler.post(new Runnable() {

            @Override
            public void run() {
                int[] selectedColorButtonLocation = new int[2];
                v.getLocationOnScreen(selectedColorButtonLocation);

                int[] colorButtonGroupLocation = new int[2];
                AbsActionPanel.this.colorButtonGroup.getLocationOnScreen(colorButtonGroupLocation);

                int popupHeight = AbsActionPanel.this.getResources().getDimensionPixelSize(R.dimen.page_detail_stroke_slider_height);

                int buttonMargin = AbsActionPanel.this.getResources().getDimensionPixelSize(R.dimen.page_detail_button_margin);

                // x places the popup one button width plus a margin to the right of the palette's
                // left edge, and y centers it on the tapped button. Example: button top 400,
                // height 80 and popup height 120 give y = 400 + 40 - 60 = 380.
                int x = colorButtonGroupLocation[0] + v.getWidth() + buttonMargin;
                int y = selectedColorButtonLocation[1] + v.getHeight() / 2 - popupHeight / 2;
                strokeSizePopup.showAtLocation(v, Gravity.NO_GRAVITY, x, y);

                if (AbsActionPanel.this.secondaryPanel3 != null) {
                    AbsActionPanel.this.secondaryPanel3.setVisibility(View.GONE);
                }

            }
        });

    }

    /**
     * Builds a non-focusable popup that accepts outside touches; the interceptor sees touches,
     * including outside ones, before the content does. Subclasses may override it to change the
     * popup.
     */
    protected PopupWindow createPopupWindow(View contentView, View.OnTouchListener touchInterceptor) {
        PopupWindow pw = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setBackgroundDrawable(new ColorDrawable(0xeeeeee));
        pw.setFocusable(false);
        pw.setTouchable(true);
        pw.setOutsideTouchable(true);
        pw.setTouchInterceptor(touchInterceptor);
        return pw;
    }

    private void onRecordClick(View v) {
        // Pressing record cancels a pending idle toggle.
        mIdleHandler.removeMessages(MSG_ON_IDLE);
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPageRecordClick(v);
        }
    }

    /**
     * True enters stroke mode and false leaves it: the first secondary panel and the palette swap
     * visibility, while the main toolbar and the tool list are hidden in both cases. During
     * recording the indicator shows only outside stroke mode.
     */
    private void setStrokeMode(boolean strokeMode) {
        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(strokeMode ? GONE : VISIBLE);
            onMainToolbarVisibilityChanged();
        }

        if (mMainToolbar != null) {
            mMainToolbar.setVisibility(View.GONE);
            onMainToolbarVisibilityChanged();
        }

        if (annotationButtonsScroll != null) {
            if (annotationButtonsScroll.getVisibility() != View.GONE) {
                annotationButtonsScroll.setVisibility(View.GONE);

                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onAnnotationToolsShow(false);
                }
            }
        }

        if (colorButtonGroup != null) {
            colorButtonGroup.setVisibility(strokeMode ? View.VISIBLE : View.GONE);
        }

        if (mCallback != null && recStarted) {
            mCallback.showRecIndicator(!strokeMode);
        }
    }

    private void onSelectedToolClick(View v) {
        // A tap while the tool list is open collapses it back to the tray; otherwise the tray
        // preview is cleared and the tool list opens. annotationButtonsScroll must exist here.
        if (annotationButtonsScroll.getVisibility() == View.VISIBLE) {
            switchToAnnotationTray();
            return;
        }
        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(GONE);
            onMainToolbarVisibilityChanged();
        }
        if (secondary2Panel != null) {
            secondary2Panel.setVisibility(GONE);
        }
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPageSelectedToolClick(v);
        }
        if (selectedToolImage != null) {
            selectedToolImage.setVisibility(View.GONE);
            selectedToolImage.setImageResource(0);
        }
        if (selectedColorButton != null) {
            selectedColorButton.setVisibility(View.GONE);
        }
        showAnnotationBar();
    }

    /**
     * Shows exactly the active tool buttons and checks the last visible one, which moveToEnd keeps
     * as the most recent pick. Nothing changes when there are no active tools.
     */
    public void selectLastActiveTool() {
        if (null == activeTools || activeTools.isEmpty() || null == annotationButtonGroup) {
            return;
        }

        final int count = annotationButtonGroup.getChildCount();
        View lastView = null;
        for (int i = 0; i < count; i++) {
            View item = annotationButtonGroup.getChildAt(i);
            boolean needShow = isToolActive(item, activeTools);
            item.setVisibility(needShow ? VISIBLE : GONE);

            if (needShow) {
                lastView = item;
            }
        }

        // Calling setChecked on a RadioGroup child updates the group's checked id, which
        // getSelectedToolResId reads during onAnnotationToolClick.
        if (lastView instanceof Checkable) {
            ((Checkable) lastView).setChecked(true);
            if (lastView.getId() == R.id.annotation_picture) {
                lastActiveImage = true;
            }
            onAnnotationToolClick(lastView);
        }
    }

    /**
     * Shows the tool list and hides the main toolbar, the secondary panels and the palette; the
     * listener and the secondary panels are touched only when the list was not already visible.
     */
    private void showAnnotationBar() {
        if (mMainToolbar != null) {
            mMainToolbar.setVisibility(View.GONE);
            onMainToolbarVisibilityChanged();
        }

        if (annotationButtonsScroll != null) {
            if (annotationButtonsScroll.getVisibility() != VISIBLE) {
                annotationButtonsScroll.setVisibility(VISIBLE);
                // The scroll is posted so it runs after the list is laid out, bringing the last
                // buttons, where recent picks sit, into view.
                annotationButtonsScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        annotationButtonsScroll.fullScroll(View.FOCUS_DOWN);
                    }
                });
                if (mOnActionPanelEventListener != null) {
                    mOnActionPanelEventListener.onAnnotationToolsShow(true);
                }

                if (mSecondaryPanel1 != null) {
                    mSecondaryPanel1.setVisibility(GONE);
                    onMainToolbarVisibilityChanged();
                }

                if (secondary2Panel != null) {
                    secondary2Panel.setVisibility(GONE);
                }

                if (secondaryPanel3 != null) {
                    secondaryPanel3.setVisibility(GONE);
                }
            }
        }

        if (colorButtonGroup != null) {
            colorButtonGroup.setVisibility(GONE);
        }
    }

    /**
     * Maps the checked button to its drawable, which serves both as the tray preview image and as
     * the key for color and size. Returns 0 when there is no group, no visible button or no match,
     * and callers treat 0 as no tool.
     */
    private int getSelectedToolResId() {
        if (annotationButtonGroup == null || !hasVisibleTool()) {
            return 0;
        }

        final int id = annotationButtonGroup.getCheckedRadioButtonId();
        if (id == R.id.annotation_highlight) {
            return R.drawable.annotation_highlight;
        } else if (id == R.id.annotation_picture) {
            return R.drawable.annotation_image;
        } else if (id == R.id.annotation_arrow) {
            return R.drawable.annotation_arrow;
        } else if (id == R.id.annotation_selecttool) {
            return R.drawable.annotation_selecttool;
        } else if (id == R.id.annotation_eraser) {
            return R.drawable.annotation_eraser;
        } else if (id == R.id.annotation_text) {
            return R.drawable.annotation_text;
        } else if (id == R.id.annotation_bubble) {
            return R.drawable.annotation_text_speech_bubble;
        } else if (id == R.id.annotation_line) {
            return R.drawable.annotation_line;
        } else if (id == R.id.annotation_oval) {
            return R.drawable.annotation_oval;
        } else if (id == R.id.annotation_rectangle) {
            return R.drawable.annotation_rect;
        } else if (id == R.id.annotation_draw) {
            return R.drawable.annotation_pen;
        } else if (id == R.id.annotation_indicator) {
            return R.drawable.annotation_ds_indicator;
        }

        return 0;
    }

    private static boolean isArrowResId(int drawableId) {
        return drawableId == R.drawable.annotation_arrow;
    }

    private static boolean isHighlightResId(int drawableId) {
        return drawableId == R.drawable.annotation_highlight;
    }

    /**
     * Draw, line, oval and rectangle form one pen family that shares penColor and penSize.
     */
    private static boolean isPenResId(int drawableId) {
        return drawableId == R.drawable.annotation_pen
                || drawableId == R.drawable.annotation_line
                || drawableId == R.drawable.annotation_oval
                || drawableId == R.drawable.annotation_rect;
    }

    /**
     * Collapses the tool list into the annotation tray and does nothing when no tool is selected.
     * The first call of a session starts annotation: Done appears, the page toolbar hides unless
     * the title panel is hidden, and the laser pointer is unchecked.
     */
    public void switchToAnnotationTray() {
        int toolResId = getSelectedToolResId();
        if (toolResId == 0) {
            return;
        }

        if (!annotationStarted) {
            annotationStarted = true;
            annotationDoneButton.setVisibility(View.VISIBLE);
            if (null != pageToolbar && !titlePanelHidden) {
                pageToolbar.setVisibility(View.GONE);
            }

            if (null != mBtnLaserPoint) {
                mBtnLaserPoint.setChecked(false);
            }
        }

        if (null != mMainToolbar) {
            mMainToolbar.setVisibility(View.GONE);
            onMainToolbarVisibilityChanged();
        }

        // The listener hears onAnnotationToolsShow(false) only when the list actually goes from
        // shown to hidden.
        if (annotationButtonsScroll != null && annotationButtonsScroll.getVisibility() != View.GONE) {
            annotationButtonsScroll.setVisibility(View.GONE);
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onAnnotationToolsShow(false);
            }
        }
        if (colorButtonGroup != null) {
            colorButtonGroup.setVisibility(View.GONE);
        }
        // The tray shows undo/redo and all panels, with the selected tool image set to the
        // drawable found above.
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.VISIBLE);
        }
        if (mCallback != null && recStarted) {
            mCallback.showRecIndicator(true);
        }
        if (primaryPanel != null) {
            primaryPanel.setVisibility(View.VISIBLE);
        }

        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(VISIBLE);
            onMainToolbarVisibilityChanged();
        }

        if (secondary2Panel != null) {
            secondary2Panel.setVisibility(View.VISIBLE);
        }

        if (secondaryPanel3 != null) {
            secondaryPanel3.setVisibility(View.VISIBLE);
        }

        if (selectedToolImage != null) {
            selectedToolImage.setVisibility(View.VISIBLE);
            selectedToolImage.setImageResource(toolResId);
        }

        // The preview takes the stored color and size of the tool's family, or the default while
        // zero. Example: highlight with highlightColor 0 and highlightSize 12 shows
        // defaultHighlightColor at size 12. Tools outside the three families keep the preview's
        // previous values.
        if (selectedColorButton != null) {

            if (isPenResId(toolResId)) {
                if (penColor == 0) {
                    selectedColorButton.setFilledColor(defaultPenColor);
                } else {
                    selectedColorButton.setFilledColor(penColor);
                }
                if (penSize == 0) {
                    selectedColorButton.setStrokeSize(defaultPenSize);
                } else {
                    selectedColorButton.setStrokeSize(penSize);
                }
            } else if (isHighlightResId(toolResId)) {
                if (highlightColor == 0) {
                    selectedColorButton.setFilledColor(defaultHighlightColor);
                } else {
                    selectedColorButton.setFilledColor(highlightColor);
                }
                if (highlightSize == 0) {
                    selectedColorButton.setStrokeSize(defaultHighlightSize);
                } else {
                    selectedColorButton.setStrokeSize(highlightSize);
                }

            } else if (isArrowResId(toolResId)) {
                if (arrowColor == 0) {
                    selectedColorButton.setFilledColor(defaultArrowColor);
                } else {
                    selectedColorButton.setFilledColor(arrowColor);
                }
                if (arrowSize == 0) {
                    selectedColorButton.setStrokeSize(defaultArrowSize);
                } else {
                    selectedColorButton.setStrokeSize(arrowSize);
                }
            }

            // The listener gets the preview's color and size even when the button is hidden, so
            // drawing settings stay in step with the preview.
            selectedColorButton.setVisibility(isColorPickable() ? VISIBLE : GONE);
            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onColorPicked(selectedColorButton.getFilledColor());
                mOnActionPanelEventListener.onStrokeSizeChanged(toolResId, selectedColorButton.getStrokeSize());
            }
        }

        if (mCallback != null && recStarted) {
            mCallback.showRecIndicator(true);
        }
    }

    private void hideAnnotationBar() {
        // Reverses the tool list state: the main toolbar comes back when allowed, the list and
        // palette are hidden, and the recording indicator goes off.
        if (null != mMainToolbar && shouldShowMainToolbar()) {
            mMainToolbar.setVisibility(View.VISIBLE);
            onMainToolbarVisibilityChanged();
        }

        if (annotationButtonsScroll != null && annotationButtonsScroll.getVisibility() != View.GONE) {
            annotationButtonsScroll.setVisibility(View.GONE);

            if (mOnActionPanelEventListener != null) {
                mOnActionPanelEventListener.onAnnotationToolsShow(false);
            }
        }

        if (colorButtonGroup != null) {
            colorButtonGroup.setVisibility(View.GONE);
        }

        if (mCallback != null && recStarted) {
            mCallback.showRecIndicator(false);
        }
    }

    protected boolean shouldShowMainToolbar() {
        return true;
    }

    /**
     * 0 means no specific button, so annotationStartWithTool restores the last active tool.
     */
    protected void annotationButtonPressed() {
        annotationStartWithTool(0);
    }

    public void annotationStartWithTool(final int toolID) {
        annotationStartWithTool(toolID, true);

    }

    /**
     * Ends the session: Done hides, the page toolbar returns unless recording or title hidden, the
     * laser is unchecked and the tray is cleared. hideAnnotationBar then restores the main toolbar
     * before the listener hears the stop. annotationDoneButton must exist.
     */
    public void stopAnnotation() {
        annotationStarted = false;
        annotationDoneButton.setVisibility(View.GONE);
        if (null != pageToolbar && !isRecStarted() && !titlePanelHidden) {
            pageToolbar.setVisibility(View.VISIBLE);
        }

        if (null != mBtnLaserPoint) {
            mBtnLaserPoint.setChecked(false);
        }

        if (selectedColorButton != null) {
            selectedColorButton.setVisibility(View.GONE);
        }
        if (selectedToolImage != null) {
            selectedToolImage.setVisibility(View.GONE);
        }
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }
        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(VISIBLE);
            onMainToolbarVisibilityChanged();
        }
        if (undoRedoPanel != null) {
            undoRedoPanel.setVisibility(View.GONE);
        }

        hideAnnotationBar();
        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onAnnotationStopped();
        }
    }

    private void onRecordAlertDismissed() {
        recordAlertEnabled = false;

        if (recordAlertPanel != null) {
            recordAlertPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the mask and refilters the current list. Filtering removes entries from that list, so
     * a wider mask cannot bring tools back until setActiveTools or resetDefaultActiveTools
     * supplies a new list.
     */
    public void updateAnnotationTools(int tool) {
        toolMask = tool;
        applyTools(filterTools(activeTools));
    }

    /**
     * Removes entries in place, so the caller's list is changed. Null or empty lists and mask -1
     * pass through unchanged; mask 0 yields null.
     */
    private List<ToolEntry> filterTools(List<ToolEntry> tools) {
        if (null == tools || tools.isEmpty()) {
            return tools;
        }
        if (toolMask == -1) {
            return tools;
        } else if (toolMask == 0) {
            return null;
        }

        Iterator<ToolEntry> iterator = tools.iterator();
        while (iterator.hasNext()) {
            ToolEntry entry = iterator.next();

            // Mask bit for a tool sits one position above its id
            for (int i = 1; i < 12; i++) {
                // The shift binds after the addition, so this is 1 << (id + 1). Example: mask 10
                // (binary 1010) keeps id 0 (bit 2) and id 2 (bit 8) and drops id 1 (bit 4).
                int toolId = 1 << entry.getId() + 1;
                if ((toolId & toolMask) == 0) {
                    iterator.remove();
                    break;
                }
            }
        }

        return tools;
    }

    /**
     * View ids must be set before activeTools is replaced and visibility updated, because
     * isToolActive matches on them.
     */
    private void applyTools(List<ToolEntry> tools) {
        setViewIdForTools(tools);
        activeTools = tools;
        updateToolVisibility(tools);
    }

    private void updateToolVisibility(List<ToolEntry> activeTools) {
        if (annotationButtonGroup == null) {
            return;
        }
        // Read before any change so that a list already on screen can be refreshed afterwards.
        boolean barShown = annotationButtonsScroll != null && annotationButtonsScroll.getVisibility() == View.VISIBLE;

        if (activeTools == null || activeTools.isEmpty()) {
            final int count = annotationButtonGroup.getChildCount();
            for (int i = 0; i < count; i++) {
                View item = annotationButtonGroup.getChildAt(i);
                item.setVisibility(View.GONE);
            }

            // With no tools left every button is hidden and Done is clicked in code, which goes
            // through onClick: the listener hears onPageDoneClick and stopAnnotation runs.
            if (annotationDoneButton != null) {
                annotationDoneButton.performClick();
            }
        } else if (barShown) {
            // When the list is open, the selection and the list are refreshed at once; otherwise
            // the buttons update the next time selectLastActiveTool runs.
            selectLastActiveTool();
            showAnnotationBar();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    protected boolean isSignMode() {
        return false;
    }

    /**
     * Enables user interaction through ApplicationDelegate for the recording; onRecStopped and
     * detaching disable it again.
     */
    public void onRecStarted() {
        ApplicationDelegate.getInstance().setUserInteractionEnabled(true);
        recStarted = true;
        recPaused = false;
    }

    public void showThumbnailsView(boolean show) {
        if (thumbnailsPanel != null) {
            // The height is read first so that hiding moves the panel by its own height;
            // AnimationHelper gets the target offset and the final visibility.
            final int height = thumbnailsPanel.getHeight();
            if (show) {
                AnimationHelper.translateY(thumbnailsPanel, 0, VISIBLE);
            } else {
                AnimationHelper.translateY(thumbnailsPanel, height, GONE);
            }
        }
    }

    public boolean isAnnotationBarShown() {
        if (annotationButtonsScroll == null) {
            return false;
        }

        return annotationButtonsScroll.getVisibility() == View.VISIBLE;
    }

    /**
     * Reloads the tool list from the presenter and reapplies the current mask; does nothing once a
     * detach has dropped the presenter.
     */
    public void resetDefaultActiveTools() {
        if (presenter == null) {
            return;
        }
        List<ToolEntry> tools = presenter.getActiveTools();

        setActiveTools(tools);
    }

    /**
     * enable controls the annotation button, and rec_enable controls the laser pointer, which also
     * needs recording to be unpaused. Unchecking a checked laser fires onCheckedChanged, so the
     * listener hears it switch off.
     */
    public void showPageAnnotationButtonEnabled(boolean enable, boolean rec_enable) {

        if (null != mBtnPageAnnotation) {
            if (null != mOnActionPanelEventListener) {
                if (mOnActionPanelEventListener.isWebNote()) {
                    mBtnPageAnnotation.setImageResource(R.drawable.note_edit);
                } else {
                    mBtnPageAnnotation.setImageResource(R.drawable.page_annotation);
                }
            }
            mBtnPageAnnotation.setVisibility(View.VISIBLE);
            mBtnPageAnnotation.setEnabled(enable);
        }
        if (null != mBtnLaserPoint) {
            mBtnLaserPoint.setVisibility(rec_enable && !isRecPause() ? VISIBLE : GONE);
            if (!rec_enable) {
                mBtnLaserPoint.setChecked(false);
            }
        }
    }

    public void showCancelButton() {
        if (annotationCancelButton != null) {
            annotationCancelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Panel state is read from the primary panel's visibility, so primaryPanel must exist.
     */
    public boolean isActionPanelShown() {
        return primaryPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Toolbar visibility follows isFullScreen. hide is only stored, and later keeps
     * switchToAnnotationTray and stopAnnotation from touching the toolbar.
     */
    protected void showTitlePanel(boolean hide, boolean isFullScreen) {
        if (null != pageToolbar) {
            pageToolbar.setVisibility(isFullScreen ? VISIBLE : GONE);
        }
        titlePanelHidden = hide;
    }

    /**
     * URL pages and show=true always show the panel. Otherwise nothing happens during annotation,
     * an open tool list collapses into the tray, and in all other cases the panel flips. Example:
     * with the primary panel visible and no tool list open, the panel hides.
     */
    protected void toggleActionPanelState(boolean show) {
        if (this.mOnActionPanelEventListener != null && this.mOnActionPanelEventListener.isUrlPage()) {
            onActionPanelShown();
            return;
        }
        if (show) {
            onActionPanelShown();
            return;
        }

        if (annotationStarted) {
            return;
        }
        boolean previousState = isActionPanelShown();
        if (tryShowAnnotationBar(false)) {
            return;
        }
        if (previousState) {
            onActionPanelHidden();
        } else {
            onActionPanelShown();
        }
    }

    protected void onActionPanelShown() {
        if (mMainToolbar != null) {
            // The main toolbar stays hidden while thumbnails show, during anonymous signing, or
            // when a subclass disallows it.
            if (shouldShowMainToolbar() && !thumbnailsShown && !AnnotationDataMgr.getInstance().isAnonymousSign()) {
                mMainToolbar.setVisibility(View.VISIBLE);
                onMainToolbarVisibilityChanged();
            } else {
                mMainToolbar.setVisibility(View.GONE);
                onMainToolbarVisibilityChanged();
            }
        }

        if (primaryPanel != null) {
            primaryPanel.setVisibility(View.VISIBLE);
        }

        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(isSignMode() ? GONE : VISIBLE);
            onMainToolbarVisibilityChanged();
        }

        // The second panel belongs to the annotation tray, so it shows only during a session.
        if (secondary2Panel != null) {
            secondary2Panel.setVisibility(annotationStarted ? VISIBLE : GONE);
        }

        if (secondaryPanel3 != null) {
            secondaryPanel3.setVisibility(View.VISIBLE);
        }

        if (thumbnailsPanel != null && thumbnailsShown) {
            thumbnailsPanel.setVisibility(View.VISIBLE);
        }

        // The recording indicator and the panel alternate: a shown panel hides the indicator and a
        // hidden panel shows it.
        if (mCallback != null && recStarted) {
            mCallback.showRecIndicator(false);
        }
    }

    protected void onActionPanelHidden() {
        // Cancels a pending idle toggle so the timer cannot reopen the hidden panel.
        mIdleHandler.removeMessages(MSG_ON_IDLE);
        if (mMainToolbar != null) {
            mMainToolbar.setVisibility(View.GONE);
            onMainToolbarVisibilityChanged();
        }

        if (thumbnailsPanel != null && thumbnailsShown) {
            thumbnailsPanel.setVisibility(View.GONE);
        }

        if (primaryPanel != null) {
            primaryPanel.setVisibility(View.GONE);
        }

        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(View.GONE);
            onMainToolbarVisibilityChanged();
        }

        if (secondary2Panel != null) {
            secondary2Panel.setVisibility(View.GONE);
        }

        if (secondaryPanel3 != null) {
            secondaryPanel3.setVisibility(View.GONE);
        }

        if (mCallback != null && recStarted) {
            mCallback.showRecIndicator(true);
        }
    }

    /**
     * Ignored after the user closed the alert during this recording, or when the layout has no
     * alert panel; otherwise shows the panel and replaces its text.
     */
    public void showRecordAlert(CharSequence alert) {
        if (!recordAlertEnabled) {
            return;
        }

        if (recordAlertPanel == null) {
            return;
        }

        if (recordAlertPanel.getVisibility() == View.GONE) {
            recordAlertPanel.setVisibility(View.VISIBLE);
        }

        if (recordAlertText != null) {
            recordAlertText.setText(alert);
        }
    }

    public Toolbar getToolbar() {
        return pageToolbar;
    }

    /**
     * toolID is a button view id for RadioGroup.check, not a ToolEntry id, and 0 skips the check.
     * Web notes hand over to onWebPageEditStarted and skip the tool bar. forceClick false skips
     * onAnnotationStarted.
     */
    public void annotationStartWithTool(final int toolID, final boolean forceClick) {
        if (toolID != 0) {
            annotationButtonGroup.check(toolID);
        }

        if (null != mOnActionPanelEventListener && mOnActionPanelEventListener.isWebNote()) {
            mOnActionPanelEventListener.onWebPageEditStarted();
            return;
        }

        if (mSecondaryPanel1 != null) {
            mSecondaryPanel1.setVisibility(View.GONE);
            onMainToolbarVisibilityChanged();
        }

        if (mOnActionPanelEventListener != null) {
            mOnActionPanelEventListener.onPageAnnotationClick();
        }

        // Starting fresh without a tool restores the most recent active tool, which also opens the
        // tray; showAnnotationBar then shows the tool list in its place.
        if (!annotationStarted && toolID == 0) {
            selectLastActiveTool();
        }
        showAnnotationBar();
        if (!forceClick) {
            return;
        }
        if (mOnActionPanelEventListener != null && null != annotationButtonGroup) {
            mOnActionPanelEventListener.onAnnotationStarted(annotationButtonGroup.getCheckedRadioButtonId());
        }
    }

    /**
     * Resets the recording flags and hides the alert, then re-arms the alert for the next
     * recording.
     */
    public void onRecStopped() {
        ApplicationDelegate.getInstance().setUserInteractionEnabled(false);
        recStarted = false;
        recPaused = false;
        if (recordAlertPanel != null) {
            recordAlertPanel.setVisibility(View.GONE);
        }
        recordAlertEnabled = true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        if (buttonView.getId() == R.id.page_detail_laser_point) {
            if (null != mOnActionPanelEventListener) {
                // Posted to a new Handler so the listener runs after the check change has finished
                // dispatching.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mOnActionPanelEventListener.onLaserPointerClick(buttonView, isChecked);
                    }
                });
            }
        }
    }

    /**
     * Clears the flag first so onActionPanelShown no longer shows the thumbnails panel.
     */
    protected void resetThumbnailListView() {
        thumbnailsShown = false;
        showThumbnailsView(false);
    }

    public boolean isRecStarted() {
        return recStarted;
    }

    /**
     * True only after the picture tool was restored automatically.
     */
    public boolean isLastActiveImage() {
        return lastActiveImage;
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String errorMsg) {

    }

    public boolean isViewOnly() {
        return viewOnly;
    }

    public void setViewOnly(boolean viewOnly) {
        this.viewOnly = viewOnly;
    }

    /**
     * The parameter shadows the field; the filtered list reaches the field through applyTools, and
     * filterTools may shorten the list passed in.
     */
    @Override
    public void setActiveTools(List<ToolEntry> activeTools) {
        activeTools = filterTools(activeTools);
        applyTools(activeTools);
    }

    public void setOnActionPanelEventListener(OnActionPanelListener onActionPanelListener) {
        this.mOnActionPanelEventListener = onActionPanelListener;
    }

    public void setCallback(ActionPanelCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Defaults apply while the matching chosen color or size is still zero, and
     * switchToAnnotationTray reads them when a session opens.
     */
    public void setDefaultPenColor(int color) {
        defaultPenColor = color;
    }

    public void setDefaultHighlightColor(int color) {
        defaultHighlightColor = color;
    }

    public void setDefaultArrowColor(int color) {
        defaultArrowColor = color;
    }

    public void setDefaultPenSize(int penSize) {
        this.defaultPenSize = penSize;
    }

    public void setDefaultHighlightSize(int highlightSize) {
        this.defaultHighlightSize = highlightSize;
    }

    public void setDefaultArrowSize(int arrowSize) {
        this.defaultArrowSize = arrowSize;
    }

    /**
     * Undo/redo enabling is driven from outside; the call is ignored when the layout has no
     * button.
     */
    public void setUndoEnabled(boolean enabled) {
        if (undoButton != null) {
            undoButton.setEnabled(enabled);
        }
    }

    public void setRedoEnabled(boolean enabled) {
        if (redoButton != null) {
            redoButton.setEnabled(enabled);
        }
    }

    public boolean isAnnotationStarted() {
        return annotationStarted;
    }

    /**
     * Cancels the idle toggle and shows the panel directly, bypassing the checks in
     * toggleActionPanelState.
     */
    protected void showActionPanel() {
        mIdleHandler.removeMessages(MSG_ON_IDLE);
        onActionPanelShown();
    }

    /**
     * setChanged must come first, because Observable.notifyObservers does nothing unless the
     * changed flag is set; each observer receives the value as a boxed Integer.
     */
    private static class ColorChangeNotifier extends Observable {
        public void notifyValueChanged(int value) {
            super.setChanged();
            super.notifyObservers(value);
        }
    }


    private void setPenColor(int color) {
        penColor = color;
    }

    private void setHighlightColor(int color) {
        highlightColor = color;
    }

    /**
     * The size setters notify the color buttons with the new size; the color setters notify no
     * one.
     */
    private void setArrowSize(int size) {
        arrowSize = size;
        toolObservable.notifyValueChanged(arrowSize);
    }

    private void setPenSize(int size) {
        penSize = size;
        toolObservable.notifyValueChanged(penSize);
    }

    private void setHighlightSize(int size) {
        highlightSize = size;
        toolObservable.notifyValueChanged(highlightSize);
    }

    public boolean isRecPause() {
        return recPaused;
    }

    public void onRecResumed() {
        recPaused = false;
    }

    public void onRecPaused() {
        recPaused = true;
    }

    /**
     * Selects the button mapped to the style and starts annotation without calling
     * onAnnotationStarted; a style absent from the map is ignored. Example: Ellipse finds the oval
     * button's id.
     */
    public void setShapeDrawTool(ShapeDrawStyle drawTool) {
        int pos = mAnnotationBtnIdShapeDrawStyleMap.indexOfValue(drawTool);
        if (pos != -1) {
            annotationStartWithTool(mAnnotationBtnIdShapeDrawStyleMap.keyAt(pos), false);
        }
    }

    void hidePageAnnotationButton() {
        if (null != mBtnPageAnnotation) {
            mBtnPageAnnotation.setVisibility(GONE);
        }
    }
}
