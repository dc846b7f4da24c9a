/*
 * Holds one file scan entry of the activity log, mapped by Gson from snake_case JSON keys through
 * SerializedName and read or written only through plain getters and setters. Its fields match the
 * clip entry except for the file name field's spelling.
 */
package com.belrazo.binder.ui.activitylog;

import com.google.gson.annotations.SerializedName;

public
class  FileScanActivity {

    @SerializedName("board_id")
    private String boardId;
    @SerializedName("conversation_name")
    private String conversationName;
    @SerializedName("file_name")
    private String file_name;
    /**
     * A long, so a missing key leaves it at 0 after Gson parsing.
     */
    @SerializedName("resource_sequence")
    private long resourceSequence;
    @SerializedName("type")
    private String type;
    @SerializedName("url")
    private String url;

    public
    FileScanActivity()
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
    String getFile_name()
    {
        return file_name;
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
        this.conversationName = conversationName;
    }
    public
    void setFile_name(String file_name)
    {
        this.file_name = file_name;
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

}  // end of FileScanActivity
