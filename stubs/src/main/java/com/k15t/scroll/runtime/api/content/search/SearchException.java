// Stand-in for the export runtime's SearchException.
package com.k15t.scroll.runtime.api.content.search;

public class SearchException extends Exception {

  public SearchException(Throwable cause) {
    super(cause.getMessage(), cause);
  }
}
