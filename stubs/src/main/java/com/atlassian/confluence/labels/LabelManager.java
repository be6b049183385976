// Stand-in for Confluence's LabelManager: labels of the content in PageManager, team labels in memory.
package com.atlassian.confluence.labels;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.PartialList;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.PageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class LabelManager {

  private final PageManager pageManager;
  private final Map<String, List<Label>> teamLabels = new HashMap<>();

  public LabelManager(PageManager pageManager) {
    this.pageManager = pageManager;
  }

  public void setTeamLabels(String spaceKey, List<Label> labels) {
    teamLabels.put(spaceKey, labels);
  }

  /** The distinct labels of the space's current content. */
  public List<Label> getLabelsInSpace(String spaceKey) {
    return contentInSpace(spaceKey).flatMap(p -> p.getLabels().stream()).distinct().collect(Collectors.toList());
  }

  public List<Label> getTeamLabelsForSpace(String spaceKey) {
    return teamLabels.getOrDefault(spaceKey, new ArrayList<>());
  }

  /** The label when some content carries it, else null. */
  public Label getLabel(String name, Namespace namespace) {
    // The namespace argument is ignored here, while Confluence's LabelManager looks a label up by
    // both name and namespace.
    Label label = new Label(name);
    return pageManager.getCurrentContent().anyMatch(p -> p.getLabels().contains(label)) ? label : null;
  }

  public PartialList<ContentEntityObject> getContentInSpaceForLabel(int offset, int maxResults, String spaceKey, Label label) {
    return new PartialList<>(contentInSpace(spaceKey)
        .filter(p -> label != null && p.getLabels().contains(label))
        .skip(offset)
        .limit(maxResults)
        .collect(Collectors.toList()));
  }

  private Stream<AbstractPage> contentInSpace(String spaceKey) {
    return pageManager.getCurrentContent().filter(p -> Objects.equals(p.getSpaceKey(), spaceKey));
  }
}
