// Stand-in for Confluence's CQLSearchService: evaluates clauses of the form field=value joined by "and".
package com.atlassian.confluence.api.service.search;

import com.atlassian.confluence.api.model.content.Content;
import com.atlassian.confluence.api.model.pagination.PageResponse;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.comalatech.workflow.WorkflowService;

import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CQLSearchService {

  private final PageManager pageManager;
  private final WorkflowService workflowService;

  public CQLSearchService(PageManager pageManager, WorkflowService workflowService) {
    this.pageManager = pageManager;
    this.workflowService = workflowService;
  }

  /**
   * Knows the fields space and awphasworkflow (true when the content has an active workflow); any
   * other clause throws IllegalArgumentException.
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
    String[] parts = clause.split("=", 2);
    String value = parts.length == 2 ? parts[1].trim().replaceAll("^\"|\"$", "") : null;
    switch (parts[0].trim().toLowerCase()) {
      case "space":
        return page -> page.getSpaceKey().equals(value);
      case "awphasworkflow":
        return page -> workflowService.getActiveWorkflows(page).isEmpty() != Boolean.parseBoolean(value);
      default:
        throw new IllegalArgumentException("Unsupported CQL clause: " + clause);
    }
  }
}
