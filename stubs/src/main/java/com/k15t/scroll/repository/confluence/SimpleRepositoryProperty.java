// Replacement for the bundled repository library's SimpleRepositoryProperty.
package com.k15t.scroll.repository.confluence;

import com.k15t.scroll.runtime.api.content.repository.RepositoryProperty;
import com.k15t.scroll.runtime.api.content.repository.RepositoryPropertyValue;

import java.util.ArrayList;
import java.util.List;

public class SimpleRepositoryProperty implements RepositoryProperty {

  private final String key;
  private final RepositoryPropertyValue defaultValue;
  private final List<RepositoryPropertyValue> values;

  public SimpleRepositoryProperty(String key, RepositoryPropertyValue defaultValue, List<? extends RepositoryPropertyValue> values) {
    this.key = key;
    this.defaultValue = defaultValue;
    this.values = new ArrayList<>(values);
  }

  @Override
  public String getKey() { return key; }

  @Override
  public RepositoryPropertyValue getDefaultValue() { return defaultValue; }

  @Override
  public List<RepositoryPropertyValue> getValues() { return values; }
}
