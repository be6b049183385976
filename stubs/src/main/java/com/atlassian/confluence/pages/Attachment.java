// Stand-in for Confluence's Attachment: one version of a file attached to a page or blog post.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;

public class Attachment extends ContentEntityObject {

  private ContentEntityObject container;

  /** The current page or blog post that holds the file. */
  public ContentEntityObject getContainer() { return container; }
  public void setContainer(ContentEntityObject container) { this.container = container; }

  public String getFileName() {
    return getTitle();
  }

  public String getSpaceKey() {
    return container instanceof AbstractPage ? ((AbstractPage) container).getSpaceKey() : null;
  }
}
