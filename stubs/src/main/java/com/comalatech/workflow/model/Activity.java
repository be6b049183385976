// Stand-in for Comala Workflows' Activity: something a user did on content.
package com.comalatech.workflow.model;

import java.util.Date;

public class Activity {

  private final String comment;
  private final Date date;
  private final String userName;

  public Activity(String comment, Date date, String userName) {
    this.comment = comment;
    this.date = date;
    this.userName = userName;
  }

  public String getComment() { return comment; }
  public Date getDate() { return date; }
  public String getUserName() { return userName; }
}
