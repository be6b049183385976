/*
 * Export placeholder that prints the comment recorded on the workflow state applying to the
 * exported page, or the alternateText parameter when there is no page or state. getPlaceholderSpec
 * supplies the JSON metadata describing it.
 */
package com.k15t.scroll.integration.comalaworkflows.placeholder;

import com.atlassian.confluence.pages.PageManager;
import com.comalatech.workflow.StateService;
import com.comalatech.workflow.model.Activity;

import java.util.Map;
import java.util.function.Supplier;

public class StateCommentPlaceholder extends AbstractStatePlaceholder {

  public StateCommentPlaceholder(PageManager pageManager, StateService stateService) {
    super(stateService,pageManager);
  }

  public String render(Map<String, Supplier<String>> context) {
    // A state with a null comment also maps to empty and prints the alternate text. The fallback
    // is computed even when a state exists.
    return getCurrentState(context).map(Activity::getComment).orElse(getContextValue(context, "parameter.alternateText", ""));
  }


  /**
   * The parameter key "alternateText" declared here is read in render as
   * "parameter.alternateText"; both must change together.
   */
  public String getPlaceholderSpec() {
    return "{"
      + "    \"version\": \"1\","
      + "    \"metadata\": {"
      + "        \"title\": \"Workflow State Comment\","
      + "        \"description\": \"The comment provided when the root page was transitioned into the current workflow state (no approval comments)\","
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
