// Stand-in for Confluence's SearchManager: matches the query words on the content in PageManager.
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;

import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

public class SearchManager {

  private final PageManager pageManager;

  public SearchManager(PageManager pageManager) {
    this.pageManager = pageManager;
  }

  /**
   * The current content of the searched spaces whose title or body holds every query word,
   * ignoring case.
   */
  public SearchResults search(ISearch search) throws InvalidSearchException {
    if (StringUtils.isBlank(search.getQuery())) {
      throw new InvalidSearchException("Empty query");
    }
    String[] words = search.getQuery().toLowerCase(Locale.ROOT).trim().split("\\s+");
    return new SearchResults(pageManager.getCurrentContent()
        .filter(page -> search.getSpaceKeys().contains(page.getSpaceKey()))
        .filter(page -> matches(page, words))
        .map(AbstractPage::getIdAsString)
        .collect(Collectors.toList()));
  }

  private static boolean matches(AbstractPage page, String[] words) {
    String text = (page.getTitle() + " " + page.getBodyAsString()).toLowerCase(Locale.ROOT);
    return Stream.of(words).allMatch(text::contains);
  }
}
