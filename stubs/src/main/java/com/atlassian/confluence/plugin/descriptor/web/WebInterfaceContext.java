// Stand-in for Confluence's WebInterfaceContext: what a rendered page is about.
package com.atlassian.confluence.plugin.descriptor.web;

import com.atlassian.confluence.spaces.Space;

public class WebInterfaceContext {

  private final Space space;
  private final String spaceKey;

  public WebInterfaceContext(Space space, String spaceKey) {
    this.space = space;
    this.spaceKey = spaceKey;
  }

  public Space getSpace() {
    return space;
  }

  public String getSpaceKey() {
    return spaceKey;
  }
}
