// Stand-in for Comala Workflows' State: a workflow state that content entered at one of its versions.
package com.comalatech.workflow.model;

import java.util.Date;
import java.util.List;

public class State extends Activity {

  private final String name;
  private final int contentVersion;
  private final boolean published;
  private final List<AttachmentVersion> attachmentVersions;

  public State(String name, int contentVersion, boolean published, List<AttachmentVersion> attachmentVersions,
      String comment, Date date, String userName) {
    super(comment, date, userName);
    this.name = name;
    this.contentVersion = contentVersion;
    this.published = published;
    this.attachmentVersions = attachmentVersions;
  }

  public String getName() { return name; }
  public int getContentVersion() { return contentVersion; }
  public boolean isPublished() { return published; }
  /** The attachment versions that the state holds. */
  public List<AttachmentVersion> getAttachmentVersions() { return attachmentVersions; }
}
