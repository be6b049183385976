// Stand-in for Comala Workflows' Workflow: a workflow definition with its states.
package com.comalatech.workflow.model;

import java.util.List;

public class Workflow {

  private final String name;
  private final List<State> workflowStates;

  public Workflow(String name, List<State> workflowStates) {
    this.name = name;
    this.workflowStates = workflowStates;
  }

  public String getName() { return name; }
  public List<State> getWorkflowStates() { return workflowStates; }

  /** A state as the definition describes it. */
  public static class State {

    private final String name;
    private final String description;

    public State(String name, String description) {
      this.name = name;
      this.description = description;
    }

    public String getName() { return name; }
    public String getDescription() { return description; }
  }
}
