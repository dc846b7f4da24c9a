/*
 * Holds one clip entry of the activity log, mapped by Gson: each field is bound to a snake_case
 * JSON key through SerializedName and read or written only through plain getters and setters.
 */
package com.belrazo.binder.ui.activitylog;

import com.google.gson.annotations.SerializedName;

public
class ClipActivity {

   @SerializedName("board_id")
   private String boardId;
   /**
    * The capitalized field name does not change the JSON key, which SerializedName fixes as
    * conversation_name.
    */
   @SerializedName("conversation_name")
   private String ConversationName;
   @SerializedName("file_name")
   private String fileName;
   /**
    * A long, so a JSON object without this key leaves it at 0 after Gson parsing rather than null.
    */
   @SerializedName("resource_sequence")
   private long resourceSequence;
   @SerializedName("type")
   private String type;
   @SerializedName("url")
   private String url;

   public
   ClipActivity()
   {

   }
   public
   String getBoardId()
   {
      return boardId;
   }
   public
   String getConversationName()
   {
      return ConversationName;
   }
   public
   String getFileName()
   {
      return fileName;
   }
   public
   long getResourceSequence()
   {
      return resourceSequence;
   }
   public
   String getType()
   {
      return type;
   }
   public
   String getUrl()
   {
      return url;
   }
   public
   void setBoardId(String boardId)
   {
      this.boardId = boardId;
   }
   public
   void setConversationName(String conversationName)
   {
      this.ConversationName = conversationName;
   }
   public
   void setFileName(String fileName)
   {
      this.fileName = fileName;
   }
   public
   void setResourceSequence(long resourceSequence)
   {
      this.resourceSequence = resourceSequence;
   }
   public
   void setType(String type)
   {
      this.type = type;
   }
   public
   void setUrl(String url)
   {
      this.url = url;
   }

}
