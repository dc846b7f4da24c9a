/*
 * Holds, in one instance shared across the process, the current annotation and signing settings
 * that editor code reads and writes: the selected tool, stroke and highlight values, text font,
 * sign stage, signee lookups, and field labels and paths. Callers reach it only through
 * getInstance, and the private constructor applies reset's defaults once. reset restores only the
 * drawing and text defaults, leaving signing state, paths, labels, scale and density as they were.
 * The two signing maps stay null until resetSignStatus runs, so it must be called before signees
 * or local sign status are recorded, or those writes are dropped.
 */
package com.belrazo.binder.ui.annotation.model;

import android.content.res.Resources;
import android.graphics.RectF;

import com.am.svg.SvgElement;
import com.belrazo.binder.model.entity.UserObject;

import java.util.HashMap;
import java.util.Map;

public class AnnotationDataMgr {
    /**
     * Starts as None, so isActive is false until a tool is chosen; reset puts it back to None.
     */
    private ShapeDrawStyle currentlySelectedTool = ShapeDrawStyle.None;
    private int currentlySelectedColor;
    private int strokeWidth;
    /**
     * The stroke-width setters overwrite this value, so it matches strokeWidth until
     * setHighlightWeight is called on its own, as reset does.
     */
    private int highlightWeight;
    /**
     * The selected-color setters overwrite this value, so it follows currentlySelectedColor until
     * setHighlightColor is called after them.
     */
    private int highlightColor;
    private SvgElement currentElement;
    private RectF drawableRectF;
    /**
     * Defaults to 1.0f and, like density, is not touched by reset.
     */
    private float scale = 1.0f;
    private Resources resources;
    private boolean editing = false;

    /**
     * Keyed by user id; both this map and localSignStatusMap are null until resetSignStatus
     * creates them.
     */
    private Map<String, UserObject> signeeMap;
    private Map<String, Boolean> localSignStatusMap;
    private UserObject currentSignee;

    /* annotation text */
    private int fontColor;
    private int fontSize;
    private String fontFamily;

    /**
     * Stays 0 until setDensity is called.
     */
    private float density;
    private boolean declined;

    private String anonymousTmpSvgPath;
    private boolean anonymousSign;
    private String checkEmptyPath;
    private String checkCheckedPath;

    private String mySignaturePath;
    private String myInitialPath;
    private String labelSignature;
    private String labelInitials;
    private String labelDate;
    private String labelText;
    private String labelCheckbox;
    private float labelFontSize;
    /**
     * Holds one of the SignStage values, starting at NONE (0); reset does not clear it.
     */
    private int signStage = 0;
    private String assigneeEmail;
    private UserObject assignee;
    private int fieldColor;
    private int fieldHandlerColor;

    private String initialsText;

    private AnnotationDataMgr() {
        reset();
    }

    /**
     * Returns the same object on every call, built once when the class is initialised.
     */
    public static AnnotationDataMgr getInstance() {
        return instance;
    }

    public static final String DEFAULTANNOTATION_TEXTFONTNAME = "SANS_SERIF";
    public static final int    DEFAULTANNOTATION_TEXTFONTSIZE = 19;
    public static final int    DEFAULTANNOTATION_POINTSSIZE = 4;
    public static final int    DEFAULTANNOTATION_HIGHLIGHTSIZE = 9;
    public static final float  TEXT_SIZE_HEIGHT_PERCENT = 0.75f;
    public static final int    DEFAULT_DS_ANNOTATION_COLOR = 0xffffff00;
    public static final int    DEFAULT_DS_ANNOTATION_ARROW_SIZE = 1;

    public static final int[] COLORS = {
        0xff202020, // Dark Gray
        0xff333366,
        0xffff0000, // Red
        0xff0066de,
        0xffff9900,
        0xff00cc00,
        0xffffff00,
    };

    /**
     * Created after COLORS, which the constructor's reset reads: static fields initialise in
     * order.
     */
    private static AnnotationDataMgr instance = new AnnotationDataMgr();

    /**
     * Plain int codes for signStage, so nothing stops other ints from being stored.
     */
    public static interface SignStage {
        // no sign status
        int NONE = 0;
        // assign field status
        int ASSIGN_FIELD = 1;
        // sign status
        int SIGN = 2;
        // preview sign status
        int PREVIEW_SIGN = 3;
        // sign now
        int SIGN_NOW = 4;
    }

