/*
 * Export placeholder that prints the content version the applicable workflow state refers to, or
 * the alternateText parameter when there is no page or state. getPlaceholderSpec supplies the JSON
 * metadata for it.
 */
package com.k15t.scroll.integration.comalaworkflows.placeholder;

import com.atlassian.confluence.pages.PageManager;
import com.comalatech.workflow.StateService;
import com.comalatech.workflow.model.State;

import java.util.Map;
import java.util.function.Supplier;

public class StateContentVersionPlaceholder extends AbstractStatePlaceholder {

  public StateContentVersionPlaceholder(PageManager pageManager, StateService stateService) {
    super(stateService,pageManager);
  }

  public String render(Map<String, Supplier<String>> context) {
    // The numeric version is converted with toString, so version 7 prints "7". No page or no state
    // gives the alternate text.
    return getCurrentState(context).map(State::getContentVersion).map(Object::toString).orElse(getContextValue(context, "parameter.alternateText", ""));
  }


  /**
   * The alternateText key declared here must match the "parameter.alternateText" lookup in render.
   */
  public String getPlaceholderSpec() {
    return "{"
      + "    \"version\": \"1\","
      + "    \"metadata\": {"
      + "        \"title\": \"Workflow State Content Version\","
      + "        \"description\": \"The content revision that the current workflow state of the root page refers to\","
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
