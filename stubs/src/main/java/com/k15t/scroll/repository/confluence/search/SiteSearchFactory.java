// Replacement for the bundled repository library's SiteSearchFactory: builds the host's searches.
package com.k15t.scroll.repository.confluence.search;

import com.atlassian.confluence.search.v2.ISearch;

import java.util.Collection;

import org.springframework.stereotype.Component;

@Component
public class SiteSearchFactory {

  public ISearch createSiteSearch(String query, Collection<String> spaceKeys) {
    return new ISearch(query, spaceKeys);
  }
}
