// Stand-in for the export runtime's value of a RepositoryProperty.
package com.k15t.scroll.runtime.api.content.repository;

public interface RepositoryPropertyValue {

  String getValue();

  String getName();
}
