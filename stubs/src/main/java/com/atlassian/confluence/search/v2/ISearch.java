// Stand-in for Confluence's ISearch: a query and the spaces to search in.
package com.atlassian.confluence.search.v2;

import java.util.Collection;

public class ISearch {

  private final String query;
  private final Collection<String> spaceKeys;

  public ISearch(String query, Collection<String> spaceKeys) {
    this.query = query;
    this.spaceKeys = spaceKeys;
  }

  public String getQuery() { return query; }
  public Collection<String> getSpaceKeys() { return spaceKeys; }
}
