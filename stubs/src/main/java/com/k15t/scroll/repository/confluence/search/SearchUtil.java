// Replacement for the bundled repository library's SearchUtil: turns runtime searches into host searches and back.
package com.k15t.scroll.repository.confluence.search;

import com.atlassian.confluence.search.v2.ISearch;
import com.atlassian.confluence.spaces.SpaceManager;
import com.k15t.scroll.runtime.api.content.repository.Content;
import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.search.SearchRequest;
import com.k15t.scroll.runtime.api.content.search.SearchResults;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;

public class SearchUtil {

  /**
   * @throws IllegalArgumentException for a blank query or a space key that names no space
   */
  public static ISearch convertToConfluenceSearch(SearchRequest request, SpaceManager spaceManager, SiteSearchFactory factory) {
    if (StringUtils.isBlank(request.getQuery())) {
      throw new IllegalArgumentException("The search query must not be blank.");
    }
    for (String spaceKey : request.getSpaceKeys()) {
      if (spaceManager.getSpace(spaceKey) == null) {
        throw new IllegalArgumentException("Unknown space: " + spaceKey);
      }
    }
    return factory.createSiteSearch(request.getQuery(), request.getSpaceKeys());
  }

  /**
   * Each hit goes through the repository, so what the repository hides is dropped.
   */
  public static SearchResults transformToRuntimeSearchResults(AutowireCapableBeanFactory beanFactory, SearchRequest request,
      Repository repository, com.atlassian.confluence.search.v2.SearchResults results) {
    List<Content> contents = results.getContentIds().stream()
        .map(repository::getContent)
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
    return new SearchResults(contents);
  }
}
