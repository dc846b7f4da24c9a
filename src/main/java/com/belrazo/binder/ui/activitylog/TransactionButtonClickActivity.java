/*
 * Holds one transaction-button-click entry of the activity log, with assignee, title and subtitle
 * bound to JSON keys by SerializedName and read or written through plain getters and setters;
 * unset fields stay null.
 */
package com.belrazo.binder.ui.activitylog;

import com.google.gson.annotations.SerializedName;

public
class TransactionButtonClickActivity {

   @SerializedName("assignee")
   private String assignee;
   @SerializedName("subtitle")
   private String subtitle;
   @SerializedName("title")
   private String title;

   public
   TransactionButtonClickActivity()
   {

   }

   public
   String getAssignee()
   {
      return assignee;
   }

   public
   String getSubtitle()
   {
      return subtitle;
   }

   public
   String getTitle()
   {
      return title;
   }

   public
   void setAssignee(String assignee)
   {
      this.assignee = assignee;
   }

   public
   void setSubtitle(String subtitle)
   {
      this.subtitle = subtitle;
   }

   public
   void setTitle(String title)
   {
      this.title = title;
   }

} // end of TransactionButtonClickActivity
