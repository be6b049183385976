// Stand-in for Confluence's CQLSearchService: evaluates clauses of the form field=value joined by "and".
// A value is a quoted string or a bare word; "~" is an operator, so a bare value cannot begin with it.
package com.atlassian.confluence.api.service.search;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.pagination.PageResponse;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.comalatech.workflow.WorkflowService;

import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CQLSearchService {

  private static final Pattern CLAUSE = Pattern.compile("(\\w+)\\s*=\\s*(?:\"([^\"]*)\"|([\\w.-]+))");

  private final PageManager pageManager;
  private final WorkflowService workflowService;

  public CQLSearchService(PageManager pageManager, WorkflowService workflowService) {
    this.pageManager = pageManager;
    this.workflowService = workflowService;
  }

  /**
   * Knows the fields space and awphasworkflow (true when the content has an active workflow); any
   * other or malformed clause throws IllegalArgumentException.
   */
  public PageResponse<Content> searchContent(String cql) {
    Predicate<AbstractPage> filter = Stream.of(cql.trim().split("(?i)\\s+and\\s+"))
        .map(this::clause)
        .reduce(page -> true, Predicate::and);
    return new PageResponse<>(pageManager.getCurrentContent()
        .filter(filter)
        .map(page -> new Content(page.getId()))
        .collect(Collectors.toList()));
  }

  private Predicate<AbstractPage> clause(String clause) {
    Matcher matcher = CLAUSE.matcher(clause.trim());
    if (!matcher.matches()) {
      throw new IllegalArgumentException("Malformed CQL clause: " + clause);
    }
    String value = matcher.group(2) != null ? matcher.group(2) : matcher.group(3);
    switch (matcher.group(1).toLowerCase()) {
      case "space":
        return page -> page.getSpaceKey().equals(value);
      case "awphasworkflow":
        return page -> workflowService.getActiveWorkflows(page).isEmpty() != Boolean.parseBoolean(value);
      default:
        throw new IllegalArgumentException("Unsupported CQL clause: " + clause);
    }
  }
}
