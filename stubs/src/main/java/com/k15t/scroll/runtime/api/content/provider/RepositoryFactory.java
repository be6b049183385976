// Stand-in for the export runtime's RepositoryFactory: the plug-in's way to offer repositories.
package com.k15t.scroll.runtime.api.content.provider;

import com.k15t.scroll.runtime.api.content.repository.Repository;
import com.k15t.scroll.runtime.api.content.repository.RepositoryException;
import com.k15t.scroll.runtime.api.content.repository.RepositoryProperty;

import java.util.List;
import java.util.Map;

public interface RepositoryFactory {

  Repository createRepository(String repositoryKey, Map<String, Object> properties) throws RepositoryException;

  List<RepositoryProperty> getAvailableProperties(String repositoryKey);
}
