// Stand-in for the export runtime's RepositoryException.
package com.k15t.scroll.runtime.api.content.repository;

public class RepositoryException extends RuntimeException {

  public RepositoryException(String message) {
    super(message);
  }
}
