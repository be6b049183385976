// Stand-in for the export runtime's SearchRequest: the query text and the spaces to search.
package com.k15t.scroll.runtime.api.content.search;

import java.util.List;

public class SearchRequest {

  private final String query;
  private final List<String> spaceKeys;

  public SearchRequest(String query, List<String> spaceKeys) {
    this.query = query;
    this.spaceKeys = spaceKeys;
  }

  public String getQuery() { return query; }
  public List<String> getSpaceKeys() { return spaceKeys; }
}
