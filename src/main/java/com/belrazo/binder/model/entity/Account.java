/*
 * Models a signed-in account on top of the entity's property store. Ids, domain, user type and
 * creation time are read from properties and cached in atomic holders, while branding, logos,
 * support email, privacy push and session timeout come from a GroupObject built lazily for the
 * account's org id. readGroupObject and queryStatus send JSON requests through the SDK and report
 * the outcome to an optional Interactor callback. A successful org read also fills the domain,
 * brand name and support email caches. Equality and hashing combine the base entity's rules with
 * the domain.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public class Account extends EntityBase {

    /**
     * Each string cache is filled by the first getter call that finds it empty; once it holds a
     * non-empty value, later changes to the underlying property are not seen by that getter.
     */
    private AtomicReference<String> cachedUserId      = new AtomicReference<String>( null );
    private AtomicReference<String> cachedOrgId       = new AtomicReference<String>( null );
    private AtomicReference<String> cachedDomain      = new AtomicReference<String>( null );
    private AtomicReference<String> cachedSupportEmail = new AtomicReference<String>( null );
    /**
     * -1 marks the user type as not yet read; getUserType replaces it with the property value on
     * its first call.
     */
    private AtomicInteger       cachedUserType      = new AtomicInteger( -1 );
    private AtomicReference<String> cachedUniqueId    = new AtomicReference<String>( null );
    private String cachedBrandName;
    /**
     * Filled on demand by ensureGroupObject; each branding getter calls that first, so none of
     * them reads an empty holder.
     */
    private AtomicReference<GroupObject> groupObject = new AtomicReference<>( null );

    /**
     * Same -1 sentinel scheme as cachedUserType; a stored 0 counts as read and stays cached.
     */
    private final AtomicLong mCreatedTime            = new AtomicLong( -1L );

    public enum State {
        LOGGED_IN,
        LOGGED_OUT
    }

    /**
     * Plain holder for login inputs; its toString prints only domain, email and phone number,
     * leaving out the password, verification code, access token and device id.
     */
    public static class AccountInfo {
        public String pass;
        public String email;
        public String domain;
        public String verificationCode;
        public String accessToken;
        public String verificationCodeType;
        public String phoneNumber;
        public String deviceId;
        public boolean rememberDevice;

        @Override
        public String toString() {
            return "AccountInfo{" +
                    "domain='" + domain + '\'' +
                    ", email='" + email + '\'' +
                    ", phoneNumber='" + phoneNumber + '\'' +
                    '}';
        }
    }

    public Account( String id ) {
        super( id );
    }

    /**
     * Two accounts are equal only when they are the same class, the base entity considers them
     * equal, and their domains match; hashCode mixes in the domain the same way so the two stay
     * consistent.
     */
    @Override
    public boolean equals( Object o ) {
        if( this == o )
            return true;
        if( o == null || getClass() != o.getClass() )
            return false;
        if( !super.equals( o ) )
            return false;
        Account account = (Account) o;
        return Objects.equals( getDomain(), account.getDomain() );
    }

    public int getBadgeNumber() {
        return this.getPropertyIntValue( "badge_num" );
    }

    public String getBrandLogoUrl() {
        ensureGroupObject();
        String domain           = getDomain();
        String logoPath         = groupObject.get().getMainColorSquareLogo();

        if (TextUtils.isEmpty( domain ) || TextUtils.isEmpty( logoPath ) ) {
            return null;
        }

        // Always inserts a slash between domain and path, unlike getColorRectLogoUrl, which avoids
        // doubling a leading slash.
        return String.format("https://%s/%s", domain, logoPath);
    }

    public String getBrandName() {
        ensureGroupObject();
        // Cached in a plain field, which is refreshed only while the cached name is empty.
        if( TextUtils.isEmpty(cachedBrandName) ) {
            cachedBrandName = groupObject.get().getBrandNameOrName();
        }
        return cachedBrandName;
    }

    public int getBrandingColor() {
        ensureGroupObject();
        return groupObject.get().getBrandingColor();
    }

    public int getBrandingColorDark() {
        ensureGroupObject();
        return groupObject.get().getBrandingColorDark();
    }

    public String getColorRectLogoUrl() {
        ensureGroupObject();
        String domain           = getDomain();
        String logoPath         = groupObject.get().getMainColorRectLogo();

        if (TextUtils.isEmpty( domain ) || TextUtils.isEmpty( logoPath ) ) {
            return null;
        }

        // A path that already starts with a slash is appended directly, so the URL does not get
        // two slashes after the host.
        if (logoPath.startsWith( "/" )) {
            return String.format("https://%s%s", domain, logoPath);
        } else {
            return String.format("https://%s/%s", domain, logoPath);
        }
    }

    public long getCreateTime() {
        if ( mCreatedTime.get() < 0 ) {
            mCreatedTime.set( getPropertyLongValue( "created_time" ) );
        }
        return mCreatedTime.get();
    }

    public String getDomain() {
        if( TextUtils.isEmpty( cachedDomain.get() ) )
            cachedDomain.set( getProperty( "domain" ) );

        return cachedDomain.get();
    }

    public String getEmail() {
        return getProperty( "email" );
    }

    public String getFirstName() {
        return getProperty( "first_name" );
    }

    /**
     * A new SimpleDateFormat is made on each call, because that class is not thread-safe and must
     * not be shared; the device's default locale is used.
     */
    public String getFormatCreateTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.getDefault() );
        Date date = new Date();
        date.setTime( getCreateTime() );
        return simpleDateFormat.format( date );
    }

    public GroupObject getGroupObject() {
        ensureGroupObject();
        return groupObject.get();
    }

    public String getInitials() {
        ensureGroupObject();
        return CoreStringUtil.getGroupInitials( groupObject.get() );
    }

    public String getLastName() {
        return getProperty( "last_name" );
    }

    /**
     * Falls back to the phone number when the email is null or empty, so a phone-only account
     * still has a login id.
     */
    public String getLoginId() {
        String email = getEmail();
        return TextUtils.isEmpty( email ) ? getPhoneNumber() : email;
    }

    public String getName() {
        return getProperty( "name" );
    }

    public String getOrgId() {
        if( TextUtils.isEmpty( cachedOrgId.get() ) )
            cachedOrgId.set( getProperty( "org_id" ) );

        return cachedOrgId.get();
    }

    public String getPhoneNumber() {
        return getProperty( "phone_number" );
    }

    public long getSessionTimeoutInterval() {
        ensureGroupObject();
        // Only external users take the group's client timeout. For example, an external user with
        // a client interval of 600 gets 600, while an internal user, or an external one whose
        // client interval is 0, gets the group's general session interval.
        final long clientSessionTimeoutInterval = isExternalUser() ? groupObject.get().getClientSessionTimeoutInterval() : 0;
        return clientSessionTimeoutInterval != 0 ? clientSessionTimeoutInterval : groupObject.get().getSessionTimeoutInterval();
    }

    /**
     * Returns null when status is empty; State.valueOf throws IllegalArgumentException for any
     * text other than LOGGED_IN or LOGGED_OUT.
     */
    public State getState() {
        String state = getProperty( "status" );
        if( !TextUtils.isEmpty( state ) )
            return State.valueOf( state );

        return null;
    }

    public String getSupportEmail() {
        ensureGroupObject();
        if( TextUtils.isEmpty( cachedSupportEmail.get() ) ) {
            cachedSupportEmail.set(groupObject.get().getGroupSupportEmail());
        }
        return cachedSupportEmail.get();
    }

    public String getUniqueId() {
        if( TextUtils.isEmpty( cachedUniqueId.get() ) ){
            cachedUniqueId.set( getProperty( "unique_id" ));
        }
        return cachedUniqueId.get();
    }

    public String getUserId() {
        if( TextUtils.isEmpty( cachedUserId.get() ) )
            cachedUserId.set( getProperty( "user_id" ) );

        return cachedUserId.get();
    }

    public int getUserType() {
        if( cachedUserType.get() < 0 )
            cachedUserType.set( getPropertyIntValue( "user_type" ) );

        return cachedUserType.get();
    }

    public String getWhiteRectLogoUrl() {
        ensureGroupObject();
        String domain           = getDomain();
        String logoPath         = groupObject.get().getMainWhiteRectLogo();

        if (TextUtils.isEmpty( domain ) || TextUtils.isEmpty( logoPath ) ) {
            return null;
        }

        return String.format("https://%s/%s", domain, logoPath);
    }

    @Override
    public int hashCode() {
        return Objects.hash( super.hashCode(), getDomain() );
    }

    /* ************************************
     * user type
     **************************************/
    public boolean isExternalUser() {
        // User type 120 counts as external and 0 as internal; any other value makes both checks
        // false.
        return getUserType() == 120;
    }

    public boolean isInternalUser() {
        return getUserType() == 0;
    }

    /**
     * False when no current user is loaded; otherwise it compares user ids with TextUtils.equals,
     * so two null ids also count as a match.
     */
    public boolean isMyself() {
        Me currentUser = MyProfileInteractorImpl.getInstance().getCurrentUser();
        return currentUser != null && TextUtils.equals( currentUser.getUserId(), getUserId() );
    }

    /**
     * This function is used for getting account's privacy push setting
     * @return true - when enabled
     */
    public boolean isPrivacyPushEnabled() {
        ensureGroupObject();
        return groupObject.get().enablePrivacyPush();
    }

    /**
     * Each request gets a random UUID as its id; the response goes to onQueryStatusResponse, which
     * only reports success or the error code and description.
     */
    public void queryStatus( final Interactor.Callback<Void> callback ) {
        Log.d( "AccountEntity", "queryStatus: " );
        JsonRequest request = new JsonRequest( "QUERY_ACCOUNT_STATUS" );
        request.setRequestId( UUID.randomUUID().toString() );
        request.addDataItem( "account_id", getObjectId() );

        mBinderSdk.sendRequest( request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse( JsonResponse resp, String requestId ) {
                onQueryStatusResponse( resp, callback );
            }
        } );
    }

    public void readGroupObject( final Interactor.Callback<Void> callback ) {
        Log.d( "AccountEntity", "readGroupObject: " );
        JsonRequest request = new JsonRequest( "READ_ORG_BY_ACCOUNT" );
        request.setRequestId( UUID.randomUUID().toString() );
        request.addDataItem( "account_id", getObjectId() );
        SdkFactory.getBinderSdk().sendRequest( request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse( JsonResponse resp, String requestId ) {
                parseAccountOrg( resp, callback );
            }
        } );
    }

    @Override
    public String toString() {
        // Calling this reads, and may cache, the creation time through getFormatCreateTime.
        return new StringBuffer( "EntityBase{" )
                .append( "mId='" ).append( mId ).append( '\'' )
                .append( ", mObjectId='" ).append( mObjectId ).append( '\'' )
                .append( ", createTime='" ).append( getFormatCreateTime() ).append( '\'' )
                .append( '}' )
                .toString();
    }

    /**
     * On success, creates the group object and calls getDomain, getBrandName and getSupportEmail
     * only to fill their caches, dropping the return values. The callback is optional and is
     * skipped when null.
     */
    private void parseAccountOrg( JsonResponse resp, final Interactor.Callback<Void> callback ) {
        if ( resp.isRequestSuccess() ) {
            ensureGroupObject();
            Log.d( "AccountEntity", "parseAccountOrg: tags={}", groupObject.get().getTags() );
            getDomain();
            getBrandName();
            getSupportEmail();
            if( callback != null ) {
                callback.onCompleted( null );
            }
        } else {
            if( callback != null ) {
                callback.onError( resp.getErrorCode(), resp.getErrorDescription() );
            }
        }
    }

    private void onQueryStatusResponse( JsonResponse resp, final Interactor.Callback<Void> callback ) {
        if( resp.isRequestSuccess() ) {
            if( callback != null ) {
                callback.onCompleted( null );
            }
        } else {
            if( callback != null ) {
                callback.onError( resp.getErrorCode(), resp.getErrorDescription() );
            }
        }
    }

    /**
     * Builds the GroupObject from getOrgId and the inherited SDK handle only when the holder is
     * empty; later calls reuse it.
     */
    private void ensureGroupObject() {
        if (groupObject.get() == null) {
            groupObject.set(new GroupObject(mBinderSdk, this.getOrgId()));
        }
    }
}
