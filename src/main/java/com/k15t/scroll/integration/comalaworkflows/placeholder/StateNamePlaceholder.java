/*
 * Export placeholder that prints the name of the workflow state applying to the exported page, or
 * the alternateText parameter when there is no page or state. getPlaceholderSpec returns its JSON
 * metadata.
 */
package com.k15t.scroll.integration.comalaworkflows.placeholder;

import com.atlassian.confluence.pages.PageManager;
import com.comalatech.workflow.StateService;
import com.comalatech.workflow.model.State;

import java.util.Map;
import java.util.function.Supplier;

public class StateNamePlaceholder extends AbstractStatePlaceholder {

  public StateNamePlaceholder(PageManager pageManager, StateService stateService) {
    super(stateService,pageManager);
  }

  public String render(Map<String, Supplier<String>> context) {
    // A null state name also maps to empty and falls back to the alternate text.
    return getCurrentState(context).map(State::getName).orElse(getContextValue(context, "parameter.alternateText", ""));
  }


  /**
   * The alternateText key declared here must match the "parameter.alternateText" lookup in render.
   */
  public String getPlaceholderSpec() {
    return  "{"
            + "    \"version\": \"1\","
            + "    \"metadata\": {"
            + "        \"title\": \"Workflow State Name\","
            + "        \"description\": \"The name of the workflow state of the root page\","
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
