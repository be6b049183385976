// Replacement for the bundled repository library's SimpleRepositoryPropertyValue.
package com.k15t.scroll.repository.confluence;

import com.k15t.scroll.runtime.api.content.repository.RepositoryPropertyValue;

public class SimpleRepositoryPropertyValue implements RepositoryPropertyValue {

  private final String value;
  private final String name;

  public SimpleRepositoryPropertyValue(String value, String name) {
    this.value = value;
    this.name = name;
  }

  @Override
  public String getValue() { return value; }

  @Override
  public String getName() { return name; }
}
