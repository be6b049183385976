// Stand-in for Confluence's search results: the hits' content ids, in order.
package com.atlassian.confluence.search.v2;

import java.util.List;

public class SearchResults {

  private final List<String> contentIds;

  public SearchResults(List<String> contentIds) {
    this.contentIds = contentIds;
  }

  public List<String> getContentIds() {
    return contentIds;
  }
}
