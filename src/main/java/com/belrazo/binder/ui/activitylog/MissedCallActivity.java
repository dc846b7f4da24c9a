/*
 * Holds one missed call entry of the activity log, with callee, caller and session key bound to
 * JSON keys by SerializedName and read or written through plain getters and setters.
 */
package com.belrazo.binder.ui.activitylog;

import com.google.gson.annotations.SerializedName;

public
class MissedCallActivity {

   @SerializedName("callee")
   private String callee;
   @SerializedName("caller")
   private String caller;
   /**
    * The snake_case field name carries into the accessors, getSession_key and setSession_key.
    */
   @SerializedName("session_key")
   private String session_key;

   public
   MissedCallActivity()
   {

   }

   public
   String getCallee()
   {
      return callee;
   }

   public
   String getCaller()
   {
      return caller;
   }

   public
   String getSession_key()
   {
      return session_key;
   }

   public
   void setCallee(String callee)
   {
      this.callee = callee;
   }

   public
   void setCaller(String caller)
   {
      this.caller = caller;
   }

   public
   void setSession_key(String session_key)
   {
      this.session_key = session_key;
   }

} // end of MissedCallActivity
