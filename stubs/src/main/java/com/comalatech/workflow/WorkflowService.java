// Stand-in for Comala Workflows' WorkflowService: workflows of spaces and pages, and the workflow header and footer.
package com.comalatech.workflow;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.comalatech.workflow.model.State;
import com.comalatech.workflow.model.Workflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

public class WorkflowService {

  private final StateService stateService;
  private final Map<String, List<Workflow>> spaceWorkflows = new HashMap<>();
  private final Map<Long, List<Workflow>> activeWorkflows = new HashMap<>();

  public WorkflowService(StateService stateService) {
    this.stateService = stateService;
  }

  public void setWorkflows(String spaceKey, List<Workflow> workflows) {
    spaceWorkflows.put(spaceKey, workflows);
  }

  /** Sets the workflows active on the content, given by the id of its current version. */
  public void setActiveWorkflows(long contentId, List<Workflow> workflows) {
    activeWorkflows.put(contentId, workflows);
  }

  public List<Workflow> getWorkflows(Space space) {
    return spaceWorkflows.getOrDefault(space.getKey(), new ArrayList<>());
  }

  public List<Workflow> getActiveWorkflows(AbstractPage page) {
    return activeWorkflows.getOrDefault(page.getLatestVersion().getId(), new ArrayList<>());
  }

  /**
   * The "header" names the state and the "footer" holds its comment, each an empty element when
   * there is nothing to show. The state is the current one, or the last published one when
   * published is true.
   */
  public Map<String, String> getWorkflowHtmlElements(ContentEntityObject content, boolean published) {
    State state = published ? stateService.getPublishedState(content) : stateService.getCurrentState(content);
    Map<String, String> elements = new HashMap<>();
    elements.put("header", element("header", state != null ? "Workflow state: " + state.getName() : null));
    elements.put("footer", element("footer", state != null ? state.getComment() : null));
    return elements;
  }

  private static String element(String kind, String text) {
    return "<div class=\"workflow-" + kind + "\">" + (text != null ? StringEscapeUtils.escapeHtml(text) : "") + "</div>";
  }
}
