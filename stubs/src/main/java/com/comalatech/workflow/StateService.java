// Stand-in for Comala Workflows' StateService: the states that content went through, in memory.
package com.comalatech.workflow;

import com.atlassian.confluence.core.ContentEntityObject;
import com.comalatech.workflow.model.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StateService {

  private final Map<Long, List<State>> states = new HashMap<>();

  /** Records that the content, given by the id of its current version, entered a state. */
  public void addState(long contentId, State state) {
    states.computeIfAbsent(contentId, id -> new ArrayList<>()).add(state);
  }

  /** The states of the content's current version, oldest first; empty when none. */
  public List<State> getStates(ContentEntityObject content) {
    return states.getOrDefault(content.getLatestVersion().getId(), new ArrayList<>());
  }

  /** The last state, or null. */
  public State getCurrentState(ContentEntityObject content) {
    List<State> list = getStates(content);
    return list.isEmpty() ? null : list.get(list.size() - 1);
  }

  /** The last published state, or null. */
  public State getPublishedState(ContentEntityObject content) {
    List<State> list = getStates(content);
    for (int i = list.size() - 1; i >= 0; i--) {
      if (list.get(i).isPublished()) {
        return list.get(i);
      }
    }
    return null;
  }
}
