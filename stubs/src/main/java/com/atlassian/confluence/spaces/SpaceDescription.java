// Stand-in for Confluence's SpaceDescription: the content that describes a space.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.core.ContentEntityObject;

public class SpaceDescription extends ContentEntityObject {

  private Space space;

  public Space getSpace() { return space; }
  public void setSpace(Space space) { this.space = space; }
}