    /**
     * True only for the four outline tools ArrowLine, Line, Rect and Ellipse; None and every other
     * style give false.
     */
    public boolean isArrowGroupSelected() {
        return  currentlySelectedTool == ShapeDrawStyle.ArrowLine ||
                currentlySelectedTool == ShapeDrawStyle.Line ||
                currentlySelectedTool == ShapeDrawStyle.Rect ||
                currentlySelectedTool == ShapeDrawStyle.Ellipse;
    }

    /**
     * Order matters because setStrokeWidth and setCurrentlySelectedColor also write the highlight
     * weight and color, so the highlight setters must come after them. Traced: stroke 4 sets
     * highlight weight 4, color COLORS[3] sets highlight color COLORS[3], then highlight color
     * becomes COLORS[2] and weight 9. Text is reset to SANS_SERIF, size 19, in COLORS[6].
     */
    public void reset() {
        setStrokeWidth(DEFAULTANNOTATION_POINTSSIZE);
        setCurrentlySelectedTool(ShapeDrawStyle.None);
        setCurrentlySelectedColor(COLORS[3]);
        // Default Highlight
        setHighlightColor(COLORS[2]);
        setHighlightWeight(DEFAULTANNOTATION_HIGHLIGHTSIZE);
        // Default
        setFontFamily(DEFAULTANNOTATION_TEXTFONTNAME);
        setFontSize(DEFAULTANNOTATION_TEXTFONTSIZE);
        setFontColor(COLORS[6]);
        editing = false;
    }

    /**
     * On the first call this creates both maps, and on later calls it clears them in place. After
     * it returns, every signee and local status is gone.
     */
    public void resetSignStatus() {
        // reset sign status map
        if (localSignStatusMap == null) {
            localSignStatusMap = new HashMap<>();
        } else {
            localSignStatusMap.clear();
        }
        // reset signee map
        if (signeeMap == null) {
            signeeMap = new HashMap<>();
        } else {
            signeeMap.clear();
        }
    }

    public ShapeDrawStyle getCurrentlySelectedTool() {
        return currentlySelectedTool;
    }

    public void setCurrentlySelectedTool(ShapeDrawStyle tool) {
        this.currentlySelectedTool = tool;
    }

    /**
     * Also overwrites the highlight color, so a different highlight color must be set after this
     * call to take effect.
     */
    public void setCurrentlySelectedColor(int color, boolean isDefaultAnnotationColor) {
        setHighlightColor(color);
        this.currentlySelectedColor = color;
    }

    /**
     * Same two writes as the overload above, so a highlight color set before this call is lost.
     */
    public void setCurrentlySelectedColor( int color) {
        setHighlightColor(color);
        this.currentlySelectedColor = color;
    }

    public int getCurrentlySelectedColor() {
        return currentlySelectedColor;
    }

    /**
     * Also overwrites the highlight weight, so a separate highlight weight must be set after this
     * call.
     */
    public void setStrokeWidth(int strokeWidth, boolean isDefaultAnnotationWidth) {
        setHighlightWeight(strokeWidth);
        this.strokeWidth = strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        setHighlightWeight(strokeWidth);
        this.strokeWidth = strokeWidth;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }


    /**
     * Only None makes this false; any other tool counts as active.
     */
    public boolean isActive() {
        return currentlySelectedTool != ShapeDrawStyle.None;
    }

    public void setCurrentElement(SvgElement currentElement) {
        this.currentElement = currentElement;
    }

    public SvgElement getCurrentElement() {
        return currentElement;
    }

    public void setDrawableRectF(RectF rectF) {
        this.drawableRectF = rectF;
    }

