// Stand-in for the export runtime's Repository: the content of one space, as an export sees it.
package com.k15t.scroll.runtime.api.content.repository;

import com.k15t.scroll.runtime.api.content.permission.ContentPermission;
import com.k15t.scroll.runtime.api.content.search.SearchException;
import com.k15t.scroll.runtime.api.content.search.SearchRequest;
import com.k15t.scroll.runtime.api.content.search.SearchResults;

import java.security.Principal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

public interface Repository {

  String getKey();

  String getName();

  Map<String, Object> getProperties();

  Content getHomePage();

  Content getContent(String id);

  Content getPage(String linkTitle);

  Content getBlogPost(String linkTitle, LocalDate postingDate);

  SearchResults search(SearchRequest searchRequest) throws SearchException;

  boolean hasPermission(Principal user, ContentPermission permission);

  List<String> getAllContentLabels();

  List<String> getLabels();

  List<Content> getContentByLabel(String labelName);
}
