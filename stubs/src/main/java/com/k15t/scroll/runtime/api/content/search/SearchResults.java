// Stand-in for the export runtime's SearchResults: the content found.
package com.k15t.scroll.runtime.api.content.search;

import com.k15t.scroll.runtime.api.content.repository.Content;

import java.util.List;

public class SearchResults {

  private final List<Content> results;

  public SearchResults(List<Content> results) {
    this.results = results;
  }

  public List<Content> getResults() {
    return results;
  }
}
