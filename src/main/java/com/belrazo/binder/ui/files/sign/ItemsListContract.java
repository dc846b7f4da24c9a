/*
 * Callbacks through which the item list screen receives updated pending counts.
 */
package com.belrazo.binder.ui.files.sign;

public interface ItemsListContract{
    interface IView{
        void onSignatureFilesUpdate(int numOfFiles);
        void onTransactionsUpdate(int numOfTrans);
    }
}
