package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.SsoOption;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * <p>
 * The Login interactor interface
 * </p>
 *
 */
public interface LoginInteractor extends Interactor {

    int ACTION_TYPE_REGISTER = 1;

    int ACTION_TYPE_RESET_PASSWORD = 2;

    int ACTION_TYPE_LOGIN = 3;

    /**
     * Source retention only. The marker is dropped from class files, so it documents which int is
     * meant and is never checked at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ActionType {}

    String VERIFICATION_CODE_TYPE_EMAIL = "email";

    String VERIFICATION_CODE_TYPE_SMS = "sms";

    /**
     * Source retention only, like ActionType. Any String still compiles where this marker is used.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface VerificationCodeType {}

    /**
     * A consistency checking to see if the current user is logged in.
     *
     * @return true if a user is already authenticated by the SDK library. false otherwise
     */
    boolean isLoggedIn();

    /**
     * Accepts an email and a password as credentials to execute a login sequence.
     *
     * @param email    the user's email address
     * @param password the user's password
     * @param callback the callback once we get a result
     */
    void loginWithEmail(String email, String password, Interactor.Callback<Void> callback);

    /**
     * Log in to a local organization
     *
     * @param orgId    Organization ID
     * @param email    User Email
     * @param password Password
     * @param callback
     */
    void loginWithEmail(String orgId, String email, String password,
                        String phone, Interactor.Callback<Void> callback);

    /**
     * Accepts a user ID and a password as credentials to execute a login sequence.
     *
     * @param id       the user ID Client SDK specific
     * @param password the user's password
     * @param callback the callback once we get a result
     */
    void loginWithUserId(String id, String password, Interactor.Callback<Void> callback);

    /**
     * Accepts a unique user ID, organization ID and a password as credentials to execute a login
     * sequence.
     *
     * @param id       the user ID specific to the organization
     * @param password the user's password
     * @param orgId    the organization ID
     * @param callback the callback once we get a result
     */
    void loginWithUniqueId(String id, String password, String orgId, Interactor.Callback<Void> callback);

    /**
     * Accepts an oauth token as credentials to execute a login.
     *
     * @param token   the access token received from Facebook SDK or other SSO sources
     * @param callback the callback once we get a result
     */
    void loginWithFacebookToken(String token, Interactor.Callback<Void> callback);

    /**
     * Accepts an oauth token as credentials to execute a login.
     *
     * @param token   the access token received from Google SDK or other SSO sources
     * @param callback the callback once we get a result
     */
    void loginWithGoogleToken(String token, Interactor.Callback<Void> callback);

    /**
     * Log in with QQ credentials
     *
     * @param openId      The user id
     * @param accessToken The access token
     * @param expiry      The expiry
     * @param callback    The callback once we get a result
     */
    void loginWithQQ(String openId, String accessToken, String expiry,
                     Interactor.Callback<Void> callback);

    /**
     * Log in with Weibo credentials
     *
     * @param uid      Weibo user id.
     * @param access   Weibo access token.
     * @param callback The callback once we get a result.
     */
    void loginWithWeibo(String uid, String access, Interactor.Callback<Void> callback);

    /**
     * Log in with an access token.
     *
     * @param accessToken The access token
     * @param callback    The callback once we get a result
     */
    void loginWithAccessToken(String accessToken, Interactor.Callback<Void> callback);

    /**
     * Log in with an local accessToken.
     *
     * @param orgId      The organization ID
     * @param localToken The local access token
     * @param language   Specify the client language. Invalid language will cause the login failed
     * @param callback   The callback once we get a result
     */
    void loginWithLocal(String orgId, String localToken, String language,
                        Interactor.Callback<Void> callback);

    /**
     * Login specific org
     *
     * @param orgId    Organization ID
     * @param type     Login way
     * @param code     Thee third code
     * @param clientId Client ID
     * @param callback
     */
    void loginWithOrgId(String orgId, String type, String code,
                        String clientId, Callback<Void> callback);

    /**
     * Login specific org with local org way
     *
     * @param orgId
     * @param email
     * @param password
     * @param clientId
     * @param clientName
     * @param language
     * @param platform
     * @param callback
     */
    void loginWithLocal(String orgId, String email, String password, String clientId, String clientName, boolean acceptTerms,
                        String language, String platform, Interactor.Callback<Void> callback);

    /**
     * Resend confirmation email
     *
     * @param email    Email address
     * @param callback Callback
     */
    void resendConfirmationEmail(String email, Interactor.Callback<Void> callback);

    /**
     * Resend sms confirmation
     * @param phone    Phone number
     * @param callback Callback
     */
    void resendConfirmationSms(String phone, Interactor.Callback<Void> callback);

    /**
     * Register to the server with email.
     *
     * @param email    the email address to be registered
     * @param password the password
     * @param fname    the first name
     * @param lname    the last name
     * @param callback the callback once we get a result
     */
    void register(String email, String password, String fname, String lname,
                  String language, Interactor.Callback<Void> callback);

    /**
     * Register with a verify code
     *
     * @param verifyCode Verify Code
     * @param callback   Callback
     */
    void register(String verifyCode, String email, String password, String firstName,
                  String lastName, String language, Callback<Void> callback);

