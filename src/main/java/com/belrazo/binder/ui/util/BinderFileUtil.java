/*
 * Decides which file actions the current user may take, derives display names, types and icons for
 * binder entries, and suggests non-colliding file names. The permission checks combine the file's
 * creator, the current user's profile from MyProfileInteractorImpl, the ACLManager from
 * MEPCoreManager and MXUIFeatureConfig; canDeleteFile requires both the ownership rule and the
 * per-page-type creation rule. Name and type lookups fall back step by step from the file's own
 * name or extension to its first page. Duplicate-name handling is built on getNextName, which the
 * list-based helpers feed.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.util.CollectionUtil;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.share.PageFeedShareHelper;
import com.belrazo.core.ACLManager;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Binder file relative utility
 */
public class BinderFileUtil {


    /**
     * Status 20 allows the check only for a binder admin, and only while someone other than the
     * current user is the pending signee; a null current signee gives false. Statuses 0, 30 and 40
     * always allow it, and any other status denies it.
     */
    public static boolean canCheckActivities(SignatureFile signatureFile, boolean isBinderAdmin) {
        switch (signatureFile.getSignStatus()) {
            case 20:
                BinderSignee currentSignee = signatureFile.getCurrentSignee();
                return currentSignee != null && !currentSignee.getActor().isMyself() && isBinderAdmin;

            case 0:
            case 30:
            case 40:
                return true;

            default:
                return false;
        }
    }

    /**
     * A file must pass the ownership rule and the creation rule for its page type; a null file
     * gives false.
     */
    public static boolean canDeleteFile(BinderFile f) {
        if (f == null) {
            return false;
        }
        return isOwnedOrInternalUser(f) && canCreateFile(f);
    }

    /**
     * Download and share of the signed PDF and the certificate share the same rule: the file is
     * finished and the matching converted resource exists.
     */
    public static boolean canDownloadSignature(SignatureFile f) {
        return f.isFinished() && f.getConvertedPdf() != null;
    }

    public static boolean canDownloadCOC(SignatureFile f) {
        return f.isFinished() && f.getConvertedCOC() != null;
    }

    public static boolean canShareSignature(SignatureFile f) {
        return f.isFinished() && f.getConvertedPdf() != null;
    }

    public static boolean canShareCOC(SignatureFile f) {
        return f.isFinished() && f.getConvertedCOC() != null;
    }

    /**
     * SignatureFile is passed to isCreatedByMe, which takes a BinderFile, so only the creator may
     * delete or rename, and only before the file is finished.
     */
    public static boolean canDeleteSignature(SignatureFile f) {
        return isCreatedByMe(f) && !f.isFinished();
    }

    public static boolean canRenameSignature(SignatureFile f) {
        return isCreatedByMe(f) && !f.isFinished();
    }

    /**
     * Strips the extension from the resolved display name, for example "Report.pdf" gives
     * "Report"; an empty or unresolved name gives "".
     */
    public static String getFileBaseName(EntityBase fpbase) {
        String filename = getFileName(fpbase);
        if (!TextUtils.isEmpty(filename)) {
            return FilenameUtils.getBaseName(filename);
        }
        return "";
    }

    /**
     * Throws on a null file because the call on f comes first; the resource overload below handles
     * a null resource.
     */
    public static boolean isVCFFile(BinderFile f) {
        return isVCFFile(f.getOriginalResource());
    }

    public static boolean isVCFFile(BinderResource resource) {
        if (resource != null) {
            return isVcfFileName(resource.getOriginalName());
        }
        return false;
    }

