/*
 * A WebView-based HTML note editor that runs as an adaptive screen and returns its outcome to a
 * calling fragment. The static launchers pack the action, the starting HTML and optional folder,
 * binder or page into arguments, which onCreate unpacks. onResume loads the HTML into the WebView,
 * and EditorPageClient injects editor.js after each page load. Toolbar buttons send command names
 * to the page's mx_editor.execCommand, and the page answers through the HtmlEditor bridge with
 * active commands, keyboard requests and its serialized HTML. Saving is a round trip: updateModel
 * asks for the HTML, saveHtml stores it and judges dirtiness, and after Done a dirty note is
 * written to the cache directory and returned while an unchanged one closes as cancelled.
 */
package com.belrazo.binder.ui.webnote;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.SdkIntent;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.common.BrandingAlertDialog;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.FileNameCleaner;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import icepick.Icepick;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Node;
import org.parceler.Parcels;

import yuku.ambilwarna.AmbilWarnaDialog;

public class WEditorFragment extends MvpFragment<WEditorPresenter> implements WEditorView, View.OnClickListener {

    private static final String TAG = "WEditorFragment";
    /**
     * Action names stored as action_type in the launch arguments; saveWebDoc and finishWithResult
     * branch on them and copy them into the result Intent.
     */
    public static final String ACTION_CREATE_WEB_NOTE = "com.belrazo.action.CREATE_WEB_NOTE";
    public static final String ACTION_UPDATE_WEB_NOTE = "com.belrazo.action.UPDATE_WEB_NOTE";
    public static final String ACTION_CREATE_WEB_NOTE_FOR_LIVE_MEET =
            "com.belrazo.action.CREATE_WEB_NOTE_FOR_LIVE_MEET";
    public static final String ACTION_CREATE_WEB_NOTE_FOR_FLOW =
            "com.belrazo.action.CREATE_WEB_NOTE_FOR_FLOW";
    public static final String FRAGMENT_TAG = "WEditorFragment";
    /**
     * Extra key for the saved file's base name in the result Intent, e.g. Shopping for a file
     * Shopping.html.
     */
    public static final String ARG_FILE_NAME = "file_name";

    /**
     * Every id here must exist in fragment_we_editor, because onCreateView uses each findViewById
     * result without a null check.
     */
    private static final int[] BUTTON_IDS = new int[]{
            R.id.cw_btn_h1,
            R.id.cw_btn_h2,
            R.id.cw_btn_unordered_list,
            R.id.cw_btn_ordered_list,
            R.id.cw_btn_fg_color,
            R.id.cw_btn_bg_color,
            R.id.cw_btn_bold,
            R.id.cw_btn_italic,
            R.id.cw_btn_strike_through,
            R.id.cw_btn_underline,
            R.id.cw_btn_hr,
            R.id.cw_btn_left_align,
            R.id.cw_btn_center_align,
            R.id.cw_btn_right_align,
            R.id.cw_btn_full_align,
            R.id.cw_btn_indent,
            R.id.cw_btn_outdent,
            R.id.cw_btn_link
    };

    /**
     * Commands that updateToolbarState never highlights with the rounded background, even when the
     * page reports them active.
     */
    private static List<String> FORMAT_COMMANDS = Arrays.asList(
            "h1", "h2", "justifyLeft", "justifyCenter", "justifyRight", "justifyFull");

    private WEditorPresenter presenter;

    /**
     * Latest HTML known on the Java side: the launch argument at first, then whatever saveHtml
     * receives; getHtmlContent turns null into an empty string.
     */
    private String htmlContent;

    /**
     * flag: should we finish the activity when saving is done.
     */
    private boolean finishOnSave = false;
    /**
     * Set by updateModelSync and cleared by saveHtml or by an interrupt; the sync wait polls until
     * it is false.
     */
    private boolean savingModel = false;
    private MXWebView webView;

    /**
     * With a black multiplier, LightingColorFilter keeps none of the icon's own RGB and adds a
     * fixed color, so every icon is drawn in one flat tint; the second tint marks h1 and h2 as
     * disabled.
     */
    private LightingColorFilter normalColorFilter = new LightingColorFilter(0xff000000, 0x000d6fc7);
    private LightingColorFilter disabledColorFilter =
            new LightingColorFilter(0xff000000, 0x00888888);

    /**
     * buttonsById and commandsById get one entry per toolbar button in onCreateView;
     * buttonsByCommand is the reverse lookup used for highlighting and leaves out both list
     * buttons.
     */
    private Map<Integer, ImageButton> buttonsById = new HashMap<Integer, ImageButton>();
    private Map<Integer, String> commandsById = new HashMap<Integer, String>();
    private Map<String, ImageButton> buttonsByCommand = new HashMap<String, ImageButton>();

    /**
     * Id of the last toolbar button clicked; the color picker callback and updateKeyboard read it
     * to tell which color command ran.
     */
    private int activeButtonId;
    /**
     * Last colors chosen in the picker; 0 means none yet, and showColorPicker then starts from
     * white for highlight or black for text.
     */
    private int backColor;
    private int foreColor;

    /**
     * Resolved from the theme in onCreateView so updateToolbarState can reset each button to the
     * normal selectable background.
     */
    TypedValue selectableBackground;

