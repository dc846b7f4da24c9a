/*
 * Extends the generic DataState with what an add-account attempt needs to hand back to its
 * observer, next to the state, account and error it already carries. The entered domain, email,
 * phone number and password are set through setters after construction. The token-sign-in flag,
 * email and token are set only by the five-argument constructor, and byToken and token have no
 * setters.
 */
package com.belrazo.mepsdk.account;

import com.belrazo.binder.model.entity.Account;
import com.belrazo.mepsdk.data.DataState;

/**
 * State of adding an account. A failed sign-in carries back what was entered (domain, email or
 * phone number, password) so the form can be filled again; a token sign-in carries its email and
 * token.
 */
public class AddAccountDataState extends DataState<Account> {

    /**
     * Every field stays null (or false) until set, so a state built without them returns null from
     * each getter.
     */
    private String domain;
    private String email;
    private String phoneNumber;
    private String pass;
    private boolean byToken;
    private String token;

    public AddAccountDataState() {
    }

    public AddAccountDataState(State state) {
        super(state);
    }

    public AddAccountDataState(State state, int errorCode) {
        super(state, errorCode);
    }

    public AddAccountDataState(State state, int errorCode, String errorMessage) {
        super(state, errorCode, errorMessage);
    }

    public AddAccountDataState(Account account, State state) {
        super(account, state);
    }

    /**
     * The only constructor that can mark a token sign-in; all the others leave byToken false and
     * token null.
     */
    public AddAccountDataState(Account account, State state, boolean byToken, String email, String token) {
        super(account, state);
        this.byToken = byToken;
        this.email = email;
        this.token = token;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public boolean isByToken() {
        return byToken;
    }

    public String getToken() {
        return token;
    }
}
