// Stand-in for Confluence's ConfluenceActionSupport: the action behind a rendered page.
package com.atlassian.confluence.core;

import com.atlassian.confluence.plugin.descriptor.web.WebInterfaceContext;

public class ConfluenceActionSupport {

  private final WebInterfaceContext webInterfaceContext;

  public ConfluenceActionSupport(WebInterfaceContext webInterfaceContext) {
    this.webInterfaceContext = webInterfaceContext;
  }

  public WebInterfaceContext getWebInterfaceContext() {
    return webInterfaceContext;
  }
}