    /**
     * Set by updateModel so the next setHtmlContent also reloads the WebView with the saved HTML;
     * updateModelSync leaves it alone.
     */
    private boolean reloadPending = false;
    /**
     * Once true it stays true until cleanup, because saveHtml only reevaluates while it is false.
     */
    public boolean isDirty = false;
    private BinderFolder folder;
    /**
     * Set when Done is tapped so showIME stops reopening the keyboard; cleared again only when
     * writing the file fails.
     */
    public boolean isDoneClick = false;

    /**
     * Editor type chosen from the more menu, 0 or 10 as set by updateEditorType; kept across
     * recreation in the saved state and passed to createWebFile.
     */
    int mEditorType = 0;

    /**
     * Created with the fragment, so its messages run on the thread that created the fragment;
     * saveWebDoc, reached from the page bridge, posts here. It acts only on the create action,
     * handing the saved path and name to the presenter with the current folder and editor type.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String action = bundle.getString("action_type");
            String path = bundle.getString("path");
            String fileName = bundle.getString("file_name");
            if (ACTION_CREATE_WEB_NOTE.equals(action)) {
                if (presenter != null) {
                    presenter.createWebFile(folder, path, fileName, 0, 0, null, mEditorType);
                }
            }
        }
    };

    private BinderPage page;

    /**
     * Create a Note through the Web Editor
     *
     * @param context        The Context
     * @param fromFrag       The original calling fragment, whose onActivityResult() callback
     *                       receives the result.
     * @param requestCode    The integer used to identify the calling request in the callback.
     * @param binderFolder   The BinderFolder (optional)
     * @param userBinder     The UserBinder (optional)
     */
    public static void createWebNote(Context context,
                                     Fragment fromFrag,
                                     int requestCode,
                                     BinderFolder binderFolder,
                                     UserBinder userBinder) {
        createWebNote(context, fromFrag, requestCode, binderFolder, userBinder,
                ACTION_CREATE_WEB_NOTE);
    }

    /**
     * Same as createWebNote but tagged with the flow action; saveWebDoc returns the file for it
     * without asking the presenter to create it.
     */
    public static void createWebNoteForFlow(Context context,
                                            Fragment fromFrag,
                                            int requestCode,
                                            BinderFolder binderFolder,
                                            UserBinder userBinder) {
        createWebNote(context, fromFrag, requestCode, binderFolder, userBinder,
                ACTION_CREATE_WEB_NOTE_FOR_FLOW);
    }

    /**
     * Same as createWebNote but tagged with the live meet action, which saveWebDoc likewise only
     * returns in the result Intent.
     */
    public static void createWebNoteForLiveMeet(Context context,
                                                Fragment fromFrag,
                                                int requestCode,
                                                BinderFolder binderFolder,
                                                UserBinder userBinder) {
        createWebNote(context, fromFrag, requestCode, binderFolder, userBinder,
                ACTION_CREATE_WEB_NOTE_FOR_LIVE_MEET);
    }

    /**
     * Builds the launch arguments from an empty body, the action and the optional folder and
     * binder wrapped as parcelable view objects, then opens the editor so the result reaches
     * fromFrag with requestCode.
     */
    private static void createWebNote(Context context,
                                      Fragment fromFrag,
                                      int requestCode,
                                      BinderFolder binderFolder,
                                      UserBinder userBinder,
                                      String action) {
        Bundle args = new Bundle();
        // An empty body makes onCreate start from an empty note, which buildFileName later names
        // from its first visible text.
        args.putString("action_content", "");
        args.putString("action_type", action);

        if (binderFolder != null) {
            BinderFolderVO binderFolderVO = new BinderFolderVO();
            binderFolderVO.copyFrom(binderFolder);
            args.putParcelable("BinderFolderVO", Parcels.wrap(binderFolderVO));
        }
        if (userBinder != null) {
            UserBinderVO vo = new UserBinderVO();
            vo.copyFrom(userBinder);
            args.putParcelable("UserBinderVO", Parcels.wrap(vo));
        }

        UIDevice.showAdaptiveUIForResult(context, fromFrag,
                requestCode, Navigator.getActivity(10), WEditorFragment.class.getName(), args);

    }

    /**
     * Opens an existing WEB Doc file for editing
     *
     * @param context     The Context
     * @param fromFrag    The original calling fragment, whose onActivityResult() callback
     *                    receives the result.
     * @param requestCode The integer used to identify the calling request in the callback.
     * @param fileName    The file name, shown as the note title
     * @param htmlContent The html content to edit
     * @param binderPage  The binder page.
     */
    public static void editWebNote(Context context,
                                   Fragment fromFrag,
                                   int requestCode,
                                   String fileName,
                                   String htmlContent,
                                   BinderPageVO binderPage) {
        // Nothing is opened for empty content, so the caller then gets no result callback at all.
        if (TextUtils.isEmpty(htmlContent))
            return;
        Bundle args = new Bundle();
        args.putString("action_type", ACTION_UPDATE_WEB_NOTE);
        // The title becomes the toolbar title and, through buildFileName, the saved file's name.
        args.putString("title", fileName);
        args.putString("action_content", htmlContent);
        if (binderPage != null)
            args.putParcelable("BinderPageVO", Parcels.wrap(binderPage));

        UIDevice.showAdaptiveUIForResult(context, fromFrag, requestCode,
                Navigator.getActivity(10), WEditorFragment.class.getName(), args);
    }

