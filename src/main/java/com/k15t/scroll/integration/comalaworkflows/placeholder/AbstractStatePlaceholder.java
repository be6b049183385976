/*
 * Shared base for the workflow-state placeholders. It turns the export context's content id into a
 * Confluence page and picks the workflow state that applies to that page's version. Context values
 * arrive as string-keyed suppliers such as "export.contentId" and "parameter.alternateText".
 * Subclasses call getCurrentState or getAbstractPage, then getContextValue for their fallback
 * text.
 */
package com.k15t.scroll.integration.comalaworkflows.placeholder;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;
import com.comalatech.workflow.StateService;
import com.comalatech.workflow.model.State;

import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

abstract class AbstractStatePlaceholder {

  private final PageManager pageManager;
  final StateService stateService;

  AbstractStatePlaceholder(StateService stateService, PageManager pageManager) {
    this.stateService = stateService;
    this.pageManager = pageManager;
  }

  /**
   * Returns null for text that is not a decimal long, including null and "", so the Optional chain
   * ends empty instead of throwing.
   */
  private static Long safeParseLong(String input) {
    try {
      return Long.valueOf(input);
    } catch (NumberFormatException ignore) {
    }
    return null;
  }

  /**
   * Empty when the id key is absent, its supplier gives null, the id does not parse, or the lookup
   * returns no page.
   */
  Optional<AbstractPage> getAbstractPage(Map<String, Supplier<String>> context) {
    return Optional.ofNullable(context.get("export.contentId"))
        .map(Supplier::get)
        .map(AbstractStatePlaceholder::safeParseLong)
        .map(pageManager::getAbstractPage);
  }

  Optional<State> getCurrentState(Map<String, Supplier<String>> context) {
    return getAbstractPage(context).map(this::getState);
  }

  State getState(AbstractPage content) {
    // For the latest version, the current state is used whether or not it is published.
    if (content.isLatestVersion()) {
      return stateService.getCurrentState(content.getLatestVersion());
    } else {

      // For an older version, the published state is accepted only if it refers to exactly that
      // version; otherwise the full state history is scanned.
      State candidate = stateService.getPublishedState(content.getLatestVersion());
      if (candidate != null && candidate.getContentVersion() == content.getVersion()) {
        return candidate;
      }

      return searchMostRecentStateForVersion(content);
    }
  }

  /**
   * Keeps the last state whose content version is at most the requested one, and stops at the
   * first that goes beyond it, so it relies on getStates being in ascending version order.
   * Example: states for versions 1, 3 and 5 with requested version 4 give the state for 3;
   * requested version 0 gives null.
   */
  private State searchMostRecentStateForVersion(AbstractPage content) {
    State candidate = null;
    for (State state : stateService.getStates(content.getLatestVersion())) {
      if (state.getContentVersion() <= content.getVersion()) {
        // We have not reached beyond the requested content version yet, so consider this state as candidate
        candidate = state;
      } else {
        // We have gone beyond the requested content version, shortcut
        break;
      }
    }
    return candidate;
  }

  String getContextValue(Map<String, Supplier<String>> context, String name, String defaultValue) {
    // A missing key becomes a supplier of null, and a null value falls back to defaultValue; an
    // empty string is kept as is.
    return StringUtils.defaultString(context.getOrDefault(name, () -> null).get(), defaultValue);
  }
}
