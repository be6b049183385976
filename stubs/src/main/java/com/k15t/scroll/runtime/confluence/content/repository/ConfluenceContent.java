// Stand-in for the export runtime's ConfluenceContent: content backed by a Confluence object.
package com.k15t.scroll.runtime.confluence.content.repository;

import com.atlassian.confluence.core.ContentEntityObject;

public interface ConfluenceContent {

  ContentEntityObject getConfluenceContent();
}