    /**
     * Needs the fragment to be attached, since the activity's fragment manager is used directly.
     */
    private void showLinkDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        WELinkDialogFragment linkDialog = WELinkDialogFragment.newInstance(this);
        linkDialog.show(ft, "link_edit_dialog");
    }

    /**
     * Forgets the folder and dirty state; a later Done with no new change then closes as
     * cancelled, and a create message would hand a null folder to createWebFile.
     */
    public synchronized void cleanup() {
        folder = null;
        isDirty = false;
    }

    /**
     * Closes without saving; for an update the original arguments still go back, with
     * RESULT_CANCELED.
     */
    public void discardChanges() {
        finishWithResult(null);
    }

    /**
     * Restores mEditorType first, then reads the arguments, which must be present here because
     * getArguments is dereferenced without a check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);

        // At this point reloadPending is false and there is no WebView yet, so the call only
        // stores the HTML.
        setHtmlContent(getArguments().getString("action_content", ""));

        BinderFolderVO binderFolderVO = Parcels.unwrap(getArguments()
                .getParcelable("BinderFolderVO"));
        if (binderFolderVO != null) {
            folder = binderFolderVO.toBinderFolder();
        }

        UserBinder userBinder = null;
        UserBinderVO userBinderVO = Parcels.unwrap(getArguments()
                .getParcelable("UserBinderVO"));
        if (userBinderVO != null) {
            userBinder = userBinderVO.toUserBinder();
        }
        // The page exists only when editing; the presenter is created before onCreateView, which
        // hands the view to it.
        page = loadBinderPage();
        presenter = new WEditorPresenterImpl();
        presenter.initialize(userBinder);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_we_editor, container, false);
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Force dark is turned off so the WebView shows the note with its own colors rather
            // than an automatic dark rendering.
            view.setForceDarkAllowed(false);
        }
        webView = view.findViewById(R.id.cw_wv_editor);

        ImageButton imageButton;
        // Each button gets the flat tint, a 40dp width converted to pixels (80 px at density 2),
        // this fragment as click listener, and the command name later sent to the page.
        for (int buttonId : BUTTON_IDS) {
            imageButton = view.findViewById(buttonId);
            imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageButton.setColorFilter(normalColorFilter);
            imageButton.getLayoutParams().width =
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            imageButton.requestLayout();
            imageButton.setOnClickListener(this);
            buttonsById.put(buttonId, imageButton);

            if (buttonId == R.id.cw_btn_h1) {
                commandsById.put(buttonId, "h1");
            } else if (buttonId == R.id.cw_btn_h2) {
                commandsById.put(buttonId, "h2");
            } else if (buttonId == R.id.cw_btn_unordered_list) {
                commandsById.put(buttonId, "insertUnorderedList");
            } else if (buttonId == R.id.cw_btn_ordered_list) {
                commandsById.put(buttonId, "insertOrderedList");
            } else if (buttonId == R.id.cw_btn_fg_color) {
                commandsById.put(buttonId, "foreColor");
            } else if (buttonId == R.id.cw_btn_bg_color) {
                commandsById.put(buttonId, "hiliteColor");
            } else if (buttonId == R.id.cw_btn_bold) {
                commandsById.put(buttonId, "bold");
            } else if (buttonId == R.id.cw_btn_italic) {
                commandsById.put(buttonId, "italic");
            } else if (buttonId == R.id.cw_btn_strike_through) {
                commandsById.put(buttonId, "strikeThrough");
            } else if (buttonId == R.id.cw_btn_underline) {
                commandsById.put(buttonId, "underline");
            } else if (buttonId == R.id.cw_btn_hr) {
                commandsById.put(buttonId, "insertHorizontalRule");
            } else if (buttonId == R.id.cw_btn_left_align) {
                commandsById.put(buttonId, "justifyLeft");
            } else if (buttonId == R.id.cw_btn_center_align) {
                commandsById.put(buttonId, "justifyCenter");
            } else if (buttonId == R.id.cw_btn_right_align) {
                commandsById.put(buttonId, "justifyRight");
            } else if (buttonId == R.id.cw_btn_full_align) {
                commandsById.put(buttonId, "justifyFull");
            } else if (buttonId == R.id.cw_btn_indent) {
                commandsById.put(buttonId, "indent");
            } else if (buttonId == R.id.cw_btn_outdent) {
                commandsById.put(buttonId, "outdent");
            } else if (buttonId == R.id.cw_btn_link) {
                // onClick never sends this name, since the link button opens the link dialog; the
                // entry serves the reverse lookup in updateToolbarState.
                commandsById.put(buttonId, "insertHtml");
            }
        }

        // Reverse map from command name to button without the two list buttons, so a reported list
        // command disables h1 and h2 but highlights no list button.
        for (Integer commandId : commandsById.keySet()) {
            if (commandId != R.id.cw_btn_ordered_list && commandId != R.id.cw_btn_unordered_list) {
                buttonsByCommand.put(commandsById.get(commandId), buttonsById.get(commandId));
            }
        }

        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the injected editor.js and for the HtmlEditor bridge to work.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLightTouchEnabled(true);

        // Exposes the bridge to the page as window.HtmlEditor, the name the save script in
        // updateModel calls.
        webView.addJavascriptInterface(new CWJavaScriptInterface(getActivity()), "HtmlEditor");

        webView.setWebViewClient(new EditorPageClient());

        selectableBackground = new TypedValue();
        getActivity()
                .getTheme()
                .resolveAttribute(
                        android.R.attr.selectableItemBackground, selectableBackground, true);

        // Runs last, when the WebView, button maps and settings are ready.
        presenter.onViewCreate(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard the editor may have opened on the WebView.
        AndroidUtils.hideSoftKeyboard(getActivity(), webView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_edit_note, menu);
        final MenuItem doneItem = menu.findItem(R.id.menu_item_done);
        TextView doneText = doneItem.getActionView().findViewById(R.id.tv_menu_branding_text);
        doneText.setText(R.string.Done);
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(doneItem);
            }
        });

        MenuItem moreItem = menu.findItem(R.id.menu_item_more);

        if (MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
            moreItem.setVisible(true);
            Drawable moreDrawable = getResources().getDrawable(R.drawable.ic_meet_more).mutate();
            moreDrawable.setColorFilter(
                    new LightingColorFilter(
                            0xff000000, getResources().getColor(R.color.mxGrey40)));
            moreItem.setIcon(moreDrawable);
        } else {
            moreItem.setVisible(false);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Done sets finishOnSave before asking the page for HTML, so the later saveHtml callback
        // saves and closes; returning true does not wait for that.
        if (id == R.id.menu_item_done) {
            finishOnSave = true;
            isDoneClick = true;
            updateModel();
            return true;
        }
        if (id == R.id.menu_item_more && getActivity() != null) {
            // The anchor is looked up in the activity because the more item's view lives in the
            // action bar, not in this fragment's layout.
            showMoreMenu(getActivity().findViewById(R.id.menu_item_more));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            Toolbar topToolBar = view.findViewById(R.id.toolbar_edit_note);
            activity.setSupportActionBar(topToolBar);
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                String title = getNoteTitle();
                actionBar.setTitle(TextUtils.isEmpty(title) ? getString(R.string.Note) : title);

                setHasOptionsMenu(true);
            }

            topToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        activeButtonId = v.getId();

        if (activeButtonId == R.id.cw_btn_fg_color) {
            showColorPicker();
        } else if (activeButtonId == R.id.cw_btn_bg_color) {
            showColorPicker();
        } else if (activeButtonId == R.id.cw_btn_link) {
            showLinkDialog();
            return;
        } else {
            String command = commandsById.get(activeButtonId);
            runJavascript("mx_editor.execCommand('" + command + "');");
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        updateModel();
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");

        webView.loadDataWithBaseURL(
                null, getHtmlContent(), "text/html; charset=UTF-8", "UTF-8", null);
        super.onResume();
    }

    public String getHtmlContent() {
        return htmlContent == null ? "" : htmlContent;
    }

    public void insertLink(String link, String title) {
        // An empty title shows the link text itself. Both parts are escaped, so a title A'B is
        // sent as A&#39;B.
        String command =
                "mx_editor.execCommand('insertHTML', '<a href=\""
                        + escapeLinkPart(link)
                        + "\">"
                        + escapeLinkPart(TextUtils.isEmpty(title) ? link : title)
                        + "</a>');";
        runJavascript(command);
    }

    /**
     * Escapes a value so it can be placed inside the HTML and the single-quoted script string
     */
    private static String escapeLinkPart(String value) {
        // String.valueOf turns null into the text null. htmlEncode turns quotes into entities, so
        // a quote in the value does not end the script's single-quoted string, and backslashes are
        // then doubled so the script does not read them as escapes, e.g. a\b is sent as a\\b.
        return TextUtils.htmlEncode(String.valueOf(value)).replace("\\", "\\\\");
    }

    public void updateModel() {
        // Asks the page to send its whole html element back through HtmlEditor.saveHtml; the HTML
        // arrives later through the bridge, and the evaluate callback here only logs.
        String script =
                "window.HtmlEditor.saveHtml('<html>' + document.getElementsByTagName('html')[0].innerHTML + '</html>');";
        // Set before the script runs so the coming saveHtml also reloads the WebView.
        reloadPending = true;
        runJavascriptWithCallback(
                script,
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        Log.d(TAG, "saveHtml done.");
                    }
                });
    }

    public void updateModelSync() {
        // Returns only after saveHtml has cleared savingModel or the sleep is interrupted,
        // checking every 50 ms; unlike updateModel it does not schedule a reload.
        savingModel = true;
        String script =
                "window.HtmlEditor.saveHtml('<html>' + document.getElementsByTagName('html')[0].innerHTML + '</html>');";
        runJavascriptWithCallback(script, null);

        while (savingModel) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                savingModel = false;
                Log.e(TAG, "updateModelSync", e);
            }
        }
    }

    private void runJavascript(String code) {
        runJavascriptWithCallback(code, null);
    }

    private void runJavascriptWithCallback(String code, ValueCallback<String> callback) {
        Log.d(TAG, "runJavascriptCode: {}", code);

        // On KitKat and later evaluateJavascript passes the script's result to the callback; older
        // versions run the script as a javascript: URL, where the callback is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(code, callback);
        } else {
            webView.loadUrl("javascript:" + code);
        }
    }

    private void updateToolbarState(String commands) {
        // Redraws the toolbar from the page's comma-separated active commands. Example:
        // "bold,insertUnorderedList" resets every background, disables and greys h1 and h2 because
        // a list is active, and highlights bold; the list name has no entry in buttonsByCommand.
        // It ends by broadcasting the last-active-time update.
        Log.d(TAG, commands);

        // An empty status gives one empty command, which matches no button.
        String[] commandList = commands.split(",");

        for (ImageButton imageButton : buttonsByCommand.values()) {
            imageButton.setBackgroundResource(selectableBackground.resourceId);
        }

        // h1 and h2 are re-enabled on every update so they come back once the cursor leaves a
        // list.
        buttonsById.get(R.id.cw_btn_h1).setEnabled(true);
        buttonsById.get(R.id.cw_btn_h2).setEnabled(true);
        buttonsById.get(R.id.cw_btn_h1).setColorFilter(normalColorFilter);
        buttonsById.get(R.id.cw_btn_h2).setColorFilter(normalColorFilter);

        for (String command : commandList) {
            if (command.equals(commandsById.get(R.id.cw_btn_ordered_list))
                    || command.equals(commandsById.get(R.id.cw_btn_unordered_list))) {
                buttonsById.get(R.id.cw_btn_h1).setEnabled(false);
                buttonsById.get(R.id.cw_btn_h2).setEnabled(false);
                buttonsById.get(R.id.cw_btn_h1).setColorFilter(disabledColorFilter);
                buttonsById.get(R.id.cw_btn_h2).setColorFilter(disabledColorFilter);
            }

            if (!FORMAT_COMMANDS.contains(command)) {
                ImageButton button = buttonsByCommand.get(command);
                if (button != null) {
                    button.setBackgroundResource(R.drawable.we_round_corner_bg);
                }
            }
        }

        Intent updateIntent = new Intent();
        updateIntent.setAction(SdkIntent.ACTION_UPDATE_LAST_ACTIVE_TIME);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(updateIntent);
    }

    /**
     * Removes the unnecessary content in HTML body
     *
     * @param html {@link String} the html in which the content will be removed
     * @return the html content after removing the unnecessary content in HTML body
     */
    private String stripEditableBody(String html) {
        // Only this exact tag text is replaced, so a body tag with other attributes or other
        // spacing is left unchanged.
        String bodyFilter = "<body contenteditable=\"true\">";
        return html.replace(bodyFilter, "<body>");
    }

    private void showColorPicker() {
        // Starts the picker from the last color used for that button, or white for highlight and
        // black for text when none was chosen.
        int color = 0;
        if (activeButtonId == R.id.cw_btn_bg_color) {
            color = backColor == 0 ? 0xffffffff : backColor;
        } else if (activeButtonId == R.id.cw_btn_fg_color) {
            color = foreColor == 0 ? 0xff000000 : foreColor;
        }

        AmbilWarnaDialog dialog =
                new AmbilWarnaDialog(
                        getActivity(),
                        color,
                        new AmbilWarnaDialog.OnAmbilWarnaListener() {
                            @Override
                            public void onOk(AmbilWarnaDialog dialog, int color) {
                                // Drops alpha and formats six hex digits, e.g. 0xFF336699 becomes
                                // #336699.
                                String command = String.format("#%06X", color & 0x00ffffff);

                                if (activeButtonId == R.id.cw_btn_fg_color) {
                                    foreColor = color;
                                    runJavascript(
                                            "mx_editor.execCommand('foreColor', '"
                                                    + command
                                                    + "');");
                                } else if (activeButtonId == R.id.cw_btn_bg_color) {
                                    backColor = color;
                                    runJavascript(
                                            "mx_editor.execCommand('hiliteColor', '"
                                                    + command
                                                    + "');");
                                }
                            }

                            @Override
                            public void onCancel(AmbilWarnaDialog dialog) {
                            }
                        });
        dialog.show();
    }

    /**
     * A WebViewClient implementation
     */
    static class EditorPageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Wait for the page to load then loads the editor js
            InputStream inputStream = null;
            BufferedReader bfReader = null;
            StringBuilder sb = new StringBuilder();
            String line;
            try {
                inputStream = view.getContext().getAssets().open("editor.js");
                bfReader = new BufferedReader(new InputStreamReader(inputStream));
                while ((line = bfReader.readLine()) != null) {
                    // Newlines are kept so a line comment in the script does not swallow the lines
                    // after it.
                    sb.append(line).append("\n");
                }
                view.loadUrl("javascript:" + sb.toString());
            } catch (IOException e) {
                Log.e(TAG, "Error when loading editor.js.", e);
                e.printStackTrace();
            } finally {
                try {
                    if (bfReader != null) {
                        bfReader.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "onPageFinished()", e);
                }
            }
            view.loadUrl("javascript:mx_editor.init();");
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            // Returning true keeps the WebView on the note: following a link in the content loads
            // nothing.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only the description is shown, as a short toast.
            Toast.makeText(view.getContext(), "Error: " + description, Toast.LENGTH_SHORT).show();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes mEditorType into the saved state so the chosen editor type survives recreation.
        Icepick.saveInstanceState(this, outState);
    }

    class CWJavaScriptInterface {
        private Context context;

        CWJavaScriptInterface(Context c) {
            context = c;
        }

        /**
         * Moves a collapsed cursor to the end of the text when it sits before the position the
         * page reports. Example: length 30, cursor 5, position 12 sets the selection to 30..30; a
         * cursor at 12 or later is left alone.
         */
        private void checkCursor(final int position) {
            if (webView == null
                    || webView.inputConnection == null
                    || webView.inputConnection.getEditable() == null) {
                return;
            }

            int contentLen = webView.inputConnection.getEditable().length();
            int cursorPos = Selection.getSelectionStart(webView.inputConnection.getEditable());

            // only adjust when nothing is selected
            if (cursorPos != Selection.getSelectionEnd(webView.inputConnection.getEditable())) {
                return;
            }

            if (cursorPos < position) {
                Log.d(WEditorFragment.TAG, "Adjust the position from {} to {}", cursorPos, contentLen);
                webView.inputConnection.setSelection(contentLen, contentLen);
            }
        }

        /**
         * For saving the html during edit, this method will be called in the editor JS
         *
         * @param html the html content to be saved
         */
        @JavascriptInterface
        public void saveHtml(final String html) {
            // Dirtiness is judged only while clean: both old and new text empty means clean;
            // otherwise an empty previous HTML or a body that no longer contains the previous HTML
            // without its marker means dirty. Since htmlContent is replaced on every call, each
            // check compares with the previous save, not the opened note.
            if (!isDirty && html != null) {
                final String contentHtml = stripEditableBody(html);
                final String htmlContent = removeWebDocMarker(getHtmlContent());
                final String textContent = extractPlainText(html);

                if (TextUtils.isEmpty(textContent) && TextUtils.isEmpty(extractPlainText(getHtmlContent()))) {
                    isDirty = false;
                } else if (htmlContent.isEmpty()) {
                    isDirty = true;
                } else if (!contentHtml.contains(htmlContent)) {
                    isDirty = true;
                }
            }

            Log.d(TAG, "set html: {}", html);
            // The HTML is stored whether or not it changed; after updateModel this also reloads
            // the view.
            setHtmlContent(html);

            // Releases a waiting updateModelSync.
            savingModel = false;

            // Done flow: a dirty note is written and returned, while an unchanged one closes as
            // cancelled, with the original arguments for an update.
            if (finishOnSave) {
                if (isDirty) {
                    saveWebDoc();
                } else {
                    finishWithResult(null);
                }
            }
        }

        @JavascriptInterface
        public void showIME(final boolean show) {
            // Page calls can still arrive after the fragment is removed, when getActivity is null.
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            activity
                    .runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // After Done the keyboard is no longer reopened while the
                                    // editor closes.
                                    if (!isDoneClick) {
                                        updateKeyboard(show);
                                    }
                                }
                            });
        }

        @JavascriptInterface
        public void updateButtonStatus(final String status, final int position) {
            final Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            activity
                    .runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // Runs on the UI thread because it changes button views;
                                    // checkCursor is used only before KitKat.
                                    updateToolbarState(status);

                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                        checkCursor(position);
                                    }
                                }
                            });
        }
    }

    @Override
    public void showEditorTypeError() {
        // Retry resends mEditorType, which updateEditorType already set to the choice that failed.
        AlertDialog.Builder builder = new BrandingAlertDialog.Builder(getContext());
        builder.setTitle(R.string.Something_went_wrong)
                .setMessage(R.string.We_re_not_sure_what_happened_but_retrying_may_solve_the_issue);
        builder.setNegativeButton(R.string.Dismiss, null)
                .setPositiveButton(
                        R.string.Retry,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateEditorType(mEditorType);
                            }
                        })
                .show();
    }

    @Override
    public void showUploadFileErrorDialog(int errorCode, String errorMessage) {
        if (getContext() != null) {
            AndroidUtils.showUploadFileErrorDialog(getContext(), errorCode, errorMessage);
        }
    }

    /**
     * Stores the HTML and, only when updateModel set reloadPending, reloads the WebView once
     * through the handler. The flag is cleared even when the view is hidden or gone, so that
     * reload is skipped rather than deferred.
     */
    private void setHtmlContent(final String html) {
        this.htmlContent = html;
        if (reloadPending) {
            reloadPending = false;
            if (webView != null && webView.isShown()) {
                messageHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (webView != null) {
                                    webView.loadDataWithBaseURL(
                                            null,
                                            getHtmlContent(),
                                            "text/html; charset=UTF-8",
                                            "UTF-8",
                                            null);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Uses the title argument, adding .html unless it already ends so in any letter case;
     * otherwise the first body child with visible text, trimmed, cut to 50 characters and cleaned;
     * otherwise Note followed by 14 digits of local time from year to second.
     */
    private String buildFileName(String html) {
        String noteTitle = getNoteTitle();
        if (!TextUtils.isEmpty(noteTitle)) {
            if (noteTitle.toLowerCase().endsWith(".html")) {
                return noteTitle;
            } else {
                return noteTitle + ".html";
            }
        }

        List<Node> children = Jsoup.parse(html).body().childNodes();
        for (Node node : children) {
            if (!TextUtils.isEmpty(node.toString())) {
                String text = extractPlainText(node.toString());
                if (text == null || TextUtils.isEmpty(text.trim())) {
                    continue;
                }

                text = text.trim();

                // An 80-character first paragraph keeps only its first 50 characters before
                // cleaning.
                if (text.length() > 50) {
                    text = text.substring(0, 50);
                }

                return FileNameCleaner.cleanFileName(text) + ".html";
            }
        }

        String baseName = "Note";
        baseName += new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());

        return baseName + ".html";
    }

    /**
     * Jsoup's text() gives the visible text with whitespace collapsed, so markup without text such
     * as <p></p> yields an empty string.
     */
    private String extractPlainText(String html) {

        return Jsoup.parse(html).text();
    }

    private void saveWebDoc() {
        // Cleared first so a later saveHtml does not write again. The file goes in the app cache
        // directory, and an existing file with the same name is overwritten.
        finishOnSave = false;

        File output =
                new File(
                        ApplicationDelegate.getContext().getCacheDir(),
                        buildFileName(getHtmlContent()));

        FileOutputStream writer = null;
        boolean written = false;
        try {
            writer = new FileOutputStream(output);
            // The marker is added after the editable body attribute is stripped, so the stored
            // file starts with the marker and a plain body tag.
            writer.write(addWebDocMarker(stripEditableBody(getHtmlContent())).getBytes());
            written = true;
        } catch (IOException e) {
            Log.e(TAG, "Error when saveWebDoc", e);
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Error when saveWebDoc - finally", e);
            }

            // A note that could not be written is neither handed on nor returned: the editor stays
            // open with it and says so, and Done may be tapped again.
            if (!written) {
                // Clearing isDoneClick lets showIME reopen the keyboard, since the editor stays
                // open.
                isDoneClick = false;
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Unable_to_access_files);
                    }
                });
                return;
            }

            Intent data = new Intent();

            String action = getActionType();
            // An update returns the original arguments; a create also hands the file to the
            // presenter through messageHandler; the flow and live meet actions get only the common
            // extras.
            if (ACTION_UPDATE_WEB_NOTE.equals(action)) {
                // for update, return the input.
                data.putExtras(super.getArguments());
            } else if (ACTION_CREATE_WEB_NOTE.equals(action)) {
                Bundle bundle = new Bundle();
                bundle.putString("path", output.getAbsolutePath());
                bundle.putString("file_name", FilenameUtils.getBaseName(output.getName()));
                bundle.putString("action_type", action);
                Message message = new Message();
                message.setData(bundle);
                messageHandler.sendMessage(message);
            }

            if (!TextUtils.isEmpty(action)) {
                data.setAction(action);
            }
            // On N and later the read and write grant flags go with the Uri set below so the
            // receiver can open the file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                data.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            data.setData(FileUriParser.fileToUri(this.getActivity(), output));
            data.putExtra(ARG_FILE_NAME, FilenameUtils.getBaseName(output.getName()));
            finishWithResult(data);
        }
    }

    private BinderPage loadBinderPage() {
        // Only editWebNote passes BinderPageVO, so for new notes this returns null and the editor
        // type lives only in mEditorType.
        if (getArguments() == null) {
            return null;
        }

        BinderPageVO binderPageVO =
                (BinderPageVO) Parcels.unwrap(getArguments().getParcelable("BinderPageVO"));
        if (binderPageVO != null) {
            return binderPageVO.toBinderPage();
        } else {
            return null;
        }
    }

    private void updateKeyboard(boolean show) {
        // Showing always reopens the keyboard; a hide request is overridden before KitKat, and on
        // KitKat and later only right after a color button was used.
        if (show) {
            showKeyboardDelayed();
        } else {
            // on KitKat and later, bring the keyboard back only after using a color button
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (activeButtonId == R.id.cw_btn_fg_color
                        || activeButtonId == R.id.cw_btn_bg_color) {
                    showKeyboardDelayed();
                }
            } else {
                showKeyboardDelayed();
            }
        }
    }

    private void showKeyboardDelayed() {
        // The WebView takes focus now and the keyboard opens 200 ms later, after that focus
        // request has been handled.
        webView.requestFocusFromTouch();
        webView.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        AndroidUtils.showSoftKeyboard(getActivity(), webView);
                    }
                },
                200);
    }

    private void showMoreMenu(View anchor) {
        // Popup of the two editability choices: id 10 sets editor type 0 and id 20 sets type 10,
        // as EditableByAdapter uses each item's value as its id. The height leaves room for one
        // extra row, which the title header added after show takes.
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (id == 10) {
                    updateEditorType(0);
                } else if (id == 20) {
                    updateEditorType(10);
                }
                popup.dismiss();
            }
        });

        popup.setAnchorView(anchor);

        EditableByAdapter adapter = new EditableByAdapter(getContext());
        popup.setAdapter(adapter);
        popup.setHeight(adapter.getMaxItemHeight() * (adapter.getCount() + 1));
        popup.setContentWidth(adapter.getMaxItemWidth());
        popup.setHorizontalOffset(UIDevice.dip2px(getContext(), 8f));
        popup.setVerticalOffset(UIDevice.dip2px(getContext(), -8f));
        popup.setModal(true);
        popup.show();
        ListView listView = popup.getListView();
        View header = View.inflate(getContext(), R.layout.menu_title_editable_by, null);
        // The header is not selectable, and since ids come from the item values, it does not shift
        // which choice a tap selects.
        listView.addHeaderView(header, null, false);
    }

    private void updateEditorType(int type) {
        // The type is always stored for the create path; an existing page is also updated through
        // the presenter.
        Log.d(TAG, "updateEditorType: type={}", type);
        mEditorType = type;
        if (page != null) {
            Log.d(TAG, "updateEditorType: update existing page");
            presenter.updateEditorType(page, type);
        }
    }

    /**
     * Items are the values 10 and 20, used as item ids and to pick each row's label and check
     * mark.
     */
    private class EditableByAdapter extends ArrayAdapter<Integer> {
        EditableByAdapter(Context context) {
            super(
                    context,
                    R.layout.menu_item_editable_by,
                    android.R.id.text1,
                    new Integer[]{10, 20});
        }

        /**
         * Measures every row unconstrained in a throwaway parent and returns the tallest, reusing
         * the row view while the view type stays the same; showMoreMenu multiplies it by the count
         * plus one.
         */
        int getMaxItemHeight() {
            FrameLayout parent = new FrameLayout(getContext());
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int lastViewType = 0;
            View convertView = null;
            int maxHeight = 0;
            for (int i = 0; i < getCount(); i++) {
                int viewType = super.getItemViewType(i);
                if (viewType != lastViewType) {
                    convertView = null;
                    lastViewType = viewType;
                }
                convertView = super.getView(i, convertView, parent);
                convertView.measure(widthMeasureSpec, heightMeasureSpec);
                int measuredHeight = convertView.getMeasuredHeight();
                if (measuredHeight > maxHeight) {
                    maxHeight = measuredHeight;
                }
            }

            return maxHeight;
        }

        /**
         * Same measurement as getMaxItemHeight, keeping the widest row for the popup's content
         * width.
         */
        int getMaxItemWidth() {
            FrameLayout parent = new FrameLayout(getContext());
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int lastViewType = 0;
            View convertView = null;
            int maxWidth = 0;
            for (int i = 0; i < getCount(); i++) {
                int viewType = super.getItemViewType(i);
                if (viewType != lastViewType) {
                    convertView = null;
                    lastViewType = viewType;
                }
                convertView = super.getView(i, convertView, parent);
                convertView.measure(widthMeasureSpec, heightMeasureSpec);
                int measuredWidth = convertView.getMeasuredWidth();
                if (measuredWidth > maxWidth) {
                    maxWidth = measuredWidth;
                }
            }

            return maxWidth;
        }

        @Override
        public long getItemId(int position) {
            // Unboxes the item value, so the id of position 0 is 10 and of position 1 is 20.
            return getItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The check marks the row for the current type, taken from the page when editing and
            // from mEditorType otherwise: type 0 checks row 10, type 10 checks row 20. Any other
            // type leaves the check as the reused view had it.
            long id = getItemId(position);
            convertView = super.getView(position, convertView, parent);

            TextView title = (TextView) convertView.findViewById(android.R.id.text1);
            ImageView check = (ImageView) convertView.findViewById(android.R.id.icon1);

            // Set icon depends on page.getEditorType()
            if (page != null) {
                if (page.getEditorType() == 0) {
                    check.setVisibility(id == 10 ? View.VISIBLE : View.GONE);
                } else if (page.getEditorType() == 10) {
                    check.setVisibility(id == 20 ? View.VISIBLE : View.GONE);
                }
            } else {
                if (mEditorType == 0) {
                    check.setVisibility(id == 10 ? View.VISIBLE : View.GONE);
                } else if (mEditorType == 10) {
                    check.setVisibility(id == 20 ? View.VISIBLE : View.GONE);
                }
            }

            if (id == 10) {
                title.setText(R.string.Editable_by_All);
            } else if (id == 20) {
                title.setText(R.string.Editable_by_Internal_Only);
            }

            return convertView;
        }
    }

    private String addWebDocMarker(String html) {
        // The marker is added only when absent anywhere in the text, so repeated saves keep one
        // copy; removeWebDocMarker strips every copy before saveHtml compares content.
        if (html.indexOf("<!--WEBDOCFORMOXTRA-->") == -1) {
            return "<!--WEBDOCFORMOXTRA-->" + html;
        }

        return html;
    }

    private String removeWebDocMarker(String html) {
        return html.replace("<!--WEBDOCFORMOXTRA-->", "");
    }

    private String getActionType() {
        // Null without arguments, which makes every action comparison false.
        if (super.getArguments() == null) {
            return null;
        } else {
            return super.getArguments().getString("action_type");
        }
    }

    private String getNoteTitle() {
        // Only editWebNote sets a title, so a new note has none and is named from its content.
        if (super.getArguments() == null) {
            return null;
        } else {
            return super.getArguments().getString("title");
        }
    }

    private void finishWithResult(Intent data) {
        // A non-null Intent ends the editor with RESULT_OK. Otherwise it ends with
        // RESULT_CANCELED, carrying the original arguments under ACTION_UPDATE_WEB_NOTE for an
        // update and no Intent for any other action.
        if (data != null) {
            UIDevice.destroyAdaptiveUIForResult(this.getActivity(), Activity.RESULT_OK, data);
        } else {
            Intent mIntent = null;
            if (ACTION_UPDATE_WEB_NOTE.equals(getActionType())) {
                mIntent = new Intent();
                mIntent.setAction(ACTION_UPDATE_WEB_NOTE);
                // put the original arguments
                mIntent.putExtras(super.getArguments());
            }

            UIDevice.destroyAdaptiveUIForResult(this.getActivity(), Activity.RESULT_CANCELED, mIntent);
        }
    }
}
