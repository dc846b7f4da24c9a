package com.belrazo.isdk.core;

import android.content.Context;

import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.mxtracer.OnNativeLogListener;

import java.util.ArrayList;

public interface MxBinderSdkCore {
 
    // return value of sending a request to core
    public enum CoreRetCode {
        /**
         * The done, pending and error codes are 10000 to 10002. Any other int, including 0, maps
         * to RET_INVALID, whose own code is -1.
         */
        RET_DONE(10000),  // done
        RET_PENDING(10001), // pending
        RET_ERROR(10002),   // error
        RET_INVALID(-1);    // invalid
        
        private int value;
        CoreRetCode(int v){
            this.value = v;
        }
        public int getValue() {
            return this.value;
        }
        /**
         * Linear scan of values(), which returns a fresh array on each call. It never returns
         * null, so an unknown code becomes RET_INVALID.
         */
        static CoreRetCode fromCode(int code){
            CoreRetCode[] codes = values();
            for(CoreRetCode c : codes){
                if(c.getValue() == code){
                    return c;
                }
            }
            return RET_INVALID;
        }
    };
    
    // class define the result structure of sending a request 
    public class CoreRequestResult {
        private CoreRetCode code;
        private String response;
        
        /**
         * The int code is mapped once here. For example, 10001 becomes RET_PENDING and 42 becomes
         * RET_INVALID. The response string is kept as passed, null included.
         */
        public CoreRequestResult(int code, String response) {
            this.code = CoreRetCode.fromCode(code);
            this.response = response;
        }
        
        /**
         * Never null, since the constructor always maps the code through fromCode.
         */
        public CoreRetCode getCode() {
            return this.code;
        }
        
        public String getResponse() {
            return this.response;
        }
    };
    
    // interface to get notification once request added/removed 
    public interface OnRequestChangeListener {
        void onRequestAdded(JsonRequest request);
        void onRequestListCleared();
        void onRequestRemoved(String requestId); 
    }
    
    // interface to get the response of a request 
    public interface OnCoreResponseListener {
        void onResponse(String requestId, String response);
    }
    
    // init function to create a sdk core instance
    public boolean init(Context context, BinderSdkConfig config);
    
    // cleanup function to delete all the resources 
    public void cleanup();
    
    // send request to core, and user can decide if need a response or not.
    public CoreRequestResult sendRequest(JsonRequest request, boolean feedback);
    
    public boolean setReachabilityNetworkStatus(int status);
    
    public void registerOnResponseListener(String requestUri, OnCoreResponseListener listener);
    
    public void unregisterOnResponseListener(String requestUri);
    
    public boolean getPropertyBoolValue(String group, String subgroup, String key);
    
    public ArrayList<String> getPropertyStringArrayValue(String group, String subgroup, String key);
    
    public String getPropertyStringValue(String group, String subgroup, String key);
    
    public long getPropertyLongValue(String group, String subgroup, String key);
    
    public int getPropertyIntValue(String group, String subgroup, String key);
    
    public long reconnectWithProxy(boolean useSsl, boolean useDns, boolean useAuth, boolean enable, boolean useProxyPasswd, int proxyType, String proxyHost,
            int proxyPort, boolean needAuth, String username, String password);
    
    public void setOnNativeLogListener(OnNativeLogListener listener);
    
    public void setIcalParserImpl(IcalParser ip);
    
    public void setMxBinderSdbDbImpl(MxBinderSDKDB db);

}
