// Stand-in for the export runtime's ContentTransformationException.
package com.k15t.scroll.runtime.api.content.transform;

public class ContentTransformationException extends RuntimeException {

  public ContentTransformationException(String message) {
    super(message);
  }
}