    /**
     * Send a password reset link for the email address provided
     *
     * @param email    email address
     * @param callback callback
     */
    void sendPasswordResetLink(String email, Interactor.Callback<Void> callback);

    /**
     * Send a verification email for the email address provided
     *
     * @param email    email address
     * @param callback callback
     */
    void verifyEmail(String email, Interactor.Callback<Void> callback);

    /**
     * Verify the code received for the verification for the user ID
     *
     * @param email    User Id
     * @param code     Verification code
     * @param callback Callback
     */
    void verifyEmailCode(String email, String code, Interactor.Callback<Void> callback);

    /**
     * Reset password with verify code
     *
     * @param email       User email
     * @param code        Verify code
     * @param newPassword New password
     * @param callback    Callback
     */
    void resetPassword(String email, String code, String newPassword,
                       Interactor.Callback<Void> callback);

    /**
     * Set new password for the user Id
     *
     * @param email       User Id
     * @param oldPassword Old password
     * @param newPassword New password
     * @param callback    Callback
     */
    void resetPassword(String email, String oldPassword, boolean forceLogout, String newPassword,
                       String language, Interactor.Callback<Void> callback);

    /**
     * Decodes eToken together with key. The decoded member arrives through the callback as a
     * BizGroupMember.
     */
    void decodeEmailToken(String key, String eToken, Interactor.Callback<BizGroupMember> callback);

    /**
     * Registers an internal user with an organization code. Unlike register(), it also takes a
     * mobile number, a time zone and the acceptTerms flag, and its callback reports a String.
     */
    void registerInternalUserWithCode(String orgId, String code, boolean acceptTerms, String email,
                                      String password, String firstName, String lastName, String mobile,
                                      String timeZoneId, Interactor.Callback<String> callback);

    /**
     * Same as registerInternalUserWithCode but without a mobile number. The argument order
     * otherwise matches, so callers can switch between the two easily.
     */
    void registerClientUserWithCode(String orgId, String code, boolean acceptTerms, String email,
                                    String password, String firstName, String lastName,
                                    String timeZoneId, Interactor.Callback<String> callback);

    /**
     * Registers with a token instead of a code and takes no acceptTerms flag. The extra codePage
     * parameter sits just before the callback.
     */
    void registerWithToken(String orgId, String token, String email, String password,
                           String firstName, String lastName, String mobile,
                           String timeZoneId, String codePage,
                           Interactor.Callback<String> callback);
    /**
     * Get the password rules for a user registration/creation for an organization
     *
     * @param company  Organization ID or secret
     * @param callback Password rules
     */
    void getPasswordRule(String company, Interactor.Callback<JsonResponseData> callback);

    /**
     * Send verify code to client
     *
     * @param orgId         Organization Id
     * @param emailOrMobile Email address or mobile number
     * @param firstName     First name
     * @param lastName      Last name
     * @param length        Code length
     * @param callback      Callback
     */
    void sendLocalEmailCode(String orgId, String emailOrMobile, String firstName, String lastName,
                            int length, Interactor.Callback<Void> callback);

    /**
     * Has the same parameters as sendLocalEmailCode. emailOrMobile carries the phone number here,
     * and length is the wanted code length.
     */
    void sendLocalSmsCode(String orgId, String emailOrMobile, String firstName, String lastName,
                          int length, Interactor.Callback<Void> callback);

    /**
     * Checks a code sent by sendLocalEmailCode. On success the callback receives the matching
     * BizGroupMember.
     */
    void verifyLocalEmailCode(String orgId, String clientId, String code,
                              String type, Interactor.Callback<BizGroupMember> callback);

    /**
     * SMS counterpart of verifyLocalEmailCode, with the same parameters and the same
     * BizGroupMember result.
     */
    void verifyLocalSmsCode(String orgId, String clientId, String code,
                            String type, Interactor.Callback<BizGroupMember> callback);

    /**
     * Fetch verification code
     *
     * @param email     Email address
     * @param phone     Phone number
     * @param type      Verification code type, email or sms
     * @param callback  Callback
     */
    void fetchGlobalVerificationCode(String email,
                                    String phone, String type, Callback<Void> callback);

    /**
     * Looks user's organizations by email address or tel number
     *
     * @param email Email address or tel number
     * @param callback The callback once we get a result
     */
    void lookUpOrgsByEmailOrPhoneNumber(String email, String tel, String countryShortName, String language, String codePage, Interactor.Callback<List<String>> callback);

    /**
     * Contact us
     *
     * @param name       Name
     * @param phone      Phone number
     * @param email      Email
     * @param message    Message
     * @param callback   Callback
     */
    void contactUs(String name, String phone, String email, String message, Interactor.Callback<Void> callback);

    /**
     * Retrieve org's sso options by email
     *
     * @param email      Email address
     * @param callback   Result callback
     */
    void retrieveSsoOptions(String email, Interactor.Callback<SsoOption> callback);

    /**
     * Overload that takes no email. Only the callback distinguishes it from the email lookup
     * above.
     */
    void retrieveSsoOptions(Interactor.Callback<SsoOption> callback);
}
