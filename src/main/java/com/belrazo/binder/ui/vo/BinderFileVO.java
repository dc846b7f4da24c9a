/*
 * Carries a binder file's item id and object id for the UI, plus a flag for whether it is a sign
 * file. The same id pair can be turned into either a BinderFile or a SignatureFile entity.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.SignatureFile;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class BinderFileVO extends EntityVO {
    public final static String NAME = "BinderFileVO";

    /**
     * Defaults to false, so a value filled only through copyFrom counts as a plain binder file
     * until setSignFile(true) is called.
     */
    private boolean mIsSignFile = false;

    public void copyFrom(BinderFile main) {
        setObjectId(main.getObjectId());
        setItemId(main.getId());
    }

    public boolean isSignFile() {
        return mIsSignFile;
    }

    public void setSignFile(boolean mIsSignFile) {
        this.mIsSignFile = mIsSignFile;
    }

    public BinderFile toBinderFile() {
        BinderFile pk = new BinderFile();
        pk.setObjectId(getObjectId());
        pk.setId(getItemId());
        return pk;
    }

    /**
     * Puts the same id pair as toBinderFile into a SignatureFile; the sign-file flag is not
     * consulted here.
     */
    public SignatureFile toSignatureFile() {
        SignatureFile pk = new SignatureFile();
        pk.setObjectId(getObjectId());
        pk.setId(getItemId());
        return pk;
    }
}
