/*
 * Holds one file download entry of the activity log, mapped by Gson from snake_case JSON keys
 * through SerializedName and read or written only through plain getters and setters. The entry
 * names its board, conversation, file and page, and marks whether the download was a signature.
 */
package com.belrazo.binder.ui.activitylog;

import com.google.gson.annotations.SerializedName;

public
class FileDownloadActivity {

   @SerializedName("board_id")
   private String boardId;
   @SerializedName("conversation_name")
   private String conversationName;
   @SerializedName("file_sequence")
   private long fileSequence;
   /**
    * Field and accessors keep the snake_case name, so the accessors are getFile_name and
    * setFile_name.
    */
   @SerializedName("file_name")
   private String file_name;
   /**
    * Read through isSignature() and written through setSignature(); a missing key leaves it false.
    */
   @SerializedName("is_signature")
   private boolean isSignature;
   @SerializedName("page_type")
   private String pageType;
   /**
    * Stored as text here while fileSequence is a long, so the two sequence values are compared in
    * different ways.
    */
   @SerializedName("resource_sequence")
   private String resourceSequence;
   @SerializedName("type")
   private String type;
   @SerializedName("url")
   private String url;

   public
   FileDownloadActivity()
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
      return conversationName;
   }
   public
   long getFileSequence()
   {
      return fileSequence;
   }
   public
   String getFile_name()
   {
      return file_name;
   }
   public
   String getPageType()
   {
      return pageType;
   }
   public
   String getResourceSequence()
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
   boolean isSignature()
   {
      return isSignature;
   }
   public
   void setBoardId(String boardId)
   {
      this.boardId = boardId;
   }
   public
   void setConversationName(String conversationName)
   {
      this.conversationName = conversationName;
   }
   public
   void setFileSequence(long fileSequence)
   {
      this.fileSequence = fileSequence;
   }
   public
   void setFile_name(String file_name)
   {
      this.file_name = file_name;
   }
   public
   void setPageType(String pageType)
   {
      this.pageType = pageType;
   }
   public
   void setResourceSequence(String resourceSequence)
   {
      this.resourceSequence = resourceSequence;
   }
   public
   void setSignature(boolean signature)
   {
      isSignature = signature;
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
