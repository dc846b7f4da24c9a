/*
 * Holds an account's item id and object id for the UI layer and converts them to and from the
 * Account entity. The Parceler BEAN annotation makes these getter/setter pairs the state that is
 * parcelled.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Account;

import org.parceler.Parcel;

@Parcel(Parcel.Serialization.BEAN)
public class AccountVO extends EntityVO {
    public final static String NAME = "AccountVO";

    public static AccountVO fromAccount(Account account) {
        AccountVO accountVO = new AccountVO();
        accountVO.copyFrom(account);
        return accountVO;
    }

    public void copyFrom(Account account) {
        setObjectId(account.getObjectId());
        setItemId(account.getId());
    }

    /**
     * Builds the entity from the object id alone; the item id is not passed to the Account.
     */
    public Account toAccount() {
        Account account = new Account(getObjectId());
        return account;
    }

}
