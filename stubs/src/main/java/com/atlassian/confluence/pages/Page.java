// Stand-in for Confluence's Page: a page in its space's page tree.
package com.atlassian.confluence.pages;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class Page extends AbstractPage {

  private Page parent;
  private int position;
  private final List<Page> children = new ArrayList<>();

  public Page getParent() { return parent; }
  public int getPosition() { return position; }
  public void setPosition(int position) { this.position = position; }

  /**
   * Moves this page under the given parent, or to the top level for null.
   */
  public void setParent(Page parent) {
    if (this.parent != null) {
      this.parent.children.remove(this);
    }
    this.parent = parent;
    if (parent != null) {
      parent.children.add(this);
    }
  }

  /**
   * The children by position, those that are deleted or drafts left out.
   */
  public List<Page> getSortedChildren() {
    return children.stream()
        .filter(child -> !child.isDeleted() && !child.isDraft())
        .sorted(Comparator.comparingInt(Page::getPosition))
        .collect(Collectors.toList());
  }

  public boolean hasChildren() {
    return !getSortedChildren().isEmpty();
  }

  public boolean isHomePage() {
    return getSpace() != null && getSpace().getHomePage() == getLatestVersion();
  }
}
