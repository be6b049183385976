// Stand-in for Comala Workflows' AttachmentVersion: an attachment's version recorded with a state.
package com.comalatech.workflow.model;

public class AttachmentVersion {

  private final String attachmentId;
  private final Integer version;

  public AttachmentVersion(String attachmentId, Integer version) {
    this.attachmentId = attachmentId;
    this.version = version;
  }

  /** The id of the attachment's current version. */
  public String getAttachmentId() { return attachmentId; }
  public Integer getVersion() { return version; }
}
