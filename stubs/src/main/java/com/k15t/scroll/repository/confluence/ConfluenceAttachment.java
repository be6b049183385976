// Replacement for the bundled repository library's ConfluenceAttachment: one version of an attachment of a content.
package com.k15t.scroll.repository.confluence;

import com.atlassian.confluence.pages.Attachment;
import com.atlassian.confluence.pages.AttachmentManager;
import com.k15t.scroll.runtime.api.content.repository.Content;

public class ConfluenceAttachment implements com.k15t.scroll.runtime.api.content.repository.Attachment {

  private final Attachment attachment;
  private final Content owner;

  public ConfluenceAttachment(Attachment attachment, Content owner, AttachmentManager attachmentManager) {
    this.attachment = attachment;
    this.owner = owner;
  }

  @Override
  public String getId() { return attachment.getIdAsString(); }

  @Override
  public String getTitle() { return attachment.getFileName(); }

  @Override
  public String getRevision() { return Integer.toString(attachment.getVersion()); }

  @Override
  public Content getOwner() { return owner; }
}
