// Stand-in for the export runtime's RepositoryProperty: an option of a repository.
package com.k15t.scroll.runtime.api.content.repository;

import java.util.List;

public interface RepositoryProperty {

  String getKey();

  RepositoryPropertyValue getDefaultValue();

  List<RepositoryPropertyValue> getValues();
}