    private static boolean isOwnedOrInternalUser(BinderFile f) {
        if (null == f) {
            return false;
        }

        boolean isCreatedByMe = isCreatedByMe(f);

        // Only the first page decides the rule, so a file whose first page is missing falls into
        // the plain creator-or-internal branch.
        BinderPage page = f.getFirstPage();
        // note pages (type 20) created by an external user need editor type 0
        if (page != null && page.getType() == 20) {
            if (MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser()) {
                return true;
            } else {
                // External users may act on a type 20 page only if they created it and its editor
                // type is 0.
                return isCreatedByMe && page.getEditorType() == 0;
            }
        } else {
            return isCreatedByMe || MyProfileInteractorImpl.getInstance().getCurrentUser().isInternalUser();
        }
    }


    /**
     * A missing creator counts as not created by the current user.
     */
    private static boolean isCreatedByMe(BinderFile f) {
        BinderMember creator = f.getCreator();
        return creator != null && creator.isMyself();
    }

    private static boolean canCreateFile(BinderFile f) {
        if (f == null) {
            return false;
        }
        // Reuses the list check with a single-element list, so both paths share the same per-type
        // rules.
        return canCreateAllFiles(Arrays.asList(f));
    }

    private static boolean canCreateAllFiles(List<BinderFile> files) {
        if (files == null) {
            return false;
        }
        // A null ACLManager makes every ACL test below pass, so only MXUIFeatureConfig.canAddFile
        // can still block.
        ACLManager aclManager = MEPCoreManager.getInstance().getACLManager();
        boolean enableOpenFile = MXUIFeatureConfig.canAddFile();
        for (BinderFile f : files) {
            // A VCF file is refused only when contact sharing is disabled and adding files is
            // disabled as well; passing either one is enough.
            if (isVCFFile(f)) {
                boolean contactsEnabled = aclManager == null || aclManager.isVcfEnabled();
                if (!contactsEnabled && !enableOpenFile) {
                    return false;
                }

                continue;
            }
            // With no first page the file is judged only by canAddFile.
            BinderPage page = f.getFirstPage();
            if (page == null) {
                if (!enableOpenFile) {
                    return false;
                }
                continue;
            }
            // Types 0, 90, 20 and 70 each need their own ACL permission; type 60 always passes;
            // every other type needs canAddFile. The loop stops at the first file that fails, and
            // an empty list returns true.
            int type = page.getType();
            if (type == 0) {
                boolean createWhiteboard = aclManager == null || aclManager.canCreateWhiteboard();
                if (!createWhiteboard) {
                    return false;
                }

            } else if (type == 90) {
                boolean createLocation = aclManager == null || aclManager.canCreateLocation();
                if (!createLocation) {
                    return false;
                }

            } else if (type == 20) {
                boolean createNote = aclManager == null || aclManager.canCreateNote();
                if (!createNote) {
                    return false;
                }

            } else if (type == 70) {
                boolean createAudioClip = aclManager == null || aclManager.canCreateClip();
                if (!createAudioClip) {
                    return false;
                }

            } else {
                if (type != 60 && !enableOpenFile) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A limit of -1 means no limit. The absolute difference is used, so a creation time ahead of
     * the server time is measured the same way. Example: server time 1000, created 400, limit 500
     * gives 600 > 500, so false.
     */
    public static boolean isEditOrDeleteTimeValid(BinderFile f, long timelimit) {
        if (f == null) {
            return false;
        }
        long currentTime = MyProfileInteractorImpl.getInstance().getCurrentUser().getServerTime();
        return timelimit == -1 || Math.abs((currentTime - f.getCreatedTime())) <= timelimit;
    }

    /**
     * Same rule as the BinderFile overload, applied to a DecoratedFile's creation time.
     */
    public static boolean isEditOrDeleteTimeValid(DecoratedFile f, long timelimit) {
        if (f == null) {
            return false;
        }
        long currentTime = MyProfileInteractorImpl.getInstance().getCurrentUser().getServerTime();
        return timelimit == -1 || Math.abs((currentTime - f.getCreatedTime())) <= timelimit;
    }


    /**
     * Pages and folders use their own names; a file uses its name, or else its first page's name;
     * anything else, or a null entity, gives "".
     */
    public static String getFileName(EntityBase fpbase) {
        if (fpbase == null) {
            return "";
        }
        if (fpbase instanceof BinderPage) {
            return BinderPageUtil.getPageName((BinderPage) fpbase);
        } else if (fpbase instanceof BinderFolder) {
            return ((BinderFolder) fpbase).getName();
        } else if (fpbase instanceof BinderFile) {
            BinderFile binderFile = (BinderFile) fpbase;
            String fileName = binderFile.getName();
            if (!TextUtils.isEmpty(fileName)) {
                return fileName;
            }
            BinderPage firstPage = binderFile.getFirstPage();
            if (firstPage != null) {
                return BinderPageUtil.getPageName(firstPage);
            }
        }
        return "";
    }

    /**
     * Falls back in order: the stored extension, then for a SignatureFile its sign extension, then
     * the default name derived from the first page. A null file skips the fallbacks and returns
     * whatever CoreFileUtil gave.
     */
    public static String getFileType(BinderFile pfile) {
        String fileExtension = CoreFileUtil.getFileExtension(pfile);
        if (TextUtils.isEmpty(fileExtension) && pfile != null) {
            if (pfile instanceof SignatureFile) {
                fileExtension = CoreFileUtil.getSignFileExtension((SignatureFile) pfile);
            }
            if (TextUtils.isEmpty(fileExtension)) {
                fileExtension = BinderPageUtil.getDefaultFileName(pfile.getFirstPage());
            }
        }
        return fileExtension;
    }

    /**
     * get the file type used for 'Sort By'.
     *
     * @param pfile the file
     * @return the file extension, or the first page's sort type if there is none
     */
    public static String getSortFileType(BinderFile pfile) {
        // Unlike getFileType, there is no signature-specific step; an empty extension goes
        // straight to the first page's sort type.
        String fileExt = CoreFileUtil.getFileExtension(pfile);
        if (TextUtils.isEmpty(fileExt) && pfile != null) {
            fileExt = BinderPageUtil.getSortFileType(pfile.getFirstPage());
        }
        return fileExt;
    }

    /**
     * Matching ignores case, so "MP3" and "mp3" give the same icon; a null or unknown type gets
     * the generic icon.
     */
    public static int getFileTypeIcon(String type) {
        if ("wav".equalsIgnoreCase(type) || "mp3".equalsIgnoreCase(type)
                || "wma".equalsIgnoreCase(type) || "ra".equalsIgnoreCase(type)
                || "midi".equalsIgnoreCase(type) || "ogg".equalsIgnoreCase(type)
                || "ape".equalsIgnoreCase(type) || "flac".equalsIgnoreCase(type)) {
            return R.drawable.ic_file_music;
        }
        if ("rar".equalsIgnoreCase(type) || "zip".equalsIgnoreCase(type)
                || "7z".equalsIgnoreCase(type) || "gz".equalsIgnoreCase(type)) {
            return R.drawable.ic_file_zip;
        }
        return R.drawable.ic_file_generic;
    }

    private static boolean isVcfFileName(String fileName) {
        if (fileName == null) {
            return false;
        }
        // An empty name leaves ext null, so it is not treated as VCF.
        String ext = null;
        if (!TextUtils.isEmpty(fileName)) {
            ext = MimeUtil.getExtension(fileName);
            ext = ext.toLowerCase();
        }
        return ext != null && MimeUtil.isVCFFile(ext);
    }

    /**
     * True as soon as any page reports at least one element; a null provider, file or page list
     * gives false.
     */
    public static boolean hasAnnotations(PageElementsDataProvider pageElementsDataProvider, BinderFile file) {
        if (pageElementsDataProvider == null || file == null) {
            return false;
        }

        List<BinderPage> pages = file.getPages();

        if (pages == null) {
            return false;
        }

        for (BinderPage page : pages) {
            if (pageElementsDataProvider.getPageElements(page).size() > 0) {
                return true;
            }
        }


        return false;
    }

    public static void showShareOptions(PageElementsDataProvider pageElementsDataProvider, BinderFile file, String title) {
        // Signature files are always shared with the annotation flag false and mode 2; other files
        // use mode 3 with the flag from hasAnnotations.
        if (file instanceof SignatureFile) {
            PageFeedShareHelper.getInstance().setSource((SignatureFile) file);
            PageFeedShareHelper.getInstance().showShareOptions(true, false, title, 2);
        } else {
            PageFeedShareHelper.getInstance().setSource(file);
            PageFeedShareHelper.getInstance().showShareOptions(true, BinderFileUtil.hasAnnotations(pageElementsDataProvider, file), title, 3);
        }
    }

    /**
     * Returns a default name for file
     * <p>
     *
     * @param names
     * @return The file name verified if it already exists in <i>names</i>. This is done based on the following rules:<br>
     * If the name is not in <i>names</i>, it is returned unchanged.<br>
     * If duplicate, append an underscore and the lowest number that gives a name not yet taken, keeping the extension.<br>
     * Eg:
     * <ol>
     * <li>Existing names: [Work,Work_1] ,file name: Work => Work_2,return Work_2</li>
     * <li>Existing names : [Work,Work_1],file name: Work_1=>Work_1_1</li>
     * <li>Existing names : [Work_2,Work],file name: Work=>Work_1</li>
     * </ol>
     */
    public static String getNextName(String name, List<String> names) {
        // The names check runs first, so with no existing names even a null or empty name is
        // returned as given.
        if (CollectionUtil.isEmpty(names)) {
            return name;
        }
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        String basename = name;
        String extname = "";
        // Splits at the last dot. An extension is kept only if at least one character follows the
        // dot, so "a." keeps an empty extension and becomes "a_1.".
        int pos = name.lastIndexOf(".");
        if (pos >= 0) {
            basename = name.substring(0, pos);
            if (name.length() >= pos + 2) {
                extname = name.substring(pos + 1);
            }
        }
        boolean isDuplicate = false;
        int num = 1;
        ArrayList<String> baseNames = new ArrayList<String>();
        // Only names starting with the base name can collide with a generated candidate, so only
        // those are kept for the probe below. The exact match is not added; it only marks the
        // duplicate.
        for (String existName : names) {
            if (name.equals(existName)) {
                isDuplicate = true;
            } else {
                if (existName.startsWith(basename)) {
                    baseNames.add(existName);
                }
            }
        }
        if (isDuplicate) {
            // Tries _1, _2 and so on until a candidate is not taken. Example: names [Work, Work_1]
            // and name Work give candidates Work_1 (taken) then Work_2, which is returned.
            while (true) {
                String name_ = "";
                if (pos >= 0) {
                    name_ = basename + "_" + num + "." + extname;
                } else {
                    name_ = name + "_" + num;
                }
                if (!baseNames.contains(name_)) {
                    return name_;
                }
                num++;
            }
        } else {
            return name;
        }
    }

    /**
     * Collects the files' names in order and applies the same rule as getNextName; with no files
     * the name is returned unchanged.
     */
    public static String getNextNameFromFiles(String name, List<BinderFile> files) {
        if (CollectionUtil.isEmpty(files)) {
            return name;
        }
        List<String> names = new ArrayList<String>(files.size());
        for (BinderFile f : files) {
            names.add(f.getName());
        }
        return getNextName(name, names);
    }

    /**
     * Each file is checked against the same unchanged names list, and results are not added to it
     * between files. Results stay in the same order as files.
     */
    public static List<String> getNextNames(List<BinderFile> files, List<String> names) {
        List<String> result = new ArrayList<String>(files.size());
        for (BinderFile f : files) {
            result.add(BinderFileUtil.getNextName(f.getName(),names));
        }
        return result;
    }
}
