// Stand-in for Confluence's Label, in the global namespace.
package com.atlassian.confluence.labels;

import java.util.Objects;

public class Label {

  private final String name;

  public Label(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /**
   * Equality and hash use the name alone in this stub, whereas Confluence's Label also takes its
   * namespace and owner into account.
   */
  @Override
  public boolean equals(Object o) {
    return o instanceof Label && Objects.equals(name, ((Label) o).name);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(name);
  }
}
