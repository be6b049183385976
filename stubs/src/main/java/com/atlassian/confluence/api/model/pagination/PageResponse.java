// Stand-in for Confluence's PageResponse: one page of results.
package com.atlassian.confluence.api.model.pagination;

import java.util.List;

public class PageResponse<T> {

  private final List<T> results;

  public PageResponse(List<T> results) {
    this.results = results;
  }

  public int size() {
    return results.size();
  }
}
