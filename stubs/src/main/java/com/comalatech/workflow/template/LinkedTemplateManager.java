// Stand-in for Comala Workflows' LinkedTemplateManager: workflow templates linked to spaces, in memory.
package com.comalatech.workflow.template;

import com.comalatech.workflow.model.Workflow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LinkedTemplateManager {

  private final Map<String, List<Workflow>> linkedTemplates = new HashMap<>();

  public void setLinkedTemplates(String spaceKey, List<Workflow> templates) {
    linkedTemplates.put(spaceKey, templates);
  }

  public List<Workflow> getLinkedTemplates(String spaceKey) {
    return linkedTemplates.getOrDefault(spaceKey, new ArrayList<>());
  }
}
