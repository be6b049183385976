// Stand-in for Confluence's PartialList: one slice of a longer result.
package com.atlassian.confluence.core;

import java.util.List;

public class PartialList<T> {

  private final List<T> list;

  public PartialList(List<T> list) {
    this.list = list;
  }

  public List<T> getList() {
    return list;
  }
}
