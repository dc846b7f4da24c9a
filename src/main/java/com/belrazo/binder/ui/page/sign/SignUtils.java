/*
 * Static helpers for signature files and elements: they add the server's .png suffix, choose a
 * display file name from a feed, and check signature element types.
 */
package com.belrazo.binder.ui.page.sign;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.SignatureFile;

import java.util.List;

public class SignUtils {

    /**
     * Null or empty names are returned unchanged. The suffix check ignores case, so "sig" becomes
     * "sig.png" while "A.PNG" stays as it is.
     */
    public static String getNameForServer(String name) {
        if(TextUtils.isEmpty(name))
            return name;
        if(!name.toLowerCase().endsWith(".png"))
            return name+".png";
        return name;
    }

    /**
     * Uses the signature file's name, falling back to the first page name of the original
     * signature file when that name is empty. Returns "" instead of null.
     */
    public static String getSignatureFileName(BinderFeed feed)
    {
        if (feed == null) {
            return "";
        }

        SignatureFile sigFile = feed.getSignatureFile();
        if (sigFile == null) {
            return "";
        }

        String fileName = sigFile.getName();
        if (TextUtils.isEmpty(fileName)) {
            SignatureFile originalFile = feed.getOriginalSignatureFile();
            if (originalFile != null && originalFile.getFirstPage() != null) {
                fileName = originalFile.getFirstPage().getName();
            }
        }

        return fileName==null?"":fileName;
    }

    /**
     * Returns true when any element has the given type; a null or empty list gives false.
     */
    public static boolean hasSignElement(List<BinderSignatureElement> signElements, int elementType){
        if (signElements != null && signElements.size() > 0) {
            for (BinderSignatureElement el : signElements) {
                if (el.getType() == elementType)
                    return true;
            }
        }
        return false;
    }

    /**
     * Only types 60, 70, 80, 90 and 100 count; any other value gives false.
     */
    public static boolean isSignElement(int type) {
        boolean isSigELemnet = false;
        switch (type) {
            case 60:
            case 70:
            case 80:
            case 90:
            case 100:
                isSigELemnet = true;
                break;
        }
        return isSigELemnet;
    }
}
