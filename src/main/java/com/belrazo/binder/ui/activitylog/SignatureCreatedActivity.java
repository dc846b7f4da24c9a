/*
 * Holds one signature-created entry of the activity log, mapped by Gson from snake_case JSON keys
 * through SerializedName and read or written only through plain getters and setters.
 */
package com.belrazo.binder.ui.activitylog;

import com.google.gson.annotations.SerializedName;

public
class SignatureCreatedActivity {

  /**
   * A single string, not a list, so any list of several assignees has to arrive as one text value.
   */
  @SerializedName("assignees")
  private String assignees;
  @SerializedName("board_id")
  private String boardId;
  @SerializedName("document_name")
  private String documentName;
  /**
   * A long, so a missing key leaves it at 0 after Gson parsing.
   */
  @SerializedName("signature_sequence")
  private long signatureSequence;
  @SerializedName("url")
  private String url;

  public
  SignatureCreatedActivity() {

  }

  public
  String getAssignees() {
    return assignees;
  }

  public
  String getBoardId() {
    return boardId;
  }

  public
  String getDocumentName() {
    return documentName;
  }

  public
  long getSignatureSequence() {
    return signatureSequence;
  }

  public
  String getUrl() {
    return url;
  }

  public
  void setAssignees(String assignees) {
    this.assignees = assignees;
  }

  public
  void setBoardId(String boardId) {
    this.boardId = boardId;
  }

  public
  void setDocumentName(String documentName) {
    this.documentName = documentName;
  }

  public
  void setSignatureSequence(long signatureSequence) {
    this.signatureSequence = signatureSequence;
  }

  public
  void setUrl(String url) {
    this.url = url;
  }

} // end of SignatureCreatedActivity