    public RectF getDrawableRectF() {
        return drawableRectF;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public void setFontColor(int fontColor) {
        this.fontColor = fontColor;
    }

    public int getFontColor() {
        return fontColor;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setResources(Resources resources) {
        this.resources = resources;
    }

    public Resources getResources() {
        return resources;
    }

    /**
     * @return the scale
     */
    public float getScale() {
        return scale;
    }

    /**
     * @param scale
     *            the scale to set
     */
    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getHighlightColor() {
        return highlightColor;
    }

    public void setHighlightColor(int highlightColor) {
        this.highlightColor = highlightColor;
    }

    public int getHighlightWeight() {
        return highlightWeight;
    }

    public void setHighlightWeight(int highlightWeight) {
        this.highlightWeight = highlightWeight;
    }

    public void setCurrentSignee(UserObject user) {
        this.currentSignee = user;
    }

    public UserObject getCurrentSignee() {
        return currentSignee;
    }

    /**
     * The first write wins: an id already present keeps its user. Calls made before
     * resetSignStatus are ignored.
     */
    public void setSignee(String userId ,UserObject user) {
        if (signeeMap != null && !signeeMap.containsKey(userId)) {
            signeeMap.put(userId , user);
        }
    }

    /**
     * Returns null for an unknown id, for an id stored with a null user, and before
     * resetSignStatus has created the map.
     */
    public UserObject getSignee(String userId) {
        if (signeeMap != null && signeeMap.containsKey(userId)) {
            return signeeMap.get(userId);
        }
        return null;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public float getDensity() {
        return this.density;
    }

    public void setDeclined(boolean isDeclined) {
        declined = isDeclined;
    }

    public boolean isDeclined() {
        return declined;
    }

    public void setAnonymousTmpSvgPath(String svgPath) {
        anonymousTmpSvgPath = svgPath;
    }

    public String getAnonymousTmpSvgPath() {
        return anonymousTmpSvgPath;
    }

    /**
     * Unlike setSignee, a later call replaces the earlier status. Before resetSignStatus the call
     * is dropped.
     */
    public void setLocalSignStatus(String userId, boolean status){
        if (localSignStatusMap != null) {
            localSignStatusMap.put(userId, status);
        }
    }

    /**
     * Gives false for an unknown id or a missing map. Stored values come from a primitive boolean,
     * so unboxing here never meets null.
     */
    public boolean isLocalSignStatus(String userId){
        if (localSignStatusMap != null && localSignStatusMap.containsKey(userId)) {
            return localSignStatusMap.get(userId);
        }
        return  false;
    }

    public boolean isAnonymousSign(){
        return anonymousSign;
    }

    public void setAnonymousSign(boolean signNow) {
        this.anonymousSign = signNow;
    }

    public void setCheckEmptyPath(String path) {
        this.checkEmptyPath = path;
    }

    public String getCheckEmptyPath() {
        return this.checkEmptyPath;
    }

    public void setCheckCheckedPath(String path){
        this.checkCheckedPath = path;
    }
    public String getCheckCheckedPath(){
        return this.checkCheckedPath;
    }

    public void setMySignaturePath(String path) {
        this.mySignaturePath = path;
    }

    public String getMySignaturePath() {
        return this.mySignaturePath;
    }

    public void setMyInitialPath(String path) {
        this.myInitialPath = path;
    }

    public String getMyInitialPath() {
        return this.myInitialPath;
    }

    public void setLabelSignature(String label) {
        this.labelSignature = label;
    }

    public String getLabelSignature() {
        return this.labelSignature;
    }

    public void setLabelInitials(String label) {
        this.labelInitials = label;
    }

    public String getLabelInitials() {
        return this.labelInitials;
    }

    public void setLabelDate(String label) {
        this.labelDate = label;
    }

    public String getLabelDate() {
        return this.labelDate;
    }

    public void setLabelText(String label) {
        this.labelText = label;
    }

    public String getLabelText() {
        return this.labelText;
    }

    /**
     * The value is not checked against SignStage, so callers must pass one of its codes.
     */
    public void setSignStage(int signStage) {
        this.signStage = signStage;
    }

    public int getSignStage() {
        return this.signStage;
    }

    public void setLabelCheckbox(String label) {
        this.labelCheckbox = label;
    }

    public String getLabelCheckbox() {
        return this.labelCheckbox;
    }

    public void setLabelFontSize(float size) {
        this.labelFontSize = size;
    }

    public float getLabelFontSize() {
        return this.labelFontSize;
    }

    public String getAssigneeEmail() {
        return assigneeEmail;
    }

    public void setAssigneeEmail(String assigneeEmail) {
        this.assigneeEmail = assigneeEmail;
    }

    public UserObject getAssignee() {
        return assignee;
    }

    public void setAssignee(UserObject assignee) {
        this.assignee = assignee;
    }

    public int getFieldColor() {
        return fieldColor;
    }

    public void setFieldColor(int fieldColor) {
        this.fieldColor = fieldColor;
    }

    public int getFieldHandlerColor() {
        return fieldHandlerColor;
    }

    public void setFieldHandlerColor(int fieldHandlerColor) {
        this.fieldHandlerColor = fieldHandlerColor;
    }

    public String getInitialsText() {
        return initialsText;
    }

    public void setInitialsText(String initialsText) {
        this.initialsText = initialsText;
    }
}
