/*
 * Declares the two fragment swaps the account activity performs.
 */
package com.belrazo.mepsdk.account;

public interface AccountContract {

    interface IView {

        void showSwitchAccountFragment();

        void showEditAccountFragment();

    }

}
