/*
 * Export placeholder that prints the description defined for the page's current workflow state. It
 * takes the first active workflow on the page, finds the workflow state definition whose name
 * matches the current state's name, and returns its description. Any missing link in that chain
 * gives the alternateText parameter. getPlaceholderSpec returns the placeholder's JSON metadata.
 */
package com.k15t.scroll.integration.comalaworkflows.placeholder;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.comalatech.workflow.StateService;
import com.comalatech.workflow.WorkflowService;
import com.comalatech.workflow.model.State;
import com.comalatech.workflow.model.Workflow;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;

import javax.annotation.Nullable;

public class StateDescriptionPlaceholder extends AbstractStatePlaceholder {

  private final WorkflowService workflowService;

  public StateDescriptionPlaceholder(PageManager pageManager, StateService stateService, WorkflowService workflowService) {
    super(stateService, pageManager);
    this.workflowService = workflowService;
  }

  public String render(Map<String, Supplier<String>> context) {
    // Unlike the other placeholders, this one does not use getState, so the description always
    // follows the current state even for an older page version. A null description becomes empty
    // and prints the alternate text.
    return getAbstractPage(context).map(this::getWorkflowStateDescription)
      .orElse(getContextValue(context, "parameter.alternateText", ""));
  }

  @Nullable
  private String getWorkflowStateDescription(AbstractPage content) {
    // Looks up the current state's definition in the first active workflow
    List<Workflow> activeWorkflows = workflowService.getActiveWorkflows(content);
    // Without an active workflow there is no definition to read a description from.
    if (activeWorkflows.isEmpty()) {
      return null;
    }

    // Only the first active workflow is consulted; any other active workflows are ignored.
    Workflow workflow = activeWorkflows.get(0);
    State currentState = stateService.getCurrentState(content);
    if (currentState == null) {
      return null;
    }
    // Objects.equals tolerates null names. The first definition with a matching name wins, e.g.
    // current state "Review" returns the description of the workflow state named "Review".
    for (Workflow.State state : workflow.getWorkflowStates()) {
      if (Objects.equals(state.getName(), currentState.getName())) {
        return state.getDescription();
      }
    }
    // The current state's name matches no state defined in that workflow.
    return null;
  }

  /**
   * The alternateText key declared here must match the "parameter.alternateText" lookup in render.
   */
  public String getPlaceholderSpec() {
        return "{"
            + "    \"version\": \"1\","
            + "    \"metadata\": {"
            + "        \"title\": \"Workflow State Description\","
            + "        \"description\": \"The description of the workflow state of the root page\","
            + "        \"display\": \"inline\","
            + "        \"category\": \"current-page\""
            + "    },"
            + "    \"parameters\": ["
            + "        {"
            + "             \"key\": \"alternateText\","
            + "             \"title\": \"Alternate Text\","
            + "             \"description\": \"The text to show if Comala workflow is not defined\","
            + "             \"type\": \"string\","
            + "             \"defaultValue\": \"\""
            + "        }"
            + "    ]"
            + "}";
  }

}
