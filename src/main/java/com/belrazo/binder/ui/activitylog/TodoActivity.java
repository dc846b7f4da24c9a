/*
 * Holds one to-do entry of the activity log, with its title and both the current and original
 * conversation names bound to JSON keys by SerializedName and read or written through plain
 * getters and setters.
 */
package com.belrazo.binder.ui.activitylog;

import com.google.gson.annotations.SerializedName;

public
class TodoActivity {

   @SerializedName("conversation_name")
   private String conversation_name;
   /**
    * Kept beside conversation_name, so both names can be read from one entry; the snake_case names
    * carry into the accessors.
    */
   @SerializedName("original_conversation_name")
   private String original_conversation_name;
   @SerializedName("title")
   private String title;

   public
   TodoActivity()
   {

   }

   public
   String getConversation_name()
   {
      return conversation_name;
   }

   public
   String getOriginal_conversation_name()
   {
      return original_conversation_name;
   }

   public
   String getTitle()
   {
      return title;
   }

   public
   void setConversation_name(String conversation_name)
   {
      this.conversation_name = conversation_name;
   }

   public
   void setOriginal_conversation_name(String original_conversation_name)
   {
      this.original_conversation_name = original_conversation_name;
   }

   public
   void setTitle(String title)
   {
      this.title = title;
   }

} // end of TodoActivity
