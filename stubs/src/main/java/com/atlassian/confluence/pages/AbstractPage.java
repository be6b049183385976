// Stand-in for Confluence's AbstractPage: a page or blog post of a space.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.spaces.Space;

public abstract class AbstractPage extends ContentEntityObject {

  private Space space;

  public Space getSpace() { return space; }
  public void setSpace(Space space) { this.space = space; }

  public String getSpaceKey() {
    return space != null ? space.getKey() : null;
  }

  public String getUrlPath() {
    return "/pages/viewpage.action?pageId=" + getId();
  }
}
