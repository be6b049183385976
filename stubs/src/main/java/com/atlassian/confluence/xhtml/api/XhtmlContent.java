// Stand-in for Confluence's XhtmlContent: the renderer is not rebuilt, so the view is the storage markup as it is.
package com.atlassian.confluence.xhtml.api;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;

public class XhtmlContent {

  public String convertStorageToView(String storage, ConversionContext context) {
    return storage;
  }
}
